package com.oblevia.tasks;

import android.util.Log;

import b.aa;
import b.ab;
import b.ac;
import b.x;

import com.oblevia.model.StatusResponse;
import com.oblevia.prefs.SessionPrefs;
import com.oblevia.util.LogUtils;

/**
 * Blocking request returning the success string; must run off the main thread.
 */
public class SessionRequest {

    private String responseType;

    private ab body;
    private String url;

    private boolean authenticated;

    private SessionPrefs userSession;

    /**
     * The sid argument is not stored; the session comes from SessionPrefs.
     */
    public SessionRequest(String url, String sid, boolean authenticated, ab body, String responseType) {

        this.responseType = responseType;

        this.url = url;
        this.body = body;
        this.authenticated = authenticated;

        userSession = new SessionPrefs();

    }

    public String execute() {

        try {

            x client = new x();
            aa request = null;

            Log.d("user ID", userSession.getUserId());

            // No method is set, so the builder decides the verb from the body.
            if (authenticated) {

                aa.a_2 builder = new aa.a_2()
                        .b("ID", userSession.getSession())
                        .a(body)
                        .a(url);

                request = builder.b();

            } else {

                aa.a_2 builder = new aa.a_2()
                        .a(url)
                        .a(body);

                request = builder.b();
            }

            ac response = client.a(request).a();

            String responseBody = response.e().d();
            int statusCode = response.b();

            response.close();

            LogUtils.logError("response", responseBody);
            LogUtils.logError("response code", statusCode + "");

            if (statusCode == 200) {

                ResponseParser responseParser = new ResponseParser();
                Object parsedResponse = responseParser.parse(responseBody, responseType);

                // Only a responseType that parses to StatusResponse works; other types throw a
                // ClassCastException and end in null.
                StatusResponse response1 = (StatusResponse) parsedResponse;

                return response1.getSuccess();

            }

            // Non-200 returns this fixed message rather than null.
            return "Your request could not be completed";

        } catch (Exception e) {
            e.printStackTrace();
            // Null means an exception, unlike the fixed message for a non-200 status.
            return null;
        }

    }

}
