/*
 * A task that, in doInBackground, gets the Vibrator from the activity it was given and vibrates
 * once for DURATION; it publishes no progress and returns nothing.
 */
package at.privatra.sdk.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Vibrator;

import androidx.fragment.app.FragmentActivity;

/**
 * Vibrates the device once, off the main thread.
 */
class VibrateTask extends AsyncTask<Void, Void, Void> {

    /**
     * In milliseconds, the unit Vibrator.vibrate(long) takes.
     */
    private static final long DURATION = 300;

    private final FragmentActivity activity;

    VibrateTask(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(DURATION);
        return null;
    }
}
