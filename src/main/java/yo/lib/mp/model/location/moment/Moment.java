package yo.lib.mp.model.location.moment;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/** A moment of the landscape's day, in ms since 1970, in the time zone (hours off UTC). */
public class Moment {
    public final Signal<Event> onChange = new Signal<>();
    public float timeZone;
    private long timeMs = System.currentTimeMillis();

    public long getTimeMs() {
        return timeMs;
    }

    /** Sets the moment to a local time (ms since 1970 at the time zone). */
    public void setLocalTime(long localTimeMs) {
        this.timeMs = localTimeMs - (long) (timeZone * 3600000L);
    }

    /** The local hour, 0-24. */
    public float getLocalRealHour() {
        long local = timeMs + (long) (timeZone * 3600000L);
        return (float) (Math.floorMod(local, 86400000L) / 3600000.0);
    }

    /** Moves the moment, within its day, to the local hour. */
    public void setLocalRealHour(float hour) {
        timeMs += (long) ((hour - getLocalRealHour()) * 3600000.0);
    }

    /** Tells the listeners of onChange that the moment changed. */
    public void apply() {
        onChange.dispatch(new Event("change"));
    }
}
