package com.oblevia.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.oblevia.util.ObjectUtils;

/**
 * Shows the server's reply that a service broadcasts under the "message" extra. A service that got
 * no reply sends null, and nothing is shown.
 */
public class MessageBroadcaster extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Senders must put the reply under exactly this key; any other key reads as null and
        // nothing is shown.
        String message = intent.getStringExtra("message");
        if (ObjectUtils.isNotNull(message)) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
