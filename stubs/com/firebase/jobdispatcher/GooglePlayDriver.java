package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Stand-in for the Google Play scheduling back end: the job runs on the device, started by an
 * AlarmManager alarm at the end of its window (and again every window length when recurring).
 */
public class GooglePlayDriver implements Driver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public int schedule(Job job) {
        // Only windowEnd is used; windowStart is ignored, while JobDispatcher may run the job
        // anywhere in the window.
        long interval = job.getTrigger().windowEnd * 1000L;
        long firstRun = SystemClock.elapsedRealtime() + interval;
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (job.isRecurring()) {
            alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, firstRun, interval, operation(job.getTag()));
        } else {
            alarms.set(AlarmManager.ELAPSED_REALTIME, firstRun, operation(job.getTag()));
        }
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }

    @Override
    public int cancel(String tag) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.cancel(operation(tag));
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }

    /**
     * The app's job service is found by its ACTION_EXECUTE filter, and alarms are told apart by
     * the job's tag, so cancel finds the alarm that schedule set.
     */
    private PendingIntent operation(String tag) {
        Intent intent = new Intent(JobService.ACTION_EXECUTE).setPackage(context.getPackageName())
                .setIdentifier(tag).putExtra(Job.EXTRA_TAG, tag);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
