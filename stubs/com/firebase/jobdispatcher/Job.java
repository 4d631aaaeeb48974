package com.firebase.jobdispatcher;

/** Stand-in for Firebase JobDispatcher's job description. */
public final class Job implements JobParameters {

    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";

    private final Class<? extends JobService> service;
    private final String tag;
    private final boolean recurring;
    private final JobTrigger trigger;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        recurring = builder.recurring;
        trigger = builder.trigger;
    }

    @Override
    public String getTag() {
        return tag;
    }

    boolean isRecurring() {
        return recurring;
    }

    JobTrigger getTrigger() {
        return trigger;
    }

    public static final class Builder {

        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        private JobTrigger trigger = Trigger.executionWindow(0, 0);

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        /**
         * Nothing is checked here; the library's build validates the job and throws when, for
         * example, the tag or service is missing.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
