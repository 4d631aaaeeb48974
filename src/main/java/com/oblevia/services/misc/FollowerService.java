/*
 * Unfollows a user in the background. It posts the user_to and user_from extras to the unfollow
 * endpoint with the header flag set, then broadcasts the server reply to MessageBroadcaster under
 * the message extra.
 */
package com.oblevia.services.misc;

import android.app.IntentService;
import android.content.Intent;

import okhttp3.FormBody;

import com.oblevia.api.ApiEndpoints;
import com.oblevia.tasks.SessionRequest;
import com.oblevia.recievers.MessageBroadcaster;

public class FollowerService extends IntentService {

    public FollowerService(){super("Follower Service");}

    @Override
    protected void onHandleIntent(Intent intent) {
        String userTo = intent.getStringExtra("user_to");
        String userFrom = intent.getStringExtra("user_from");

        FormBody q = new FormBody.Builder()
                .add("user_to", userTo)
                .add("user_from", userFrom).build();
        SessionRequest req = new SessionRequest(ApiEndpoints.unFollowUrl, "unfollow", true, q, "unfollow");
        String res = req.execute();
        Intent i = new Intent(this, MessageBroadcaster.class);
        // The reply is passed on as returned, even when it is null.
        i.putExtra("message", res);
        sendBroadcast(i);
    }
}
