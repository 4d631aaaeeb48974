/*
 * Saves each refreshed Firebase instance ID token under the token key in SessionPrefs, where
 * DeviceRegistration picks it up to register this device with the server.
 */
package com.oblevia.services.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.oblevia.prefs.SessionPrefs;

public class SysFirebeaseInstance extends FirebaseInstanceIdService {

    private String tag = SysFirebeaseInstance.class.getSimpleName();


    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d(tag, "token refreshed");
        SessionPrefs prefs = new SessionPrefs();
        prefs.setToken(token);
    }
}
