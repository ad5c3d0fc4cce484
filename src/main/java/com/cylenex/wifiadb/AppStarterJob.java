/*
 * Schedules a periodic background job through the android-job library, but only on API 24 or later
 * and only for the one device maker named in the check. Each run just logs and reports success.
 * The creator is registered before the request is built so the manager can turn the "ASJ" tag back
 * into this job.
 */
package com.cylenex.wifiadb;

import android.content.Context;
import android.os.Build;

import common.util.log.Logger;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

public class AppStarterJob extends Job {

	static void schedule(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N ||
			!"oneplus".equalsIgnoreCase(Build.MANUFACTURER)) {
			// AppStarterJob is scheduled only on OnePlus devices with Android API >= 24
			return;
		}

		// schedule app starter job for OnePlus devices with API >= 24
		JobManager.create(context).addJobCreator(new AppStarterJobCreator());
		// With setUpdateCurrent(true), a later call replaces the pending "ASJ" request instead of
		// adding one. 15 * 60 * 1000 ms is a 15-minute period with a 5-minute flex window.
		new JobRequest.Builder("ASJ")
			.setUpdateCurrent(true)
			.setPeriodic(15 * 60 * 1000L, 5 * 60 * 1000L)
			.setRequiresCharging(false)
			.build()
			.schedule();
	}

	@Override
	protected Result onRunJob(Params params) {
		Logger.debug("AppStarterJob.onRunJob");
		return Result.SUCCESS;
	}

	private static class AppStarterJobCreator implements JobCreator {
		@Override
		public Job create(String tag) {
			// Only "ASJ" maps to this job; any other tag gets null.
			switch (tag) {
				case "ASJ":
					return new AppStarterJob();
				default:
					return null;
			}
		}
	}
}
