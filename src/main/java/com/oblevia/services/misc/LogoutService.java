/*
 * Logs the user out in the background. It sends the user id to the logout endpoint, wipes the
 * stored session and cancels the weekly story job. It then restarts MainActivity as a fresh task,
 * broadcasts the server reply and deletes the Firebase instance ID.
 */
package com.oblevia.services.misc;

import android.app.IntentService;
import android.content.Intent;

import okhttp3.FormBody;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.google.firebase.iid.FirebaseInstanceId;
import com.oblevia.api.ApiEndpoints;
import com.oblevia.tasks.SessionRequest;
import com.oblevia.prefs.SessionPrefs;
import com.oblevia.recievers.MessageBroadcaster;
import com.oblevia.util.ErrorReporter;
import com.oblevia.views.activities.MainActivity;

public class LogoutService extends IntentService {

    public LogoutService() {
        super("logout");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            SessionPrefs prefs = new SessionPrefs();
            // The user id is read before prefs.clear, which removes it.
            FormBody q = new FormBody.Builder()
                    .add("user_id", prefs.getUserId())
                    .build();
            SessionRequest request = new SessionRequest(ApiEndpoints.logoutUrl, "post", true, q, "logout");
            String res = request.execute();
            // Local session data is cleared whatever the server replied, and the weekly story
            // job, which needs a session, is no longer run.
            prefs.clear();
            new FirebaseJobDispatcher(new GooglePlayDriver(this)).cancel("most_liked_story");
            Intent i = new Intent(this, MainActivity.class);
            // NEW_TASK is needed to start an activity from a service, and CLEAR_TASK drops the
            // screens of the logged-in session.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            Intent b = new Intent(this, MessageBroadcaster.class);
            b.putExtra("message", res);
            this.sendBroadcast(b);
            FirebaseInstanceId fid = FirebaseInstanceId.getInstance();
            // deleteInstanceId blocks, which this IntentService's worker thread allows; an
            // exception at any step skips the steps after it and is reported.
            fid.deleteInstanceId();
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }

    }
}
