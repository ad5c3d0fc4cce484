/*
 * Stand-in for android-job's Job (b), which is not on Maven Central: a job's work, run by
 * PlatformJobService with its parameters (b.b) and ending with a result (b.c).
 */
package com.evernote.android.job;

public abstract class b extends JobParts {

    /** A run's result. */
    public enum c {
        SUCCESS
    }

    /** Runs the job. */
    protected abstract c a(b params);
}
