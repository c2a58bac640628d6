package rs.lib.event;

import rs.lib.mp.event.Signal;

/**
 * A {@link Signal} that views and helpers expose as their public event points.
 */
public class EventSignal<T> extends Signal<T> {
}
