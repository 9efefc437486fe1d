/*
 * Answers two network questions through the system ConnectivityManager: whether there is a
 * connected active network, and whether that connection is also unmetered. A missing manager
 * counts as no connection.
 */
package app.pointo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connectivity {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which reads as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the active network is not metered (Wi-Fi, for example).
     */
    public static boolean isUnmeteredConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connection is checked before the metered flag. isNetworkConnected fetches the
        // manager again on its own.
        return manager != null && isNetworkConnected(context) && !manager.isActiveNetworkMetered();
    }
}
