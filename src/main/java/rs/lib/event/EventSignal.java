package rs.lib.event;

import rs.lib.mp.event.Signal;

/** The signal type display objects expose their events on. */
public class EventSignal<T> extends Signal<T> {
}
