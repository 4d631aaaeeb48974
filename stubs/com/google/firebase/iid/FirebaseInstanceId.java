package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID: the token is made on the device and kept until
 * deleteInstanceId drops it; the next getToken then makes a new one.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;


    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Never null here, whereas Firebase's gives null until a token exists.
     */
    public synchronized String getToken() {
        String token = store().getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            store().edit().putString("token", token).commit();
        }
        return token;
    }

    public synchronized void deleteInstanceId() throws IOException {
        store().edit().remove("token").commit();
    }

    private static SharedPreferences store() {
        return ActivityThread.currentApplication().getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
    }
}
