/*
 * Posts one comment in the background. The target URL, the method value, the header flag and the
 * story, author and comment text all come from the starting intent's extras, and the server reply
 * is not used.
 */
package com.oblevia.services.misc;

import android.app.IntentService;
import android.content.Intent;

import okhttp3.FormBody;

import com.oblevia.tasks.SessionRequest;

public class CommentService extends IntentService {

    public CommentService(){super("comment service");}

    @Override
    protected void onHandleIntent(Intent intent) {
        String tag = intent.getStringExtra("method");
        String url = intent.getStringExtra("url");
        boolean isHeaderAttached = intent.getBooleanExtra("isHeaderAttached", false);
        String userId = intent.getStringExtra("comment_by");
        String storyId = intent.getStringExtra("story_id");
        String comment = intent.getStringExtra("comment");
        FormBody q = new FormBody.Builder()
                .add("story_id", storyId)
                .add("comment_by", userId)
                .add("comment", comment)
                .build();
        // The last argument labels this request as new_comment.
        SessionRequest req = new SessionRequest(url, tag, isHeaderAttached, q, "new_comment");
        req.execute();

    }
}
