package com.firebase.jobdispatcher;

/** Stand-in for Firebase JobDispatcher's trigger: a window, in seconds from scheduling. */
public class JobTrigger {

    final int windowStart;
    final int windowEnd;

    JobTrigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }
}
