/*
 * Stand-in for android-job's JobRequest (l) and its Builder (l.d), which are not on Maven Central.
 */
package com.evernote.android.job;

public final class l {
    final String tag;
    final boolean updateCurrent;
    final long intervalMs;
    final long flexMs;
    final boolean requiresCharging;

    private l(d builder) {
        tag = builder.tag;
        updateCurrent = builder.updateCurrent;
        intervalMs = builder.intervalMs;
        flexMs = builder.flexMs;
        requiresCharging = builder.requiresCharging;
    }

    /** Schedules the request; returns its job id. */
    public int A() {
        return h.get().schedule(this);
    }

    public static final class d {
        private final String tag;
        private boolean updateCurrent;
        private long intervalMs;
        private long flexMs;
        private boolean requiresCharging;

        public d(String tag) {
            this.tag = tag;
        }

        /** Replaces a pending job with the same tag. */
        public d b(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return this;
        }

        /** Runs the job periodically. */
        public d b(long intervalMs, long flexMs) {
            this.intervalMs = intervalMs;
            this.flexMs = flexMs;
            return this;
        }

        /** Runs the job only while charging. */
        public d a(boolean requiresCharging) {
            this.requiresCharging = requiresCharging;
            return this;
        }

        /** Builds the request. */
        public l a() {
            return new l(this);
        }
    }
}
