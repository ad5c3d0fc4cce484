package com.cylenex.wifiadb;

import android.content.Context;
import android.os.Build;

import common.util.log.Logger;

import com.evernote.android.job.e;
import com.evernote.android.job.h;
import com.evernote.android.job.l;

public class AppStarterJob extends com.evernote.android.job.b {

	/**
	 * Does nothing below API 24 or when the manufacturer string does not match; otherwise
	 * registers the creator before scheduling.
	 */
	static void schedule(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N ||
			!"oneplus".equalsIgnoreCase(Build.MANUFACTURER)) {
			// AppStarterJob is scheduled only on OnePlus devices with Android API >= 24
			return;
		}

		// schedule app starter job for OnePlus devices with API >= 24
		h.a(context).a(new AppStarterJobCreator());
		// Period is 15 minutes (900000 ms) with a 5 minute (300000 ms) flex.
		new l.d("ASJ")
			.b(true)
			.b(15 * 60 * 1000L, 5 * 60 * 1000L)
			.a(false)
			.a()
			.A();
	}

	@Override
	protected com.evernote.android.job.b.c a(com.evernote.android.job.b.b params) {
		Logger.debug("AppStarterJob.onRunJob");
		return com.evernote.android.job.b.c.SUCCESS;
	}

	private static class AppStarterJobCreator implements e {
		@Override
		public com.evernote.android.job.b a(String tag) {
			// Only "ASJ" maps to a job; any other tag yields null.
			switch (tag) {
				case "ASJ":
					return new AppStarterJob();
				default:
					return null;
			}
		}
	}
}
