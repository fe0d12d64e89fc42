package at.privatra.sdk.ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the first-use hint has been given.
 */
class HintPreferences {

    private static final String PREFERENCES = "privatra_sdk_ui_hint";
    private static final String HINT_CONSUMED = "hint_consumed";

    private final SharedPreferences preferences;

    private HintPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Reads the application's preferences of the given context each time.
     */
    static HintPreferences getInstance(Context context) {
        // Only the application context is held, so no activity is kept alive. The preferences are
        // app-wide.
        return new HintPreferences(context.getApplicationContext());
    }

    /**
     * @return true the first time, false ever after
     */
    boolean consumeHint() {
        if (preferences.getBoolean(HINT_CONSUMED, false)) {
            return false;
        }
        // apply writes to disk later, but the in-memory value changes at once, so a second call
        // returns false straight away.
        preferences.edit().putBoolean(HINT_CONSUMED, true).apply();
        return true;
    }
}
