package com.oblevia.services.misc;

import b.aa;
import b.ac;
import b.e;
import b.f;
import b.x;

import com.firebase.jobdispatcher.q;
import com.firebase.jobdispatcher.r;
import com.oblevia.app.App;
import com.oblevia.c.ApiEndpoints;
import com.oblevia.model.StoryInfo;
import com.oblevia.tasks.ResponseParser;
import com.oblevia.prefs.SessionPrefs;
import com.oblevia.util.LogUtils;

import java.io.IOException;
import java.util.Calendar;

/**
 * Job that fetches the weekly most-liked story once, only on Sundays.
 */
public class MostLikedStory extends r {

    @Override
    public boolean a(final q job) {
        final SessionPrefs prefs = App.getUserSession();
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday as 1. The fetch runs only when nothing has been fetched or stored
        // yet, so it happens at most once until those values are reset.
        if(day == 1 && !prefs.isFetched() && prefs.getWeeklyStory()==null) {
            x client = new x();

            aa request = new aa.a_2()
                    .b("uid", prefs.getUserId())
                    .b("ID", prefs.getSession())
                    .a().a(ApiEndpoints.WEEKLY_LIKES)
                    .b();

            // The request is asynchronous. Returning false below tells the dispatcher that no work
            // is still running, even though the callback may not have finished.
            client.a(request).a(new f() {

                @Override
                public void a(e call, ac response) {
                    String text = response.e().d();
                    LogUtils.logInfo("Most liked Story", ""+text);
                    StoryInfo info = (StoryInfo) new ResponseParser().parse(text, "most_liked");
                    // Stores the raw response text, not the parsed info, as the weekly story.
                    prefs.setFetched(info.isFetched());
                    prefs.setWeeklyStory(text);
                }

                @Override
                public void a(e call, IOException e) {
                    LogUtils.logInfo("Most liked Story", "erron in calling");
                }
            });
        } else {
            LogUtils.logInfo(this.getClass().getName(),"today is not sunday");
        }
        return false;
    }

    @Override
    public boolean b(q job) {
        LogUtils.logInfo("stopped","Job stopped");
        // Returning false means the job is not rescheduled when it is stopped.
        return false;
    }
}
