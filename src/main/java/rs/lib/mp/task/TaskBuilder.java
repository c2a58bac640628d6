package rs.lib.mp.task;

/**
 * Makes a task when it is wanted, for example on another thread.
 */
public interface TaskBuilder {
    Task build();
}
