package com.firebase.jobdispatcher;

/** Stand-in for Firebase JobDispatcher's scheduling back end. */
public interface Driver {

    int schedule(Job job);

    int cancel(String tag);
}
