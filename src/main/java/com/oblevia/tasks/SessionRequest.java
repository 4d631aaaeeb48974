/*
 * Sends one POST on the calling thread and reduces the reply to a string: the success field of a
 * parsed StatusResponse on status 200, a fixed message for any other status, and null when
 * anything throws. The session ID header is added only when authenticated is true.
 */
package com.oblevia.tasks;

import android.util.Log;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import com.oblevia.model.StatusResponse;
import com.oblevia.prefs.SessionPrefs;
import com.oblevia.util.LogUtils;

public class SessionRequest {

    private String responseType;

    private RequestBody body;
    private String url;

    private boolean authenticated;

    private SessionPrefs userSession;

    public SessionRequest(String url, String sid, boolean authenticated, RequestBody body, String responseType) {

        this.responseType = responseType;

        this.url = url;
        this.body = body;
        this.authenticated = authenticated;

        userSession = new SessionPrefs();

    }

    public String execute() {

        try {

            OkHttpClient client = new OkHttpClient();
            Request request = null;

            Log.d("user ID", userSession.getUserId());

            if (authenticated) {

                Request.Builder builder = new Request.Builder()
                        .addHeader("ID", userSession.getSession())
                        .post(body)
                        .url(url);

                request = builder.build();

            } else {

                Request.Builder builder = new Request.Builder()
                        .url(url)
                        .post(body);

                request = builder.build();
            }

            // Blocks until the reply arrives; unlike HttpRequestTask, no thread is started here.
            Response response = client.newCall(request).execute();

            // Body and status code are both read before close, which releases the response.
            String responseBody = response.body().string();
            int statusCode = response.code();

            response.close();

            LogUtils.logError("response", responseBody);
            LogUtils.logError("response code", statusCode + "");

            if (statusCode == 200) {

                ResponseParser responseParser = new ResponseParser();
                Object parsedResponse = responseParser.parse(responseBody, responseType);

                // responseType must parse to StatusResponse: another model type throws
                // ClassCastException and an unknown type makes parse return null, and both end in
                // the catch, returning null.
                return ((StatusResponse) parsedResponse).getSuccess();

            }

            return "Your request could not be completed";

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

}
