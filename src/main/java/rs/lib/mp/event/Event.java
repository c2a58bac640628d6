package rs.lib.mp.event;

/**
 * Base of every event a {@link Signal} carries: a type name and a consumed flag.
 */
public class Event {
    public String type;
    private boolean consumed;

    public Event(String type) {
        this.type = type;
    }

    public void consume() {
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }

    @Override
    public String toString() {
        return "Event(" + type + ")";
    }
}
