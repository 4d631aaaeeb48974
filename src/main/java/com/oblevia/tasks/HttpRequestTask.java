/*
 * Sends one HTTP request on a background thread and delivers the parsed reply to a ResultCallback
 * on the thread that called execute. A constructor fixes method, URL, response type, session use
 * and either a request body or a story id; execute shows the dialog when asked, creates
 * MainHandler and starts RequestThread. RequestThread builds a no-cache OkHttp request, runs it,
 * parses a 200 reply with ResponseParser and any other status as FailureResponse, and posts the
 * result; exceptions post a FailureResponse built from a string resource. MainHandler routes
 * failures to onFailure and other non-null results to onSuccess.
 */
package com.oblevia.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import com.google.gson.GsonBuilder;
import com.oblevia.R;
import com.oblevia.app.App;
import com.oblevia.callbacks.ResultCallback;
import com.oblevia.model.FailureResponse;
import com.oblevia.prefs.SessionPrefs;
import com.oblevia.util.ErrorReporter;
import com.oblevia.util.LogUtils;
import com.oblevia.util.ObjectUtils;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class HttpRequestTask {

    /**
     * Replaced with a new OkHttpClient each time RequestThread runs.
     */
    private OkHttpClient client;
    private RequestBody requestBody;

    /**
     * Dialog, callback and showDialog belong to this task, so each result goes to the callback
     * of the task that asked for it and closes only that task's dialog.
     */
    private ProgressDialog progressDialog;

    private MainHandler handler;
    private ResultCallback callback;

    /**
     * Defaults to true; only the second and third constructors take it from the caller.
     */
    private boolean showDialog = true;

    /**
     * When true, requests carry the session value in an ID header; GET requests also carry the
     * user id in uid.
     */
    private boolean requiresSession = false;

    /**
     * Key passed to ResponseParser for a 200 reply; it picks the model class.
     */
    private String responseType;
    private String url;
    private String method;
    /**
     * Set only by the second constructor; GET requests send it in the story_id, sys-query and
     * other headers.
     */
    private String storyId;

    private SessionPrefs userSession;

    /**
     * Stores a body for POST and always shows the dialog; storyId stays null.
     */
    public HttpRequestTask(Context context, RequestBody requestBody, ResultCallback callback, String method, String url, String responseType, boolean requiresSession) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        this.requestBody = requestBody;
        showDialog = true;
        this.requiresSession = requiresSession;
        this.method = method;
        this.url = url;
        this.responseType = responseType;
        // Each task reads the session values through its own SessionPrefs instance, on the worker
        // thread.
        userSession = new SessionPrefs();
        this.callback = callback;
    }

    /**
     * Stores a story id instead of a body and lets the user cancel the dialog.
     */
    public HttpRequestTask(Context context, String storyId, ResultCallback callback, String method, String url, String responseType, boolean requiresSession, boolean showDialog) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        this.showDialog = showDialog;
        this.storyId = storyId;
        this.requiresSession = requiresSession;
        this.method = method;
        this.url = url;
        this.responseType = responseType;
        userSession = new SessionPrefs();
        this.callback = callback;
    }

    /**
     * No Context, so no dialog is created or shown, whatever showDialog says.
     */
    public HttpRequestTask(RequestBody requestBody, ResultCallback callback, String method, String url, String responseType, boolean requiresSession, boolean showDialog) {
        this.requestBody = requestBody;
        this.requiresSession = requiresSession;
        this.method = method;
        this.url = url;
        this.responseType = responseType;
        userSession = new SessionPrefs();
        this.callback = callback;
        this.showDialog = showDialog;
    }

    private void dispatchMessage(Message msg) {

        Object response = msg.obj;

        // FailureResponse is checked first since it is also non-null; a null result, such as from
        // an unknown response type, calls neither method, though the dialog still closes.
        if (response instanceof FailureResponse) {

            LogUtils.logError("else", " else called");
            callback.onFailure(response);

        } else if (ObjectUtils.isNotNull(response)) {

            LogUtils.logError("if", " if called");
            callback.onSuccess(response);

        }

    }

    public void execute() {

        // Created on the calling thread, which therefore needs a Looper; results are handled on
        // that thread.
        handler = new MainHandler();

        if (showDialog) {
            if (ObjectUtils.isNotNull(progressDialog)) {
                progressDialog.show();
            }
        }

        new RequestThread().start();

    }

    /**
     * Hands the result to this task's callback and closes this task's dialog.
     */
    class MainHandler extends Handler {

        public MainHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            HttpRequestTask.this.dispatchMessage(msg);
            // The callback runs before the dialog is dismissed.
            if (showDialog) {
                if (ObjectUtils.isNotNull(progressDialog)) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }

    }

    class RequestThread extends Thread {

        private String responseBody;

        @Override
        public synchronized void run() {

            try {

                client = new OkHttpClient();
                Request request = null;

                // Only "post", in any case, builds a POST; every other method string, such as
                // "PUT" or "get", builds a GET.
                if (method.equalsIgnoreCase("post")) {

                    if (requiresSession) {

                        // addHeader(...) adds a header: the session value under "ID".
                        Request.Builder builder = new Request.Builder()
                                .cacheControl(new okhttp3.CacheControl.Builder().noCache().build())
                                .addHeader("ID", userSession.getSession())
                                .post(requestBody)
                                .url(url);

                        request = builder.build();

                    } else {

                        Request.Builder builder = new Request.Builder()
                                .cacheControl(new okhttp3.CacheControl.Builder().noCache().build())
                                .url(url)
                                .post(requestBody);

                        request = builder.build();
                    }

                } else {

                    if (requiresSession) {

                        LogUtils.logError("User ID", userSession.getUserId());

                        Request.Builder builder = new Request.Builder()
                                .cacheControl(new okhttp3.CacheControl.Builder().noCache().build())
                                .addHeader("ID", userSession.getSession())
                                .addHeader("uid", userSession.getUserId())
                                .addHeader("story_id", storyId)
                                .addHeader("sys-query", storyId)
                                .addHeader("other", storyId)
                                .get()
                                .url(url);

                        request = builder.build();

                    } else {

                        Request.Builder builder = new Request.Builder()
                                .cacheControl(new okhttp3.CacheControl.Builder().noCache().build())
                                .addHeader("story_id", storyId)
                                .addHeader("sys-query", storyId)
                                .addHeader("other", storyId)
                                .get()
                                .url(url);

                        request = builder.build();
                    }

                }

                // Blocks this worker thread until the server answers or the call fails.
                Response response = client.newCall(request).execute();
                // The body is read into a string before close; string() consumes it, so it can be
                // read only once.
                responseBody = response.body().string();
                response.close();

                LogUtils.logError("response", responseBody);
                // The status code stays readable after close because the Response holds it, not
                // the body.
                LogUtils.logError("response code", response.code() + "");

                // Only 200 counts as success; for example a 201 or 204 reply goes through the
                // FailureResponse parse instead.
                if (response.code() == 200) {

                    ResponseParser responseParser = new ResponseParser();
                    Object parsedResponse = responseParser.parse(responseBody, responseType);

                    // The parser and the raw body are dropped once the parsed object exists.
                    responseParser.clear();
                    responseBody = null;

                    Message message = new Message();
                    message.obj = parsedResponse;
                    handler.sendMessage(message);

                } else {

                    // A non-JSON error body throws here and ends in the catch, which reports a
                    // failure.
                    Object parsedResponse = new GsonBuilder().create().fromJson(responseBody, FailureResponse.class);
                    Message message = new Message();
                    message.obj = parsedResponse;
                    handler.sendMessage(message);

                }

            } catch (SocketTimeoutException e) {

                ErrorReporter.report(e);
                // obtainMessage(0, obj) sets what to 0 and obj to the failure; dispatchMessage
                // reads only obj.
                handler.sendMessage(handler.obtainMessage(0, new FailureResponse(App.getContext().getString(R.string.error_occured))));

            } catch (UnknownHostException e) {

                // Not reported; the callback still gets a failure.
                handler.sendMessage(handler.obtainMessage(0, new FailureResponse(App.getContext().getString(R.string.error_occured))));

            } catch (Exception e) {

                ErrorReporter.report(e);
                handler.sendMessage(handler.obtainMessage(0, new FailureResponse(App.getContext().getString(R.string.error_occured))));

            }

        }
    }

}
