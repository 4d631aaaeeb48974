package com.oblevia.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.oblevia.app.App;
import com.oblevia.listener.PageChangeListener;
import com.oblevia.util.ObjectUtils;

/**
 * Maps connectivity broadcasts to the connection callback as 100 connected, 101 disconnected and 102
 * connecting. Each code goes through a different listener method.
 */
public class ConnectionListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PageChangeListener listener = App.getConnectionCallback();
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // status codes passed to the listener: 100 connected, 101 disconnected, 102 connecting
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // States other than DISCONNECTED, CONNECTED and CONNECTING, or an intent without
            // network info, send nothing.
            if (ObjectUtils.isNotNull(info) && info.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
                if (!ObjectUtils.isNotNull(listener)) {
                    return;
                }
                listener.onDisconnected(101);
            } else if (ObjectUtils.isNotNull(info) && info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                if (!ObjectUtils.isNotNull(listener)) {
                    return;
                }
                listener.onConnected(100);
            } else if (ObjectUtils.isNotNull(info) && info.getDetailedState() == NetworkInfo.DetailedState.CONNECTING) {
                if (!ObjectUtils.isNotNull(listener)) {
                    return;
                }
                listener.onConnecting(102);
            }
        } else {
            // This branch reads the current active network instead of the intent extras, and, as
            // the branch above does, sends nothing while no listener is set.
            if (!ObjectUtils.isNotNull(listener)) {
                return;
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            // With no active network at all, the listener is told it is disconnected.
            if (info == null) {
                listener.onDisconnected(101);
                return;
            }
            if (info.isConnected()) {
                listener.onConnected(100);
            } else if (!info.isConnectedOrConnecting()) {
                return;
            } else {
                listener.onConnecting(102);
            }
        }
    }
}
