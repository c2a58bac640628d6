package rs.lib.mp.event;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Wraps a Kotlin function as an {@link EventListener}, so it can be added to and removed from a signal
 * under one identity.
 */
public final class Listeners {
    private Listeners() {
    }

    public static <T> EventListener<T> create(Function1<? super T, Unit> function) {
        return function::invoke;
    }
}
