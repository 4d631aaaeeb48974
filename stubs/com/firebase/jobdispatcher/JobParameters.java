package com.firebase.jobdispatcher;

/** Stand-in for Firebase JobDispatcher's view of a job, as handed to the job service. */
public interface JobParameters {

    String getTag();
}
