package rs.lib.mp.time;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * Ticks onTick every delay milliseconds on the looper of the thread that created it (the main looper
 * when that thread has none), repeatCount times (0 means until stopped).
 */
public class Timer {
    public final Signal<Event> onTick = new Signal<>();
    private final Handler handler;
    private final int repeatCount;
    private long delay;
    private int count;
    private boolean running;
    private long lastTime;
    private long delta;
    private final Runnable tick = this::tick;

    public Timer(long delay) {
        this(delay, 0);
    }

    public Timer(long delay, int repeatCount) {
        this.delay = delay;
        this.repeatCount = repeatCount;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public long getDelay() {
        return delay;
    }

    /** Takes effect from the next start or tick. */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    /** The tick signal under the name the landscape views use. */
    public Signal<Event> getSignal() {
        return onTick;
    }

    /** Milliseconds between the last tick and the one (or the start) before it. */
    public long getDelta() {
        return delta;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        lastTime = SystemClock.uptimeMillis();
        handler.postDelayed(tick, delay);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /** Stops and counts the repeats from zero again. */
    public void reset() {
        stop();
        count = 0;
    }

    private void tick() {
        count++;
        long now = SystemClock.uptimeMillis();
        delta = now - lastTime;
        lastTime = now;
        if (repeatCount > 0 && count >= repeatCount) {
            running = false;
        } else {
            handler.postDelayed(tick, delay);
        }
        onTick.dispatch(new Event("tick"));
    }
}
