/*
 * Covers the network monitor from app start to teardown: EventBus setup, notification channels,
 * which service class is started and stopped, how connectivity changes switch ADB, the status
 * notification and its action, and preference migration. Most checks read the port file, where
 * "5555" means on and "-1" off. WifiAdbController and WifiAdbPrefs are used as singletons, which
 * AppTestBase resets after each test.
 */
package com.cylenex.wifiadb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

public class NetworkMonitorTest extends AppTestBase {

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    @Test
    public void appStartInstallsEventBusChannelsAndStartsTheMonitor() {
        // Reads EventBus's internal index list to show that the app installed its generated
        // subscriber index first.
        List<?> indexes = ReflectionHelpers.getField(ReflectionHelpers.getField(EventBus.getDefault(), "subscriberMethodFinder"), "subscriberInfoIndexes");
        assertTrue(indexes.get(0) instanceof EventBusIndex);
        // The application start already queued the plain monitor, since no SSID is listed yet.
        assertComponent(NetworkMonitorService.class, shadowOf(app).getNextStartedService());

        // again with SSIDs listed and an old channel left over: the alert instead of the service
        notifications().createNotificationChannel(new NotificationChannel("adb_status", "old", NotificationManager.IMPORTANCE_LOW));
        WifiAdbPrefs.getInstance(app).setWifiList(new String[] {"Home"});
        app.onCreate();
        // A second start with an SSID listed starts no service and instead posts an alert with id
        // 2 asking the user to activate monitoring.
        assertNull(shadowOf(app).getNextStartedService());
        // The leftover adb_status channel is gone; only these three ids remain, compared in sorted
        // order.
        assertEquals(List.of("adb_active", "adb_inactive", "default"), notifications().getNotificationChannels().stream()
                .map(NotificationChannel::getId).sorted().collect(Collectors.toList()));
        Notification alert = shadowOf(notifications()).getNotification(2);
        assertEquals(app.getString(R.string.message_wifi_monitoring_disabled), shadowOf(alert).getContentTitle());
        assertEquals(app.getString(R.string.message_tap_to_activate), shadowOf(alert).getContentText());
    }

    @Test
    public void monitorServiceShowsStatusAndFollowsTheNetwork() throws Exception {
        connect(ConnectivityManager.TYPE_WIFI, "Home", "10.0.0.7");
        ServiceController<NetworkMonitorService> controller = Robolectric.buildService(NetworkMonitorService.class).create();
        NetworkMonitorService service = controller.get();
        // create alone runs onCreate, which sets the flag, registers on the EventBus and goes
        // foreground with id 1 and the inactive title.
        assertTrue(NetworkMonitorService.isRunning());
        assertTrue(EventBus.getDefault().isRegistered(service));
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(app.getString(R.string.message_wifiadb_inactive), shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());

        // a connectivity change on a listed network turns ADB on, and the status follows
        WifiAdbPrefs.getInstance(app).setWifiList(new String[] {"Home"});
        // The broadcast reaches the receiver registered in onCreate; idle lets it run on the main
        // looper before the port is checked.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("5555", port());
        // Notification 1 is rebuilt with the active title after the change.
        assertEquals(app.getString(R.string.message_wifiadb_active), shadowOf(shadowOf(notifications()).getNotification(1)).getContentTitle());

        controller.destroy();
        assertFalse(NetworkMonitorService.isRunning());
        assertFalse(EventBus.getDefault().isRegistered(service));
        // destroy runs onDestroy, which undoes each step of onCreate.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void startPicksTheVariantAndStopStopsBoth() {
        // Earlier starts are cleared, so the queue holds only this test's starts.
        shadowOf(app).clearStartedServices();
        NetworkMonitorService.start(app);
        assertComponent(NetworkMonitorService.class, shadowOf(app).getNextStartedService());
        WifiAdbPrefs.getInstance(app).setWifiList(new String[] {"Home"});
        NetworkMonitorService.start(app);
        assertComponent(NetworkMonitorServiceWithWifiNameAccess.class, shadowOf(app).getNextStartedService());

        // stop sends a stop for both classes, in this order, whichever one is running.
        NetworkMonitorService.stop(app);
        assertComponent(NetworkMonitorService.class, shadowOf(app).getNextStoppedService());
        assertComponent(NetworkMonitorServiceWithWifiNameAccess.class, shadowOf(app).getNextStoppedService());
    }

