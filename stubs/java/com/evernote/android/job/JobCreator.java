/*
 * Stand-in for android-job's JobCreator, which is not on Maven Central: makes the job for a tag, or
 * null.
 */
package com.evernote.android.job;

public interface JobCreator {
    Job create(String tag);
}
