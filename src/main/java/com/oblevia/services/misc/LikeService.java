/*
 * Sends one like or unlike in the background, taking the URL, method value, header flag, story id,
 * user id and like state from the starting intent; the server reply is not used.
 */
package com.oblevia.services.misc;

import android.app.IntentService;
import android.content.Intent;

import okhttp3.FormBody;

import com.oblevia.tasks.SessionRequest;

public class LikeService extends IntentService{

    public LikeService(){super("like service");}

    @Override
    protected void onHandleIntent(Intent intent) {
        String tag = intent.getStringExtra("method");
        String url = intent.getStringExtra("url");
        boolean isHeaderAttached = intent.getBooleanExtra("isHeaderAttached", false);
        String userId = intent.getStringExtra("user_id");
        String storyId = intent.getStringExtra("story_id");
        boolean isLiked = intent.getBooleanExtra("isLiked", false);

        // The like state is sent as the text true or false, and the user_id extra goes under the
        // liked_by field.
        FormBody q = new FormBody.Builder()
                .add("story_id", storyId)
                .add("liked_by", userId)
                .add("isLiked", String.valueOf(isLiked))
                .build();
        SessionRequest req = new SessionRequest(url, tag, isHeaderAttached, q, "new_like");
        req.execute();

    }
}
