/*
 * Stand-in for android-job's Job, which is not on Maven Central: a job's work, run by
 * PlatformJobService with its parameters and ending with a result.
 */
package com.evernote.android.job;

public abstract class Job {

    /** A run's parameters; this app's job reads none of them. */
    public static final class Params {
    }

    /** A run's result. */
    public enum Result {
        SUCCESS
    }

    protected abstract Result onRunJob(Params params);
}
