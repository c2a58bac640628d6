package rs.lib.mp.task;

/**
 * A task that runs until its owner calls done().
 */
public class ManualTask extends Task {
    @Override
    protected void doStart() {
    }
}
