/*
 * Stand-in for android-job's JobCreator (e), which is not on Maven Central: makes the job for a
 * tag, or null.
 */
package com.evernote.android.job;

public interface e {
    b a(String tag);
}
