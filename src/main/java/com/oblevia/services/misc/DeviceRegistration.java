/*
 * Registers this device's push token for the signed-in user with the server and stores the
 * server's reply as the token status.
 */
package com.oblevia.services.misc;

import android.app.IntentService;
import android.content.Intent;

import okhttp3.FormBody;

import com.google.firebase.iid.FirebaseInstanceId;
import com.oblevia.api.ApiEndpoints;
import com.oblevia.tasks.SessionRequest;
import com.oblevia.prefs.SessionPrefs;
import com.oblevia.util.LogUtils;
import com.oblevia.util.ObjectUtils;

public class DeviceRegistration extends IntentService {

    private SessionPrefs prefs;

    public DeviceRegistration() {
        super("fcm");
    }

    /**
     * isReg is true when a token is already stored; in that case the stored token is sent,
     * otherwise the token is read straight from FirebaseInstanceId. A null reply leaves the stored
     * status unchanged, and exceptions are only printed.
     */
    private void registerDevice(boolean isReg) {
        try {
            String tk = (isReg) ? prefs.getToken() : FirebaseInstanceId.getInstance().getToken();
            FormBody q = new FormBody.Builder()
                    .add("user_id", prefs.getUserId())
                    .add("token", tk)
                    .build();
            SessionRequest req = new SessionRequest(ApiEndpoints.deviceRegUrl, "post", true, q, "device_reg");
            String res = req.execute();
            LogUtils.logError(this.getClass().getName(), "result: " + res);
            if (ObjectUtils.isNotNull(res)) {
                prefs.setTokenStatus(res);
            } else {
                LogUtils.logError(this.getClass().getName(), "token not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // prefs must be set here before registerDevice runs, since registerDevice reads it.
        prefs = new SessionPrefs();
        LogUtils.logError(this.getClass().getName(), "Service Started");
        registerDevice(ObjectUtils.isNotNull(prefs.getToken()));
    }
}
