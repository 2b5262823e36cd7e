/*
 * Reports whether the device has a usable network by asking the system ConnectivityManager for its
 * active network and treating any missing piece as offline.
 */
package app.election;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * True when the active network is connected (or connecting to carry data).
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, and null counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
