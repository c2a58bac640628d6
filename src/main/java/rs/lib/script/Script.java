/*
 * Runs a one-shot lifecycle. A script is started, ticked while both running and playing, and then
 * finished once, either directly or through cancel. The boolean flags guard each step, so repeated
 * or out-of-order calls are ignored. Each step calls a matching do-hook for subclasses.
 */
package rs.lib.script;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * A piece of behaviour run by ticks: started once, then ticked while playing, until a subclass
 * calls finish() or someone cancels it. onFinishSignal gets a ScriptEvent either way.
 */
public class Script {
    public final Signal<Event> onFinishSignal = new Signal<>();
    private boolean running;
    private boolean finished;
    private boolean cancelled;
    /**
     * Starts true, so a started script ticks without any setPlay call. setPlay only flips this
     * flag and calls doPlay; it neither starts nor stops the script.
     */
    private boolean play = true;

    public static class ScriptEvent extends Event {
        private final Script script;

        public ScriptEvent(String type, Script script) {
            super(type);
            this.script = script;
        }

        public Script getScript() {
            return script;
        }
    }

    public final void start() {
        // A finished script cannot start again, so each instance runs at most once.
        if (running || finished) {
            return;
        }
        running = true;
        doStart();
    }

    public final void tick(long delta) {
        if (running && play) {
            doTick(delta);
        }
    }

    public final void cancel() {
        if (!running) {
            return;
        }
        // Set before doCancel and finish run, so their hooks and the finish listeners already see
        // isCancelled as true.
        cancelled = true;
        doCancel();
        finish();
    }

    public final void finish() {
        if (!running) {
            return;
        }
        // Cleared before the hooks run, so a finish or cancel called from doFinish or from a
        // listener returns early.
        running = false;
        finished = true;
        doFinish();
        onFinishSignal.dispatch(new ScriptEvent("finish", this));
    }

    public final void setPlay(boolean value) {
        if (play == value) {
            return;
        }
        play = value;
        doPlay(value);
    }

    public final boolean isPlay() {
        return play;
    }

    public final boolean isRunning() {
        return running;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    protected void doStart() {
    }

    protected void doTick(long delta) {
    }

    protected void doCancel() {
    }

    protected void doFinish() {
    }

    protected void doPlay(boolean value) {
    }
}
