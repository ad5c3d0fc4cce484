/*
 * Part of the stand-in for android-job, which is not on Maven Central: the job's parameters,
 * which the job class b inherits as its member b.b.
 */
package com.evernote.android.job;

public abstract class JobParts {

    /** A run's parameters. */
    public static final class b {
        private final String tag;

        b(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }
}
