package rs.lib.mp.task;

/**
 * The event a task ends with, handed to {@link Task#doFinish(FinishEvent)} and its finish listeners.
 */
public class FinishEvent extends TaskEvent {
    public FinishEvent(Task task) {
        super("finish", task);
    }
}
