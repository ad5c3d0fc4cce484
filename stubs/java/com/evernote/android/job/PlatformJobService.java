/*
 * Part of the stand-in for android-job, which is not on Maven Central: the JobService the platform
 * JobScheduler starts; it runs the job that the creators make for the request's tag.
 */
package com.evernote.android.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

public class PlatformJobService extends JobService {
    static final String EXTRA_TAG = "tag";

    @Override
    public boolean onStartJob(JobParameters params) {
        String tag = params.getExtras().getString(EXTRA_TAG);
        Job job = JobManager.create(this).createJob(tag);
        if (job == null) {
            Log.w("JobManager", "No job for tag " + tag);
        } else {
            Log.i("JobManager", "Job " + tag + ": " + job.onRunJob(new Job.Params()));
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
