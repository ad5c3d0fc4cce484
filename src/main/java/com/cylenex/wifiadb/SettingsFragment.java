/*
 * Builds the settings screen from R.xml.settings, drops entries that don't apply to the running
 * API level, and wires the store, legal and link entries. Two entries carry extra state. The Wi-Fi
 * list is edited in WifiListActivity and comes back through onActivityResult into WifiAdbPrefs,
 * after which NetworkMonitorService is restarted. The screen-off timeout needs write-settings
 * permission and is reset to -2 in onResume while that permission is missing. A shared-preference
 * listener, active only between onStart and onStop, updates notifications or the timeout summary
 * when those keys change.
 */
package com.cylenex.wifiadb;

import android.app.Activity;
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
import androidx.preference.PreferenceFragmentCompat;

import common.util.log.Logger;

public class SettingsFragment extends PreferenceFragmentCompat
	implements SharedPreferences.OnSharedPreferenceChangeListener {

	private Preference wifiListPreference;
	/**
	 * Its current entry label is appended to the timeout hint in the summary.
	 */
	private IntegerListPreference screenTimeoutPreference;
	/**
	 * Must match the code passed with the WifiListActivity intent below; only results with this
	 * code are read in onActivityResult.
	 */
	private static int wifiListRequestCode = 102;
	/**
	 * Built with this fragment, so permission requests go through the fragment and their results
	 * come back to onRequestPermissionsResult.
	 */
	private PermissionHelper permissionHelper;

	private void openMoreApps() {
		// The market: scheme needs a store app; the web address below is the fallback when none
		// handles it.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleDev"));
		try {
			startActivity(intent);
		}
		catch (android.content.ActivityNotFoundException e) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDev"));
			try {
				startActivity(intent);
			}
			catch (android.content.ActivityNotFoundException e2) { /* giveup, no browser */}
		}
	}

	private void updateSsidSummary() {
		WifiAdbPrefs prefs = WifiAdbPrefs.getInstance(getContext());
		// Example: for ["home", "office"] the summary is the hint plus "\n> home, office". With a
		// null or empty list it is only the hint.
		String[] ssids = prefs.getWifiList();
		String ssidsFull = "";
		if (ssids != null && ssids.length > 0) {
			ssidsFull =  "\n> " + TextUtils.join(", ", ssids);
		}
		wifiListPreference.setSummary(getString(R.string.hint_auto_enable_on_known_ssids) + ssidsFull);
	}

	private void updateScreenTimeoutSummary() {
		// getEntry is null when the stored value matches no entry, and then only the hint shows.
		CharSequence summary = screenTimeoutPreference.getEntry();
		String summaryString = summary == null ? "" : "\n> " + summary;
		screenTimeoutPreference.setSummary(getString(R.string.hint_screen_off_timeout) + summaryString);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Settings.System.canWrite exists from API 23, so older versions skip this block.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getContext())) {
			// no permission to write system settings, reset PREF_SCREEN_TIMEOUT to -2
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
			// Only values above -2 need the permission; a value already at -2 is left alone and
			// nothing is written.
			if (preferences.getLong("PREF_SCREEN_TIMEOUT", -2) > -2) {
				preferences.edit().putLong("PREF_SCREEN_TIMEOUT", -2).apply();
				((ListPreference) getPreferenceScreen().findPreference("PREF_SCREEN_TIMEOUT")).setValue(
					Long.toString(preferences.getLong("PREF_SCREEN_TIMEOUT", -2)));
				updateScreenTimeoutSummary();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		// Registered here and unregistered in onStop; keep the two paired so the listener is not
		// left on the shared preferences.
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Wi-Fi list is the only result this fragment handles itself; every other code goes to
		// the superclass.
		if (requestCode == wifiListRequestCode) {
			// WifiListActivity.doSave sets RESULT_OK; any other result leaves the stored list
			// unchanged.
			if (resultCode == Activity.RESULT_OK) {
				String[] wifis = data.getStringArrayExtra("com.cylenex.wifiadb.selectedWifis");
				Logger.debug("SSIDs: {}", TextUtils.join(", ", wifis));
				Context context = getContext();
				WifiAdbPrefs.getInstance(context).setWifiList(wifis);
				updateSsidSummary();
				// The service is stopped and started again only after the new list has been saved.
				NetworkMonitorService.stop(context);
				NetworkMonitorService.start(context);
			}
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results arrive here because the helper requested through this fragment.
		permissionHelper.handlePermissionResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		addPreferencesFromResource(R.xml.settings);
		// Created before the click handlers below, which use it.
		permissionHelper = new PermissionHelper(this);

		final Context context = getContext();
		final PreferenceGroup prefs = getPreferenceScreen();

		// From API 26, notification options belong to the system's per-app notification screen.
		// The three in-app toggles are dropped and PREF_NOTIFICATIONS opens that screen instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			prefs.removePreferenceRecursively("PREF_KEEP_ICON_ON_STATUS_BAR");
			prefs.removePreferenceRecursively("PREF_NOTIFY_WHEN_ACTIVE");
			prefs.removePreferenceRecursively("PREF_NOTIFY_LOW_PRIORITY");
			Preference notifications = prefs.findPreference("PREF_NOTIFICATIONS");
			notifications.setOnPreferenceClickListener(preference -> {
				Intent i = new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
				try {
					startActivity(i);
				}
				catch (ActivityNotFoundException e) {
					Logger.error("Cannot open app notification settings", e);
				}
				// Returning false leaves the click to the preference's default handling as well.
				return false;
			});
		}
		else {
			// Before API 26 the system-screen entry is removed; below API 16 the low-priority
			// toggle goes too.
			prefs.removePreferenceRecursively("PREF_NOTIFICATIONS");
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				prefs.removePreferenceRecursively("PREF_NOTIFY_LOW_PRIORITY");
			}
		}

		Preference versionPref = prefs.findPreference("PREF_VERSION");
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// app_version is a format string, and versionName fills its placeholder.
			versionPref.setSummary(String.format(getString(R.string.app_version), pInfo.versionName));
		}
		catch (PackageManager.NameNotFoundException e) {
			Logger.error("Very strange, I cannot find my own versionName", e);
		}
		Preference ratePref = prefs.findPreference("PREF_RATE");
		// Uses the same store-then-web fallback as openMoreApps, here for this app's own listing.
		ratePref.setOnPreferenceClickListener(preference -> {
			Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.example.wifiadb"));
			try {
				startActivity(intent);
			}
			catch (android.content.ActivityNotFoundException e) {
				intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=com.example.wifiadb"));
				try {
					startActivity(intent);
				}
				catch (android.content.ActivityNotFoundException e2) { /* giveup, no browser */}
			}
			return true;
		});
		Preference eulaPref = prefs.findPreference("PREF_EULA");
		// The legal and link entries open addresses from string resources; with no browser the tap
		// does nothing.
		eulaPref.setOnPreferenceClickListener(preference -> {
			String eulaUrl = getString(R.string.eula_url);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(eulaUrl));
			try {
				startActivity(intent);
			}
			catch (android.content.ActivityNotFoundException e) { /* giveup, no browser */}
			return true;
		});
		Preference privacyPref = prefs.findPreference("PREF_PRIVACY_POLICY");
		privacyPref.setOnPreferenceClickListener(preference -> {
			String privacyUrl = getString(R.string.privacy_policy_url);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl));
			try {
				startActivity(intent);
			}
			catch (android.content.ActivityNotFoundException e) { /* giveup, no browser */}
			return true;
		});
		Preference twitterPref = prefs.findPreference("PREF_TWITTER");
		twitterPref.setOnPreferenceClickListener(preference -> {
			String twitterUrl = getString(R.string.twitter_url);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl));
			try {
				startActivity(intent);
			}
			catch (android.content.ActivityNotFoundException e) { /* giveup, no browser */}
			return true;
		});
		Preference moreAppsPref = prefs.findPreference("PREF_MORE_APPS");
		moreAppsPref.setOnPreferenceClickListener(preference -> {
			openMoreApps();
			return true;
		});

		wifiListPreference = prefs.findPreference("PREF_WIFI_LIST");
		wifiListPreference.setOnPreferenceClickListener(preference -> {
			// If a permission dialog was shown, the list is not opened; the user must tap the
			// entry again after granting.
			if (permissionHelper.requestLocationPermissionIfNeeded()) {
				return true;
			}

			Intent intent = new Intent(getActivity(), WifiListActivity.class);
			// The saved list is passed in so WifiListActivity preselects it, and the same extra
			// key carries the chosen names back.
			intent.putExtra("com.cylenex.wifiadb.selectedWifis",
				WifiAdbPrefs.getInstance(context).getWifiList());
			startActivityForResult(intent, wifiListRequestCode);
			return true;
		});
		// Both summaries are filled once here and refreshed later by onActivityResult and the
		// preference listener.
		updateSsidSummary();

		screenTimeoutPreference = prefs.findPreference("PREF_SCREEN_TIMEOUT");
		updateScreenTimeoutSummary();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		if (key.equals("PREF_KEEP_ICON_ON_STATUS_BAR") ||
			key.equals("PREF_NOTIFY_WHEN_ACTIVE") ||
			key.equals("PREF_NOTIFY_LOW_PRIORITY") ) {
			// A change to any of the three notification toggles redraws the notifications right
			// away.
			WifiAdbController.getInstance(getContext()).updateNotifications();
		}
		else if (key.equals("PREF_SCREEN_TIMEOUT")) {
			// Choosing a timeout above -2 without permission opens the system write-settings
			// screen instead of updating the summary; onResume puts the value back if the user
			// returns without granting it.
			if (preferences.getLong("PREF_SCREEN_TIMEOUT", -2) > -2 &&
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				!Settings.System.canWrite(getContext())) {
				// permission not granted yet
				Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
				// The "package:" URI opens the write-settings page for this app only.
				intent.setData(Uri.parse("package:" + getContext().getPackageName()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			else {
				// The value is either -2 or permission is already held, so only the summary needs
				// updating.
				updateScreenTimeoutSummary();
			}
		}
	}
}
