/*
 * Stand-in for android-job's JobRequest and its Builder, which are not on Maven Central.
 */
package com.evernote.android.job;

public final class JobRequest {
    final String tag;
    final boolean updateCurrent;
    final long intervalMs;
    final long flexMs;
    final boolean requiresCharging;

    private JobRequest(Builder builder) {
        tag = builder.tag;
        updateCurrent = builder.updateCurrent;
        intervalMs = builder.intervalMs;
        flexMs = builder.flexMs;
        requiresCharging = builder.requiresCharging;
    }

    /** Schedules the request; returns its job id. */
    public int schedule() {
        return JobManager.instance().schedule(this);
    }

    public static final class Builder {
        private final String tag;
        private boolean updateCurrent;
        private long intervalMs;
        private long flexMs;
        private boolean requiresCharging;

        public Builder(String tag) {
            this.tag = tag;
        }

        /** Replaces a pending job with the same tag. */
        public Builder setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return this;
        }

        /** Runs the job periodically. */
        public Builder setPeriodic(long intervalMs, long flexMs) {
            this.intervalMs = intervalMs;
            this.flexMs = flexMs;
            return this;
        }

        /** Runs the job only while charging. */
        public Builder setRequiresCharging(boolean requiresCharging) {
            this.requiresCharging = requiresCharging;
            return this;
        }

        public JobRequest build() {
            return new JobRequest(this);
        }
    }
}