    @Test
    public void networkChangeRules() throws Exception {
        WifiAdbController controller = WifiAdbController.getInstance(app);
        WifiAdbPrefs prefs = WifiAdbPrefs.getInstance(app);
        // "<unknown ssid>" is listed too, yet the unreadable SSID below still leaves ADB off.
        prefs.setWifiList(new String[] {"Home", "<unknown ssid>"});

        connect(ConnectivityManager.TYPE_WIFI, null, "10.0.0.7"); // SSID unreadable
        controller.handleNetworkChange();
        assertFalse(controller.isWifiAdbOn());

        // A listed SSID turns ADB on and records that it was turned on automatically.
        connect(ConnectivityManager.TYPE_WIFI, "Home", "10.0.0.7");
        controller.handleNetworkChange();
        assertTrue(controller.isWifiAdbOn());
        assertTrue(prefs.wasAutoEnabledOnSsid());

        // With no address, ADB that was turned on automatically is turned off and the record is
        // cleared.
        connect(ConnectivityManager.TYPE_WIFI, null, null); // left the network
        controller.handleNetworkChange();
        assertFalse(controller.isWifiAdbOn());
        assertFalse(prefs.wasAutoEnabledOnSsid());

        // Ethernet is ignored until PREF_AUTO_ENABLE_ON_ETHERNET_PLUG is set; then it turns ADB on
        // and sets the same record.
        connect(ConnectivityManager.TYPE_ETHERNET, null, "10.0.0.8");
        controller.handleNetworkChange();
        assertFalse(controller.isWifiAdbOn());
        prefs().edit().putBoolean("PREF_AUTO_ENABLE_ON_ETHERNET_PLUG", true).commit();
        controller.handleNetworkChange();
        assertTrue(controller.isWifiAdbOn());
        assertTrue(prefs.wasAutoEnabledOnSsid());

        // turned on by hand: kept when leaving, unless "off if not on local network" is set
        prefs.setAutoEnabledOnSsid(false);
        connect(ConnectivityManager.TYPE_WIFI, null, null);
        controller.handleNetworkChange();
        assertTrue(controller.isWifiAdbOn());
        prefs().edit().putBoolean("PREF_OFF_IF_NOT_ON_LOCAL_NETWORK", true).commit();
        controller.handleNetworkChange();
        assertFalse(controller.isWifiAdbOn());

        // an earlier turn-on is applied again on reconnect after the port was reset
        controller.setWifiAdbEnabled(true);
        setPort("-1");
        // Office is not listed, yet ADB comes back on because it was turned on before the port was
        // reset.
        connect(ConnectivityManager.TYPE_WIFI, "Office", "10.0.0.9");
        controller.handleNetworkChange();
        assertTrue(controller.isWifiAdbOn());
    }

    @Test
    public void statusNotificationAndItsAction() throws Exception {
        connect(ConnectivityManager.TYPE_WIFI, "Home", "10.0.0.7");
        Notification off = NotificationHelper.buildStatusNotification(app);
        assertEquals(app.getString(R.string.message_tap_to_activate), shadowOf(off).getContentText());
        // With ADB off, the first action of the notification offers to turn it on.
        assertEquals(app.getString(R.string.label_turn_on), off.actions[0].title);

        // the action, delivered to NotifyActivity, switches ADB on
        Intent action = shadowOf(off.actions[0].actionIntent).getSavedIntent();
        // NotifyActivity applies the action and finishes at once.
        NotifyActivity activity = Robolectric.buildActivity(NotifyActivity.class, action).create().get();
        assertTrue(activity.isFinishing());
        assertEquals("5555", port());
        Notification on = NotificationHelper.buildStatusNotification(app);
        assertEquals(app.getString(R.string.message_wifiadb_active), shadowOf(on).getContentTitle());
        // The connect command appears in quotes as the content text.
        assertEquals("\"adb connect 10.0.0.7:5555\"", shadowOf(on).getContentText());
        assertEquals(app.getString(R.string.label_turn_off), on.actions[0].title);

        // An intent with an unknown action changes nothing.
        Robolectric.buildActivity(NotifyActivity.class, new Intent("com.cylenex.wifiadb.other")).create();
        assertEquals("5555", port());

        connect(ConnectivityManager.TYPE_WIFI, null, null);
        // ADB still on without an address gives a different text from ADB off without one; only
        // the off case drops the action.
        assertEquals(app.getString(R.string.message_but_device_not_on_local_network), shadowOf(NotificationHelper.buildStatusNotification(app)).getContentText());
        setPort("-1");
        Notification offline = NotificationHelper.buildStatusNotification(app);
        assertEquals(app.getString(R.string.message_device_not_on_local_network), shadowOf(offline).getContentText());
        assertNull(offline.actions);
    }

    @Test
    public void prefsMigrateTheOldSsidListAndTimeout() {
        // The old list separated entries by commas and spaces and allowed double or single quotes
        // around names with spaces.
        prefs().edit()
                .putString("PREF_SSID_LIST", " \"My Net\", 'a b' home").putLong("PREF_SCREEN_TIMEOUT", -1).commit();
        WifiAdbPrefs prefs = WifiAdbPrefs.getInstance(app);
        assertEquals(List.of("My Net", "a b", "home"), List.of(prefs.getWifiList()));
        // Migration rewrites the list as a newline-separated PREF_WIFI_LIST and removes the old
        // key.
        assertEquals("My Net\na b\nhome", prefs().getString("PREF_WIFI_LIST", null));
        assertFalse(prefs().contains("PREF_SSID_LIST"));
        // A stored timeout of -1 is migrated to 9999999, both in memory and in the saved
        // preference.
        assertEquals(9999999L, prefs.getScreenTimeout());
        assertEquals(9999999L, prefs().getLong("PREF_SCREEN_TIMEOUT", 0));
    }
}
