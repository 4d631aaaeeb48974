package com.oblevia;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Calls the stand-in server the way the app does, to set up data and to read what it holds. */
public final class Api {

    /**
     * Every path is resolved against this base.
     */
    private static final String BASE = "https://stories.example/v1/";

    /** POST a form: fields are name, value pairs. */
    public static JsonObject post(String path, String session, String... fields) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request.Builder request = new Request.Builder().url(BASE + path).post(form.build());
        // Sign-up and sign-in pass null and are sent without the ID header.
        if (session != null) {
            request.addHeader("ID", session);
        }
        return send(request.build());
    }

    /** GET with the app's session and argument headers. */
    public static JsonObject get(String path, String session, String argument) {
        // Every argument travels in the story_id header, whether it is a story id or the value a
        // listing call expects.
        return send(new Request.Builder().url(BASE + path).addHeader("ID", session).addHeader("story_id", argument).build());
    }

    /** Registers a user (first name, last name "Writer", password "secret1") and signs in; returns the session. */
    public static String newUser(String userId, String firstName) {
        post("users/signup", null, "name", firstName, "last_name", "Writer", "email", userId + "@mail.example",
                "pass", "secret1", "user_id", userId);
        // The user_email_id field accepts a user ID as well as an email; here the user ID is used.
        return post("users/signin", null, "user_email_id", userId, "pass", "secret1").get("session_id").getAsString();
    }

    /** Publishes a story and returns its id (the newest story is listed first). */
    public static String newStory(String session, int category, String title, String text) {
        post("stories/new", session, "title", title, "language", "", "category", String.valueOf(category), "user_id", "", "story", text);
        // The id is read from the first entry of stories/my, which is the newest story.
        return get("stories/my", session, "0").getAsJsonArray("stories").get(0).getAsJsonObject().get("story_id").getAsString();
    }

    private static JsonObject send(Request request) {
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Every reply must be a JSON object; an array or a body that is not JSON ends in
            // IllegalStateException.
            JsonElement json = JsonParser.parseString(response.body().string());
            return json.getAsJsonObject();
        } catch (Exception e) {
            // Checked and unchecked failures alike become IllegalStateException, so callers need
            // no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
