/*
 * Two static helpers: a connectivity check that asks ConnectivityManager for the active network,
 * and a short toast.
 */
package com.dranolix.tovility.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class Util {
    /**
     * True while a network is connected.
     */
    public static boolean verificaConexao(Context context) {
        // No active network gives null info, which counts as offline; a network that exists but is
        // not yet connected also gives false.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void initToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
