package yo.lib.mp.gl.landscape.context;

/**
 * The weather the landscape shows: the current and the next state (the sky changes from one to the
 * other as transitionPhase goes from 0 to 1), cloudiness and wind.
 */
public class WeatherModel {
    public static class Condition {
        public String name = "clear";
    }

    public static class Info {
        public final Condition condition = new Condition();
        /** How strong the condition is, 0-1 (for an overcast sky, how thick its clouds). */
        public float intensity;
    }

    public static class State {
        public final Info info = new Info();
    }

    public static class Sky {
        public float cloudiness;
    }

    public static class Value {
        public float value;
    }

    public static class Wind {
        public final Value speed = new Value();
        public final Value direction = new Value();
    }

    public final State current = new State();
    public final State next = new State();
    public final Sky sky = new Sky();
    public final Wind wind = new Wind();
    /** 1 when the change from the current to the next state is done. */
    public float transitionPhase = 1;
}
