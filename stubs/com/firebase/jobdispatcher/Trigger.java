package com.firebase.jobdispatcher;

/** Stand-in for Firebase JobDispatcher's trigger factory. */
public final class Trigger {

    public static JobTrigger executionWindow(int windowStart, int windowEnd) {
        // No range checks; JobDispatcher rejects a negative start or an end before it.
        return new JobTrigger(windowStart, windowEnd);
    }
}
