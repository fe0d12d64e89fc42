/*
 * Stand-in for the SDK's token module (at.privatra.sdk.token), not the real module: written for this
 * project from the way its UI calls the module, with only the members the UI uses.
 */
package at.privatra.sdk.token;

import android.util.Log;

/** The module's logging, written to android.util.Log. A null message is logged as "null". */
public final class BCLog {
    private BCLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
