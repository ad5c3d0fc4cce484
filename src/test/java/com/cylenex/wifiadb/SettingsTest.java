/*
 * Robolectric tests for the settings screen and the Wi-Fi list picker. open() builds a
 * SettingsActivity through its whole lifecycle, keeps it in the activity field and returns its
 * SettingsFragment. click() reads from that field, so open() must run before any click(). Intents
 * and services started by the code under test are popped one at a time from the shadows, in the
 * order they were started. writeSettings() sets the WRITE_SETTINGS app-op so the screen-timeout
 * test can run both with and without that permission. ssids() reads the Wi-Fi list in its shown
 * order.
 */
package com.cylenex.wifiadb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.preference.Preference;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTestBase {
    private SettingsActivity activity;

    private SettingsFragment open() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.settingsFragment);
    }

    /** Clicks a preference; returns the intent it started, or null. */
    private Intent click(SettingsFragment fragment, String key) {
        // findPreference gives null for an unknown key, so a wrong key fails here with a
        // NullPointerException. The listener is called directly, not through a view, so only its
        // own behaviour is exercised.
        Preference preference = fragment.getPreferenceScreen().findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        // getNextStartedActivity removes the intent it returns, so each click sees only what it
        // started. It gives null when nothing was started, as with the Wi-Fi list before location
        // is granted.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void writeSettings(int mode) {
        // The mode is set for this app's own uid and package. The tests pass MODE_ERRORED to
        // withhold the permission and MODE_ALLOWED to grant it.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), mode);
    }

    private void assertView(String uri, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    @Test
    public void screenHoldsItsEntriesAndLinks() {
        SettingsFragment fragment = open();
        // The key doubles as the failure message, so a failing assertion names the preference that
        // is not a switch.
        for (String key : new String[] {"PREF_AUTO_ENABLE_ON_ETHERNET_PLUG", "PREF_OFF_IF_NOT_ON_LOCAL_NETWORK", "PREF_USE_WIFI_LOCK"}) {
            assertTrue(key, fragment.getPreferenceScreen().findPreference(key) instanceof android.preference.SwitchPreference);
        }
        // These three keys must not be on the screen at all.
        assertNull(fragment.getPreferenceScreen().findPreference("PREF_KEEP_ICON_ON_STATUS_BAR"));
        assertNull(fragment.getPreferenceScreen().findPreference("PREF_NOTIFY_WHEN_ACTIVE"));
        assertNull(fragment.getPreferenceScreen().findPreference("PREF_NOTIFY_LOW_PRIORITY"));
        Intent notifications = click(fragment, "PREF_NOTIFICATIONS");
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", notifications.getAction());
        assertEquals(app.getPackageName(), notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertEquals("Version 1.0", fragment.getPreferenceScreen().findPreference("PREF_VERSION").getSummary());

        assertView("market://details?id=com.example.wifiadb", click(fragment, "PREF_RATE"));
        assertView(app.getString(R.string.eula_url), click(fragment, "PREF_EULA"));
        assertView(app.getString(R.string.privacy_policy_url), click(fragment, "PREF_PRIVACY_POLICY"));
        assertView(app.getString(R.string.twitter_url), click(fragment, "PREF_TWITTER"));
        assertView("market://search?q=pub:ExampleDev", click(fragment, "PREF_MORE_APPS"));

        // without a market app the store's web page opens
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.wifiadb"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        assertView(web.getDataString(), click(fragment, "PREF_RATE"));
    }

    @Test
    public void screenTimeoutIsStoredAsLongAndNeedsWriteSettings() {
        SettingsFragment fragment = open();
        IntegerListPreference timeout = (IntegerListPreference) fragment.getPreferenceScreen().findPreference("PREF_SCREEN_TIMEOUT");
        // The permission is withheld before the value changes, so the change below both stores the
        // value and launches the permission screen.
        writeSettings(AppOpsManager.MODE_ERRORED);
        timeout.setValue("600000");
        // The string entry "600000" must be stored as the long 600000L, not as a string.
        assertEquals(600000L, prefs().getLong("PREF_SCREEN_TIMEOUT", 0));
        Intent write = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, write.getAction());
        assertEquals("package:" + app.getPackageName(), write.getDataString());

        // A new activity built while the permission is still withheld models coming back from the
        // system screen; the stored timeout is then expected to be -2.
        Robolectric.buildActivity(SettingsActivity.class).setup(); // back without the permission
        assertEquals(-2L, prefs().getLong("PREF_SCREEN_TIMEOUT", 0));

        writeSettings(AppOpsManager.MODE_ALLOWED);
        fragment = open();
        timeout = (IntegerListPreference) fragment.getPreferenceScreen().findPreference("PREF_SCREEN_TIMEOUT");
        // With the permission granted, no activity may start, and -1 must show as "Never" after
        // the hint on a new line.
        timeout.setValue("-1");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.hint_screen_off_timeout) + "\n> Never", timeout.getSummary().toString());
    }

    @Test
    public void notificationSwitchUpdatesTheStatusNotification() throws Exception {
        // The service is only created, not started, before the port and preference change.
        // Notification id 1 is then expected to keep the active title even with
        // PREF_NOTIFY_WHEN_ACTIVE off.
        Robolectric.buildService(NetworkMonitorService.class).create();
        open();
        setPort("5555");
        prefs().edit().putBoolean("PREF_NOTIFY_WHEN_ACTIVE", false).commit();
        assertEquals(app.getString(R.string.message_wifiadb_active),
                shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1)).getContentTitle());
    }

    @Test
    public void ssidEntryAsksForLocationThenOpensThePickerAndStoresItsResult() {
        WifiAdbPrefs.getInstance(app).setWifiList(new String[] {"Home"});
        SettingsFragment fragment = open();
        // Without location permission the click starts nothing and shows the explanation dialog
        // instead.
        assertNull(click(fragment, "PREF_WIFI_LIST"));
        assertEquals(app.getString(R.string.message_location_permission_explanation),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Once fine location is granted, the same click opens the picker with the stored list
        // ("Home") as its extra.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent picker = click(fragment, "PREF_WIFI_LIST");
        assertComponent(WifiListActivity.class, picker);
        assertArrayEquals(new String[] {"Home"}, picker.getStringArrayExtra("com.cylenex.wifiadb.selectedWifis"));

        // Clearing started services first means the service assertions below see only what the
        // result handling did.
        shadowOf(app).clearStartedServices();
        // The result is delivered straight to the fragment with request code 102 and the SSIDs "A"
        // and "B".
        fragment.onActivityResult(102, Activity.RESULT_OK, new Intent().putExtra("com.cylenex.wifiadb.selectedWifis", new String[] {"A", "B"}));
        assertArrayEquals(new String[] {"A", "B"}, WifiAdbPrefs.getInstance(app).getWifiList());
        // The summary joins the stored SSIDs with ", " after the hint and "> ", giving "A, B".
        assertEquals(app.getString(R.string.hint_auto_enable_on_known_ssids) + "\n> A, B", fragment.getPreferenceScreen().findPreference("PREF_WIFI_LIST").getSummary());
        // Storing a list swaps the plain monitor service for the one with Wi-Fi name access: it
        // stops the first, then starts the second.
        assertComponent(NetworkMonitorService.class, shadowOf(app).getNextStoppedService());
        assertComponent(NetworkMonitorServiceWithWifiNameAccess.class, shadowOf(app).getNextStartedService());
    }

    @Test
    public void wifiListMergesSortsTogglesAddsAndSaves() throws Exception {
        connect(ConnectivityManager.TYPE_WIFI, "Conn", "10.0.0.7");
        WifiManager wifiManager = app.getSystemService(WifiManager.class);
        WifiConfiguration configured = new WifiConfiguration();
        configured.SSID = "\"Conf\"";
        wifiManager.addNetwork(configured);
        Intent intent = new Intent(app, WifiListActivity.class).putExtra("com.cylenex.wifiadb.selectedWifis", new String[] {"Saved", "Conn"});
        ActivityController<WifiListActivity> controller = Robolectric.buildActivity(WifiListActivity.class, intent).setup();
        WifiListActivity list = controller.get();
        ListView view = list.findViewById(R.id.wifiList);
        // The connected network "Conn" leads even though "Conf" sorts before it. The selected
        // "Saved" follows, then the configured "Conf" with its quotes removed. Only row 0, the
        // connected one, is bold.
        assertEquals(List.of("Conn", "Saved", "Conf"), ssids(view));
        assertEquals(Typeface.DEFAULT_BOLD, ((TextView) view.getAdapter().getView(0, null, view).findViewById(R.id.ssid)).getTypeface());

        List<ScanResult> scan = new ArrayList<>();
        for (String ssid : new String[] {"Near", "\"Conf\"", "", "\""}) {
            scan.add(new ScanResult());
            scan.get(scan.size() - 1).SSID = ssid;
        }
        shadowOf(wifiManager).setScanResults(scan);
        list.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
        // Unselected entries sort by character: '"' (0x22) comes before 'N', which comes before
        // 'S'.
        assertEquals(List.of("Conn", "Saved", "Conf", "\"", "Near"), ssids(view));
        assertEquals(View.GONE, list.findViewById(R.id.scanningProgress).getVisibility());

        // Clicking row 1 deselects "Saved", which moves it into the unselected, sorted tail.
        shadowOf(view).performItemClick(1); // Saved off
        // A blank input adds nothing. "Conf" already exists, so it is selected rather than added
        // twice. "New" is added and selected.
        for (String input : new String[] {" ", "Conf", "New"}) {
            list.doAddSSID(null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.inputText)).setText(input);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertEquals(List.of("Conn", "Conf", "New", "\"", "Near", "Saved"), ssids(view));
        list.doSave(null);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Only selected SSIDs are returned, in list order: Conn first, then Conf and New sorted.
        assertEquals(List.of("Conn", "Conf", "New"), List.of(shadowOf(list).getResultIntent().getStringArrayExtra("com.cylenex.wifiadb.selectedWifis")));

        WifiListActivity cancelled = Robolectric.buildActivity(WifiListActivity.class, intent).setup().get();
        // Up navigation must finish the activity with RESULT_CANCELED and no result intent.
        assertTrue(cancelled.onSupportNavigateUp() && cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertNull(shadowOf(cancelled).getResultIntent());
    }

    private static List<String> ssids(ListView view) {
        List<String> ssids = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            ssids.add(((WifiListActivity.WifiEntry) view.getAdapter().getItem(i)).ssid);
        }
        return ssids;
    }
}
