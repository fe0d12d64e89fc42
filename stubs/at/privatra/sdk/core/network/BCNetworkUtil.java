/*
 * Stand-in for the SDK's core module (at.privatra.sdk.core.network), not the real module: written for
 * this project from the way its UI calls it.
 */
package at.privatra.sdk.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

/** The device's connection, from the connectivity service. */
public final class BCNetworkUtil {
    /** Below this downstream bandwidth (kbit/s) a connection counts as bad. */
    private static final int BAD_BANDWIDTH_KBPS = 150;

    private BCNetworkUtil() {
    }

    /** Whether the active network is connected. */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = manager(context);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** Whether the active network reports a downstream bandwidth too low to work with. */
    public static boolean isBadNetwork(Context context) {
        ConnectivityManager manager = manager(context);
        Network network = manager != null ? manager.getActiveNetwork() : null;
        NetworkCapabilities capabilities = network != null ? manager.getNetworkCapabilities(network) : null;
        if (capabilities == null) {
            return false;
        }
        int bandwidth = capabilities.getLinkDownstreamBandwidthKbps();
        return bandwidth > 0 && bandwidth < BAD_BANDWIDTH_KBPS;
    }

    private static ConnectivityManager manager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
