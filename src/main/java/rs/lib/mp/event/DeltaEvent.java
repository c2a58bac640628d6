package rs.lib.mp.event;

/**
 * An event that tells what changed: the delta object of the class that dispatched it.
 */
public class DeltaEvent extends Event {
    public final Object delta;

    public DeltaEvent(String type, Object delta) {
        super(type);
        this.delta = delta;
    }
}
