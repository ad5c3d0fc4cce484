/*
 * Stand-in for android-job's JobManager (h), which is not on Maven Central: keeps the job creators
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

public final class h {
    private static h instance;

    private final Context context;
    private final List<e> creators = new CopyOnWriteArrayList<>();

    private h(Context context) {
        this.context = context;
    }

    /** Creates the manager once and returns it. */
    public static synchronized h a(Context context) {
        if (instance == null) instance = new h(context.getApplicationContext());
        return instance;
    }

    static synchronized h get() {
        if (instance == null) throw new IllegalStateException("JobManager is not created");
        return instance;
    }

    /** Adds a job creator. */
    public void a(e creator) {
        creators.add(creator);
    }

    /** The job the creators make for this tag, or null. */
    b createJob(String tag) {
        for (e creator : creators) {
            b job = creator.a(tag);
            if (job != null) return job;
        }
        return null;
    }

    int schedule(l request) {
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
