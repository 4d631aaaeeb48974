/*
 * Runs one Room operation on saved stories on a background thread and hands the result to an
 * ObjectCallback on the thread that called execute. The constructor fixes the operation code and
 * the UserSession row to act on; execute shows a progress dialog, creates ResultHandler and starts
 * WorkerThread, whose run picks a private method by code. Each method that posts a Message makes
 * the handler close the dialog and pass msg.obj to the callback. The database is the shared
 * instance from App.
 */
package com.oblevia.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.oblevia.R;
import com.oblevia.app.App;
import com.oblevia.callbacks.ObjectCallback;
import com.oblevia.database.DBInitializer;
import com.oblevia.database.session.UserSession;
import com.oblevia.util.ErrorReporter;
import com.oblevia.util.LogUtils;
import com.oblevia.util.ObjectUtils;

import java.util.List;

public class DatabaseTask {

    //Task Type
    private int operation;
    private Context context;
    private UserSession userSession;
    private DBInitializer database;
    private ObjectCallback callback;
    private ProgressDialog progressDialog;
    /**
     * Null until execute runs; the worker methods post to it, so they depend on execute creating
     * it before the thread starts.
     */
    private ResultHandler handler;

    /**
     * Task codes: 1 upsert, 2 update, 3 load all, 4 delete, 5 delete all, 6 count check;
     * any other value posts an error string.
     */
    public DatabaseTask(Context context, UserSession userSession, ObjectCallback declareCallback, int task) {
        this.userSession = userSession;
        callback = declareCallback;
        this.context = context;
        operation = task;
        database = getDatabase();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(com.oblevia.R.string.please_wait));
    }

    private void deliverResult(Message msg) {

        if (ObjectUtils.isNotNull(msg)) {
            Object sessionData = msg.obj;
            // msg.obj is passed on as is, even when null: a List for code 3, a Boolean for 6, the
            // row id for 2 and 4, the DAO insert result for a new row in 1, or an error string.
            callback.onResult(sessionData);
        }

    }

    private DBInitializer getDatabase() {
        return App.getDatabase();
    }

    private boolean hasRecords(){
        // Looks up rows by the user id from App's session prefs, not the row passed in; true when
        // that user has at least one saved id.
        return database.savedStoriesDao().getSidsByUser(App.getUserSession().getUserId()).size()!=0;
    }

    /**
     * Updates the row when this row id already exists, otherwise inserts and posts the insert
     * result.
     */
    private void queryRecords() {

        Message message = new Message();
        // An existing row goes through insertRecord, which runs the update and posts the row id;
        // only a new row is inserted.
        if (rowExists()) {
            insertRecord();
        } else {
            // A closed database is replaced by reading App's shared instance again.
            if (!database.isOpen()) {
                database = getDatabase();
            }
            message.obj = database.savedStoriesDao().insert(userSession);
            handler.sendMessage(message);
        }

    }

    private void insertRecord() {

        Message message = new Message();
        if (!database.isOpen()) {
            database = getDatabase();
        }
        // The sid, passed last, selects the row; title, story, category, author and save time are
        // overwritten from the UserSession.
        database.savedStoriesDao().update(userSession.getTitle(), userSession.getStory(), userSession.getCatId(),userSession.getAuthorId(), userSession.getSavedAt(),userSession.getSid());
        // Posts the row id, not a row count, on update.
        message.obj = userSession.getSid();
        handler.sendMessage(message);

    }

    private void loadAllRecords() {

        List<UserSession> sessions = database.savedStoriesDao().getAll();
        LogUtils.logInfo("data size", "" + sessions.size());
        Message message = new Message();
        message.obj = sessions;
        handler.sendMessage(message);

    }

    private void deleteRecord() {

        // Query result is discarded; the message carries only the row id.
        database.savedStoriesDao().delete(userSession.getSid());
        Message message = new Message();
        message.obj = userSession.getSid();
        handler.sendMessage(message);

    }

    private void clearRecords() {

        // Code 5 posts no message, so the callback is not called; the dialog is dismissed here
        // instead.
        database.savedStoriesDao().deleteAll();
        progressDialog.dismiss();

    }

    private void showError() {

        Message message = new Message();
        message.obj = context.getString(R.string.on_error_occured);
        handler.sendMessage(message);

    }

    private boolean rowExists(){

        List<UserSession> sessions = database.savedStoriesDao().getById(userSession.getSid());
        LogUtils.logInfo("isRowExist","Row Exist:" + sessions.size());
        // For example, zero matching rows gives false and code 1 takes the insert branch; one or
        // more gives true.
        return sessions.size() >= 1;

    }

    //Shows the progress dialog and runs the operation on a worker thread
    public void execute() {

        // Created on the thread calling execute, so that thread needs a Looper; results are
        // delivered there.
        handler = new ResultHandler();

        if (ObjectUtils.isNotNull(progressDialog)) {
            progressDialog.show();
        }

        // The worker starts only after the dialog is shown and the handler exists.
        new WorkerThread().start();

    }

    private class ResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // Checked first so a dialog that is no longer shown is left alone.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            deliverResult(msg);

        }
    }

    private class WorkerThread extends Thread {

        @Override
        public void run() {

            try {

                switch (operation) {

                    case 1: {
                        queryRecords();
                        break;
                    }

                    case 2: {
                        insertRecord();
                        break;
                    }

                    case 3: {
                        loadAllRecords();
                        break;
                    }

                    case 4: {
                        deleteRecord();
                        break;
                    }

                    case 5: {
                        clearRecords();
                        break;
                    }

                    case 6:{
                        // Posts whether the user has any rows.
                        Message message = new Message();
                        message.obj = hasRecords();
                        handler.sendMessage(message);
                        break;
                    }

                    // Any code outside 1 to 6, such as 0 or 7, posts the error string through the
                    // normal callback path.
                    default:
                        showError();
                }

            } catch (Exception e) {
                // A thrown exception is reported and nothing is posted, so the callback is not
                // called and the dialog stays open.
                ErrorReporter.report(e);
            }

        }

    }

}
