package at.privatra.sdk.ui;

import at.privatra.sdk.token.BCLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The AdvancedTimer is a small helper class to ease pausing and resuming scheduled work.
 * Call schedule with a task and a delay, like the standard java.util.Timer.schedule() method.
 * You can then pause and resume the timer, until it has expired or cancel() has been called.
 */
public class BCUtilAdvancedTimer {
    private Timer timer = new Timer();
    private TimerTask task;

    private long remainingDelay;

    private long startTime;

    /**
     * Has pause() been called?
     */
    private boolean paused;

    /**
     * Has the expiration-limit been reached?
     */
    private volatile boolean expired;

    /**
     * Pause timer: note down how long task has been running.
     */
    public void pause() {
        BCLog.d("AdvancedTimer", "pause");
        paused = true;
        // note down how long task has been running and how much time is left
        remainingDelay -= (System.currentTimeMillis() - startTime);
        // A cancelled Timer cannot be reused, so resume creates a new one.
        timer.cancel();
    }

    /**
     * Resume timer:  Start task with remaining delay.
     */
    public void resume() {
        // Nothing is resumed before schedule gave a task or after the task has run; a task whose
        // time was already up at the pause runs at once.
        if (paused && task != null && !expired) {
            BCLog.d("AdvancedTimer", "resume");
            timer = new Timer();
            // schedule resets startTime, so a second pause subtracts only time since this resume.
            schedule(task, Math.max(0, remainingDelay));
            paused = false;
        }
    }

    public void cancel() {
        BCLog.d("AdvancedTimer", "cancel");
        timer.cancel();
        // expired stays as it was; cancel only stops pending work and blocks resume.
        paused = false;
    }

    /**
     * Returns whether given timer is limit has been reached.
     *
     * @return true if the Timer limit has been reached, otherwise false.
     */
    public boolean isExpired() {
        return expired;
    }

    /**
     * Schedules task to be executed.
     *
     * @param task  Task to be executed
     * @param delay Amount of time after which Task is to be executed, in ms
     * @return the time at which the task was scheduled, in ms
     */
    public long schedule(TimerTask task, long delay) {
        BCLog.d("AdvancedTimer", "schedule " + delay + "ms");
        this.task = task;
        remainingDelay = delay;
        startTime = System.currentTimeMillis();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                BCLog.d("AdvancedTimer", "expired");
                expired = true;
                // The outer field is read at run time, so the task passed on the latest schedule
                // call runs.
                BCUtilAdvancedTimer.this.task.run();
            }
        }, delay);
        return startTime;
    }
}
