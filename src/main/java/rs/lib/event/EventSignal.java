package rs.lib.event;

import rs.lib.mp.event.Signal;

/**
 * A {@link Signal} a class owns and dispatches to its listeners.
 */
public class EventSignal<T> extends Signal<T> {
}
