package com.cylenex.wifiadb;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.g;

import common.util.log.Logger;

public class SettingsFragment extends g
	implements SharedPreferences.OnSharedPreferenceChangeListener {

	private Preference wifiListPreference;
	private IntegerListPreference screenTimeoutPreference;
	/**
	 * Must match the code passed with the WifiListActivity intent below; only results with this
	 * code are read in a(int, int, Intent).
	 */
	private static int wifiListRequestCode = 102;
	private PermissionHelper permissionHelper;

	private void openMoreApps() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleDev"));
		try {
			a(intent);
		}
		catch (android.content.ActivityNotFoundException e) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDev"));
			try {
				a(intent);
			}
			catch (android.content.ActivityNotFoundException e2) { /* giveup, no browser */}
		}
	}

	/**
	 * The summary is the hint text plus, when any SSIDs are stored, a new line with them
	 * comma-joined, e.g. "\n> Home, Office". A null or empty list shows the hint alone.
	 */
	private void updateSsidSummary() {
		WifiAdbPrefs prefs = WifiAdbPrefs.getInstance(m());
		String[] ssids = prefs.getWifiList();
		String ssidsFull = "";
		if (ssids != null && ssids.length > 0) {
			ssidsFull =  "\n> " + TextUtils.join(", ", ssids);
		}
		wifiListPreference.a(a(R.string.hint_auto_enable_on_known_ssids) + ssidsFull);
	}

	/**
	 * Appends the list's current entry text on a new line; with no entry text only the hint is
	 * shown.
	 */
	private void updateScreenTimeoutSummary() {
		CharSequence summary = screenTimeoutPreference.P();
		String summaryString = summary == null ? "" : "\n> " + summary;
		screenTimeoutPreference.a(a(R.string.hint_screen_off_timeout) + summaryString);
	}

	@Override
	public void T() {
		super.T();

		// Without write-settings permission on API 23+, a stored timeout above -2 is put back to
		// -2 and the list value and summary are synced, so the shown choice matches what is
		// stored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(m())) {
			// no permission to write system settings, reset PREF_SCREEN_TIMEOUT to -2
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(m());
			if (preferences.getLong("PREF_SCREEN_TIMEOUT", -2) > -2) {
				preferences.edit().putLong("PREF_SCREEN_TIMEOUT", -2).apply();
				((ListPreference) n0().c("PREF_SCREEN_TIMEOUT")).e(
					Long.toString(preferences.getLong("PREF_SCREEN_TIMEOUT", -2)));
				updateScreenTimeoutSummary();
			}
		}
	}

	@Override
	public void U() {
		super.U();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m());
		// Registered here and unregistered in V; keep the two paired so the listener is not left
		// on the shared preferences.
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void V() {
		super.V();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m());
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void a(int requestCode, int resultCode, Intent data) {
		if (requestCode == wifiListRequestCode) {
			// -1 is Activity.RESULT_OK, which WifiListActivity.doSave sets; any other result
			// leaves the stored list unchanged.
			if (resultCode == -1) {
				String[] wifis = data.getStringArrayExtra("com.cylenex.wifiadb.selectedWifis");
				Logger.debug("SSIDs: {}", TextUtils.join(", ", wifis));
				Context context = m();
				WifiAdbPrefs.getInstance(context).setWifiList(wifis);
				updateSsidSummary();
				// Runs after setWifiList, so both calls see the new list.
				NetworkMonitorService.b(context);
				NetworkMonitorService.start(context);
			}
		}
		else {
			super.a(requestCode, resultCode, data);
		}
	}

	@Override
	public void a(int requestCode, String[] permissions, int[] grantResults) {
		permissionHelper.handlePermissionResult(requestCode, permissions, grantResults);
	}

	@Override
	public void a(Bundle bundle, String s) {
		e(R.xml.settings);
		permissionHelper = new PermissionHelper(this);

		final Context context = m();
		final PreferenceGroup prefs = n0();

		// On API 26+ the in-app notification switches are removed in favour of a link to the
		// system notification settings; below that the link is removed, and below API 16 the
		// low-priority switch too.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			prefs.d("PREF_KEEP_ICON_ON_STATUS_BAR");
			prefs.d("PREF_NOTIFY_WHEN_ACTIVE");
			prefs.d("PREF_NOTIFY_LOW_PRIORITY");
			Preference notifications = prefs.c("PREF_NOTIFICATIONS");
			notifications.a((Preference.e) preference -> {
				Intent i = new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra(Settings.EXTRA_APP_PACKAGE, m().getPackageName());
				try {
					a(i);
				}
				catch (ActivityNotFoundException e) {
					Logger.error("Cannot open app notification settings", e);
				}
				return false;
			});
		}
		else {
			prefs.d("PREF_NOTIFICATIONS");
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				prefs.d("PREF_NOTIFY_LOW_PRIORITY");
			}
		}

		Preference versionPref = prefs.c("PREF_VERSION");
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionPref.a(String.format(a(R.string.app_version), pInfo.versionName));
		}
		catch (PackageManager.NameNotFoundException e) {
			Logger.error("Very strange, I cannot find my own versionName", e);
		}
		Preference ratePref = prefs.c("PREF_RATE");
		ratePref.a((Preference.e) preference -> {
			Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.example.wifiadb"));
			// The market URI is tried first, then the https store page; if neither has a handler
			// the click does nothing.
			try {
				a(intent);
			}
			catch (android.content.ActivityNotFoundException e) {
				intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=com.example.wifiadb"));
				try {
					a(intent);
				}
				catch (android.content.ActivityNotFoundException e2) { /* giveup, no browser */}
			}
			return true;
		});
		Preference eulaPref = prefs.c("PREF_EULA");
		eulaPref.a((Preference.e) preference -> {
			String eulaUrl = a(R.string.eula_url);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(eulaUrl));
			try {
				a(intent);
			}
			catch (android.content.ActivityNotFoundException e) { /* giveup, no browser */}
			return true;
		});
		Preference privacyPref = prefs.c("PREF_PRIVACY_POLICY");
		privacyPref.a((Preference.e) preference -> {
			String privacyUrl = a(R.string.privacy_policy_url);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl));
			try {
				a(intent);
			}
			catch (android.content.ActivityNotFoundException e) { /* giveup, no browser */}
			return true;
		});
		Preference twitterPref = prefs.c("PREF_TWITTER");
		twitterPref.a((Preference.e) preference -> {
			String twitterUrl = a(R.string.twitter_url);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl));
			try {
				a(intent);
			}
			catch (android.content.ActivityNotFoundException e) { /* giveup, no browser */}
			return true;
		});
		Preference moreAppsPref = prefs.c("PREF_MORE_APPS");
		moreAppsPref.a((Preference.e) preference -> {
			openMoreApps();
			return true;
		});

		wifiListPreference = prefs.c("PREF_WIFI_LIST");
		wifiListPreference.a((Preference.e) preference -> {
			// When a permission prompt was shown the picker is not opened; the user has to tap
			// again after granting.
			if (permissionHelper.requestLocationPermissionIfNeeded()) {
				return true;
			}

			Intent intent = new Intent(f(), WifiListActivity.class);
			// The current list is passed in so the picker starts with those SSIDs selected.
			intent.putExtra("com.cylenex.wifiadb.selectedWifis",
				WifiAdbPrefs.getInstance(context).getWifiList());
			a(intent, wifiListRequestCode);
			return true;
		});
		updateSsidSummary();

		screenTimeoutPreference = (IntegerListPreference)prefs.c("PREF_SCREEN_TIMEOUT");
		updateScreenTimeoutSummary();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		if (key.equals("PREF_KEEP_ICON_ON_STATUS_BAR") ||
			key.equals("PREF_NOTIFY_WHEN_ACTIVE") ||
			key.equals("PREF_NOTIFY_LOW_PRIORITY") ) {
			WifiAdbController.getInstance(m()).updateNotifications();
		}
		else if (key.equals("PREF_SCREEN_TIMEOUT")) {
			// Choosing a timeout above -2 without permission opens the system write-settings
			// screen instead of updating the summary; T puts the value back if the user returns
			// without granting it.
			if (preferences.getLong("PREF_SCREEN_TIMEOUT", -2) > -2 &&
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				!Settings.System.canWrite(m())) {
				// permission not granted yet
				Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
				intent.setData(Uri.parse("package:" + m().getPackageName()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				a(intent);
			}
			else {
				updateScreenTimeoutSummary();
			}
		}
	}
}
