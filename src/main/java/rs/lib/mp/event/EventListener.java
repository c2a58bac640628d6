/*
 * A one-method callback that receives each value a Signal dispatches.
 */
package rs.lib.mp.event;

public interface EventListener<T> {
    void onEvent(T value);
}
