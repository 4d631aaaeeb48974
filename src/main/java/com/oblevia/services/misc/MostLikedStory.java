/*
 * Runs as a scheduled job that, on Sundays, fetches the week's most liked story with the user's id
 * and session as headers. It stores the raw reply and its fetched flag in SessionPrefs.
 */
package com.oblevia.services.misc;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.oblevia.app.App;
import com.oblevia.api.ApiEndpoints;
import com.oblevia.model.StoryInfo;
import com.oblevia.tasks.ResponseParser;
import com.oblevia.prefs.SessionPrefs;
import com.oblevia.util.LogUtils;

import java.io.IOException;
import java.util.Calendar;

public class MostLikedStory extends JobService {

    @Override
    public boolean onStartJob(final JobParameters job) {
        // The SessionPrefs from App both gates the fetch and receives its result.
        final SessionPrefs prefs = App.getUserSession();
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_WEEK);
        // The fetch runs only on Sundays and when nothing has been fetched or stored yet, so it
        // happens at most once until those values are reset.
        if(day == Calendar.SUNDAY && !prefs.isFetched() && prefs.getWeeklyStory()==null) {
            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .addHeader("uid", prefs.getUserId())
                    .addHeader("ID", prefs.getSession())
                    .get().url(ApiEndpoints.weeklyLikesUrl)
                    .build();

            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String text = response.body().string();
                    LogUtils.logInfo("Most liked Story", ""+text);
                    StoryInfo info = (StoryInfo) new ResponseParser().parse(text, "most_liked");
                    prefs.setFetched(info.isFetched());
                    prefs.setWeeklyStory(text);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.logInfo("Most liked Story", "erron in calling");
                }
            });
        } else {
            LogUtils.logInfo(this.getClass().getName(),"today is not sunday");
        }
        // False tells the dispatcher that no work is still running, so it does not wait for the
        // enqueued call.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        LogUtils.logInfo("stopped","Job stopped");
        // False asks the dispatcher not to retry a stopped job.
        return false;
    }
}
