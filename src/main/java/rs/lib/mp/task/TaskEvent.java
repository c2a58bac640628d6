package rs.lib.mp.task;

import rs.lib.mp.event.Event;

public class TaskEvent extends Event {
    public final Task task;

    public TaskEvent(String type, Task task) {
        super(type);
        this.task = task;
    }

    /** Resumes the task after an error that it can be resumed from; null when it cannot. */
    public interface ResumeHandler {
        void resume(boolean applyWarns, boolean tryRepair);
    }

    public ResumeHandler resumeHandler;

    public ResumeHandler getResumeHandler() {
        return resumeHandler;
    }

    public Task getTask() {
        return task;
    }
}
