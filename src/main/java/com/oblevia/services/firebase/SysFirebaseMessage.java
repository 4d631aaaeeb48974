/*
 * Turns each incoming push message into a notification. The JSON in the body extra is parsed into
 * an AppUpdate, some types store values in SessionPrefs, and a notification is posted with the
 * message as its title and the content as its text. The notification type decides the tap action:
 * update opens the app URL, like_comment opens the splash screen routed to my stories, and the
 * other types post a notification with no tap action.
 */
package com.oblevia.services.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.GsonBuilder;
import com.oblevia.R;
import com.oblevia.model.AppUpdate;
import com.oblevia.prefs.SessionPrefs;
import com.oblevia.util.ErrorReporter;
import com.oblevia.util.LogUtils;
import com.oblevia.util.ObjectUtils;
import com.oblevia.views.activities.SplashActivity;

public class SysFirebaseMessage extends FirebaseMessagingService {

    private String tag = SysFirebaseMessage.class.getSimpleName();
    private RemoteMessage message;
    private AppUpdate appUpdate;

    /**
     * Posts nothing when the type is null; an unknown type still posts a notification, without a
     * tap action. Any exception is passed to ErrorReporter instead of escaping the service.
     */
    private void showNotification(AppUpdate update) {
        try {
            if (ObjectUtils.isNotNull(update.getNotificationType())) {
                PendingIntent p = null;
                String type = update.getNotificationType();
                if (type.equalsIgnoreCase("update")) {
                    LogUtils.logError(this.getClass().getName(), "inside update IF");
                    SessionPrefs prefs = new SessionPrefs();
                    prefs.setUpdateHighlights(update.getFeatures());
                    prefs.setUpdateVer(update.getVersion());

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_url)));
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    p = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT);

                } else if (type.equalsIgnoreCase("like_comment")) {
                    Intent i = new Intent(this, SplashActivity.class);
                    i.putExtra("route", "my_stories");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    p = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT);
                } else if (type.equalsIgnoreCase("reset_update")) {
                    SessionPrefs prefs = new SessionPrefs();
                    // Stores null highlights so getUpdateHighlights returns null, while the
                    // version is still recorded.
                    prefs.setUpdateHighlights(null);
                    prefs.setUpdateVer(update.getVersion());
                } else if (type.equalsIgnoreCase("top_weekly_story")) {
                    SessionPrefs prefs = new SessionPrefs();
                    prefs.setWeeklyStory(update.getTitle());
                    prefs.setFetched(update.isEnabled());
                    LogUtils.logInfo("week story", update.getTitle() + "");
                }
                Notification.Builder builder = new Notification.Builder(this);
                builder.setContentTitle(update.getMessage());
                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setAutoCancel(true);
                builder.setContentIntent(p);
                // Commas become line breaks in the expanded text, so content a,b,c shows as three
                // lines.
                builder.setStyle(new Notification.BigTextStyle().bigText(update.getContent().replaceAll(",", "\n")));
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // The fixed id 1 makes each new notification replace the one shown before.
                manager.notify(1, builder.build());
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }


    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // The message is only kept in a field; notifications are built in handleIntent instead.
        this.message = message;
    }


    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        LogUtils.logInfo(tag, "intent: " + intent.getExtras());
        // The raw body extra is parsed with a default Gson instance.
        String data = intent.getExtras().getString("body");
        appUpdate = new GsonBuilder().create().fromJson(data, AppUpdate.class);
        showNotification(appUpdate);
    }
}
