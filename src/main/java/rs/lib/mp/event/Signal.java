/*
 * Keeps an ordered list of entries, each pairing a lookup key with the listener to call and a once
 * flag; every add, subscribe, addListener and once overload goes through add(listener, once) or
 * addFun, and every remove, unsubscribe and removeListener call goes through removeKey. An entry's
 * key is the object the caller passed, so removing a Kotlin function needs that same function
 * object, not the wrapper built for it. dispatch walks a copy of the list, so entries added during
 * it wait for the next dispatch, while one removed before its turn is skipped.
 */
package rs.lib.mp.event;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A list of listeners, each an {@link EventListener} or a Kotlin function, called in the order they
 * were added. Listeners added or removed while a dispatch runs take effect from the next dispatch.
 */
public class Signal<T> {
    private final ArrayList<Entry<T>> entries = new ArrayList<>();

    private static final class Entry<T> {
        final Object key;
        final EventListener<T> listener;
        final boolean once;

        Entry(Object key, EventListener<T> listener, boolean once) {
            this.key = key;
            this.listener = listener;
            this.once = once;
        }
    }

    public void add(EventListener<T> listener) {
        add(listener, false);
    }

    public void add(EventListener<T> listener, boolean once) {
        // A key already listed is ignored, so adding it again neither duplicates it nor changes
        // its once flag.
        if (indexOf(listener) == -1) {
            entries.add(new Entry<>(listener, listener, once));
        }
    }

    public void add(Function1<? super T, Unit> listener) {
        addFun(listener, false);
    }

    public void once(EventListener<T> listener) {
        add(listener, true);
    }

    public void once(Function1<? super T, Unit> listener) {
        addFun(listener, true);
    }

    public void subscribe(EventListener<T> listener) {
        add(listener, false);
    }

    public void subscribe(Function1<? super T, Unit> listener) {
        addFun(listener, false);
    }

    public void unsubscribe(Function1<? super T, Unit> listener) {
        removeKey(listener);
    }

    public void addListener(EventListener<T> listener) {
        add(listener, false);
    }

    public void removeListener(EventListener<T> listener) {
        removeKey(listener);
    }

    public boolean hasListener(EventListener<T> listener) {
        return indexOf(listener) != -1;
    }

    /** True when the listener is added. */
    public boolean contains(EventListener<T> listener) {
        return indexOf(listener) != -1;
    }

    public void remove(EventListener<T> listener) {
        removeKey(listener);
    }

    public void remove(Function1<? super T, Unit> listener) {
        removeKey(listener);
    }

    public void dispatch(T value) {
        if (entries.isEmpty()) {
            return;
        }
        ArrayList<Entry<T>> snapshot = new ArrayList<>(entries);
        for (Entry<T> entry : snapshot) {
            // Entries are compared by identity against the live list, so one removed by an earlier
            // listener in this dispatch is not called.
            if (!entries.contains(entry)) {
                continue;
            }
            if (entry.once) {
                // A once entry is removed before its listener runs, so the listener can add itself
                // again for a later dispatch.
                entries.remove(entry);
            }
            entry.listener.onEvent(value);
        }
    }

    private void addFun(Function1<? super T, Unit> listener, boolean once) {
        if (indexOf(listener) == -1) {
            entries.add(new Entry<>(listener, listener::invoke, once));
        }
    }

    private void removeKey(Object key) {
        int i = indexOf(key);
        if (i != -1) {
            entries.remove(i);
        }
    }

    private int indexOf(Object key) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).key.equals(key)) {
                return i;
            }
        }
        return -1;
    }
}
