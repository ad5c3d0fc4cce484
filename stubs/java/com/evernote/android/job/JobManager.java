/*
 * Stand-in for android-job's JobManager, which is not on Maven Central: keeps the job creators
 * and schedules requests with the platform JobScheduler, one job id per tag.
 */
package com.evernote.android.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class JobManager {
    private static JobManager instance;

    private final Context context;
    private final List<JobCreator> creators = new CopyOnWriteArrayList<>();

    private JobManager(Context context) {
        this.context = context;
    }

    /** Creates the manager once and returns it. */
    public static synchronized JobManager create(Context context) {
        if (instance == null) instance = new JobManager(context.getApplicationContext());
        return instance;
    }

    static synchronized JobManager instance() {
        if (instance == null) throw new IllegalStateException("JobManager is not created");
        return instance;
    }

    public void addJobCreator(JobCreator creator) {
        creators.add(creator);
    }

    /** The job the creators make for this tag, or null. */
    Job createJob(String tag) {
        for (JobCreator creator : creators) {
            Job job = creator.create(tag);
            if (job != null) return job;
        }
        return null;
    }

    int schedule(JobRequest request) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        int jobId = request.tag.hashCode();
        if (!request.updateCurrent && scheduler.getPendingJob(jobId) != null) return jobId;

        PersistableBundle extras = new PersistableBundle();
        extras.putString(PlatformJobService.EXTRA_TAG, request.tag);
        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(context, PlatformJobService.class))
                .setRequiresCharging(request.requiresCharging)
                .setExtras(extras);
        if (request.intervalMs > 0) builder.setPeriodic(request.intervalMs, request.flexMs);
        scheduler.schedule(builder.build());
        return jobId;
    }
}
