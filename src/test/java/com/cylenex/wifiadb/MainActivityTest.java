package com.cylenex.wifiadb;

import static org.junit.Assert.*;
import static android.provider.Settings.System.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends AppTestBase {
    /**
     * What the screen shows as the connect command once ADB listens on 5555 at the connected
     * address.
     */
    private static final String ADDRESS = "adb connect 10.0.0.7:5555";

    @Before
    public void connectWifi() throws Exception {
        connect(ConnectivityManager.TYPE_WIFI, "\"Home\"", "10.0.0.7");
    }

    /**
     * withMonitor runs the services queued at app start before the activity is built; false leaves
     * them queued so a test can see which one the activation sheet starts. The agreement sheet is
     * then accepted so the main screen is usable.
     */
    private MainActivity start(boolean withMonitor) {
        if (withMonitor) runStartedServices();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(R.id.agreeButton);
        return activity;
    }

    /** Clicks the view with this id in the open sheet that has it; returns the sheet. */
    private static Dialog click(int id) {
        // Searches every open dialog for the id, so callers need not know which sheet is on top;
        // fails the test when none has it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                dialog.findViewById(id).performClick();
                return dialog;
            }
        }
        throw new AssertionError("no open sheet with " + id);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void switchAndIconTurnWifiAdbOnAndOff() throws Exception {
        MainActivity activity = start(true);
        CompoundButton onOff = activity.findViewById(R.id.onOffSwitch);
        ImageButton icon = activity.findViewById(R.id.bigIcon);

        // Each click toggles: on writes port 5555 and shows the colored icon and the address; off
        // writes -1, shows the gray icon and blanks the address.
        onOff.performClick();
        assertEquals("5555", port());
        assertTrue(onOff.isChecked());
        assertEquals(R.drawable.big_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(text(activity, R.id.ipAndPort).endsWith("\n" + ADDRESS));

        onOff.performClick();
        assertEquals("-1", port());
        assertFalse(onOff.isChecked());
        assertEquals(R.drawable.big_icon_gray, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(" \n ", text(activity, R.id.ipAndPort));

        // The big icon toggles the same way as the switch and keeps the switch in step.
        icon.performClick();
        assertEquals("5555", port());
        assertTrue(onOff.isChecked());
        icon.performClick();
        assertEquals("-1", port());
        assertFalse(onOff.isChecked());
    }

    @Test
    public void refusedRootPutsTheSwitchBackAndSaysSo() throws Exception {
        MainActivity activity = start(true);
        // Root is refused after the screen is up, so only the switch click meets the refusal.
        denyRoot(true);
        CompoundButton onOff = activity.findViewById(R.id.onOffSwitch);

        onOff.performClick();
        assertFalse(onOff.isChecked());
        assertEquals(activity.getString(R.string.message_root_required), text(activity, R.id.userMessage));
        // Empty because the port was never written, not "-1".
        assertEquals("", port());
    }

    @Test
    public void screenTimeoutAndWifiLockRules() throws Exception {
        WifiAdbController controller = WifiAdbController.getInstance(app);
        ContentResolver resolver = app.getContentResolver();
        // System timeout 30 s, app timeout 10 min, Wi-Fi lock on.
        putInt(resolver, SCREEN_OFF_TIMEOUT, 30000);
        prefs().edit().putLong("PREF_SCREEN_TIMEOUT", 600000).putBoolean("PREF_USE_WIFI_LOCK", true).commit();

        controller.setWifiAdbEnabled(true);
        // Turning on applies the app's timeout and saves the system's earlier 30000, so turning
        // off can restore it.
        assertEquals(600000, getInt(resolver, SCREEN_OFF_TIMEOUT));
        assertEquals(30000, WifiAdbPrefs.getInstance(app).getScreenOffTimeout());
        WifiManager.WifiLock lock = ReflectionHelpers.getField(controller, "wifiLock");
        assertTrue(lock.isHeld());

        controller.setWifiAdbEnabled(false);
        assertEquals(30000, getInt(resolver, SCREEN_OFF_TIMEOUT));
        assertFalse(lock.isHeld());
        // Turning off releases the lock and drops the reference, so a new lock is made on the next
        // turn-on.
        assertNull(ReflectionHelpers.getField(controller, "wifiLock"));

        // the port was reset elsewhere: turning on again keeps the lock that is still held
        controller.setWifiAdbEnabled(true);
        lock = ReflectionHelpers.getField(controller, "wifiLock");
        setPort("-1");
        // A second turn-on while ADB reads as off reuses the held lock instead of replacing it.
        controller.setWifiAdbEnabled(true);
        assertSame(lock, ReflectionHelpers.getField(controller, "wifiLock"));
        controller.setWifiAdbEnabled(false);

        // -2 leaves the setting alone; the lock is released on turn-off though its switch is off
        prefs().edit().putLong("PREF_SCREEN_TIMEOUT", -2).putBoolean("PREF_USE_WIFI_LOCK", false).commit();
        putInt(resolver, SCREEN_OFF_TIMEOUT, 45000);
        controller.setWifiAdbEnabled(true);
        // With the lock switch off no lock is taken, and -2 leaves 45000 untouched in both
        // directions.
        assertNull(ReflectionHelpers.getField(controller, "wifiLock"));
        assertEquals(45000, getInt(resolver, SCREEN_OFF_TIMEOUT));
        controller.setWifiAdbEnabled(false);
        assertEquals(45000, getInt(resolver, SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void eulaAgreeStoresTheFlagAndCancelAsksAgain() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // Cancel on the agreement sheet finishes the activity without storing acceptance.
        click(R.id.cancel);
        assertTrue(first.get().isFinishing());
        assertFalse(prefs().getBoolean("EULA_Accepted", false));
        // The first activity is torn down before a second one shows the sheet again.
        first.pause().stop().destroy();

        Robolectric.buildActivity(MainActivity.class).setup();
        // Agreeing closes the sheet and stores EULA_Accepted.
        assertFalse(click(R.id.agreeButton).isShowing());
        assertTrue(prefs().getBoolean("EULA_Accepted", false));
    }

    @Test
    public void activationSheetAsksForLocationThenStartsTheMonitor() {
        // A listed SSID means the monitor must read Wi-Fi names, so the activation sheet first
        // asks for location access.
        WifiAdbPrefs.getInstance(app).setWifiList(new String[] {"Home"});
        shadowOf(app).clearStartedServices();
        MainActivity activity = start(false);

        click(R.id.ok);
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.message_location_permission_explanation),
                shadowOf(explanation).getMessage().toString());
        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets queued main-thread work run before the request is checked.
        idle();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Nothing starts before the permission is answered.
        assertNull(shadowOf(app).getNextStartedService());

        // Answers request 101 as granted, which starts the variant that reads Wi-Fi names.
        activity.onRequestPermissionsResult(101, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertComponent(NetworkMonitorServiceWithWifiNameAccess.class, shadowOf(app).getNextStartedService());
    }

    @Test
    public void activationSheetWithPermissionStartsTheMonitorAtOnce() {
        // With location already granted and no SSID listed, OK starts the plain monitor without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app).clearStartedServices();
        start(false);
        click(R.id.ok);
        assertComponent(NetworkMonitorService.class, shadowOf(app).getNextStartedService());
    }

    @Test
    public void menuOpensSettings() {
        MainActivity activity = start(true);
        shadowOf(activity).clickMenuItem(R.id.settings);
        assertComponent(SettingsActivity.class, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void stateEventUpdatesTheStartedScreen() throws Exception {
        MainActivity activity = start(true);
        // Changing the controller alone leaves the switch stale; the StateEvent makes the screen
        // read the state again.
        WifiAdbController.getInstance(app).setWifiAdbEnabled(true);
        assertFalse(((CompoundButton) activity.findViewById(R.id.onOffSwitch)).isChecked());

        EventBus.getDefault().post(new MainActivity.StateEvent());
        assertTrue(((CompoundButton) activity.findViewById(R.id.onOffSwitch)).isChecked());
        assertTrue(text(activity, R.id.ipAndPort).endsWith(ADDRESS));
    }
}
