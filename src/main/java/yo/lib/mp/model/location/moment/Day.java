package yo.lib.mp.model.location.moment;

/** The day of a moment model; its reference time is the time of day the day is shown at (noon). */
public class Day {
    private final DayTime referenceTime = new DayTime(12 * 3600000L);

    public DayTime getReferenceTime() {
        return referenceTime;
    }

    /** A time of day, in ms since the start of the local day. */
    public static class DayTime {
        private final long timeOfDay;

        public DayTime(long timeOfDay) {
            this.timeOfDay = timeOfDay;
        }

        public long getTimeOfDay() {
            return timeOfDay;
        }
    }
}
