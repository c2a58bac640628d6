package yo.lib.mp.model.location.moment;

/** A moment of the landscape's day, in ms since 1970, in the time zone (hours off UTC). */
public class Moment {
    public float timeZone;
    private long timeMs = System.currentTimeMillis();

    public long getTimeMs() {
        return timeMs;
    }

    public void setLocalTime(long timeMs) {
        this.timeMs = timeMs;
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
}
