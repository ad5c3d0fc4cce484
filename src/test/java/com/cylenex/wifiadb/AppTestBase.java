/*
 * Gives each Robolectric test the application, helpers that fake the network state and drive the
 * device's ADB port through a shell, and a reset that runs after every test. The port lives as a
 * file under DEVICE_DIR that the su command on PATH writes, and root is refused while a flag file
 * exists there. resetDevice clears the EventBus and the static singletons so that state from one
 * test never leaks into the next.
 */
package com.cylenex.wifiadb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** The app as its host starts it, on the rooted-device stand-in that the build puts on PATH. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Read from the environment when the class loads; without DEVICE_DIR set, new File(null)
     * throws NullPointerException and every test class fails to load.
     */
    static final File DEVICE = new File(System.getenv("DEVICE_DIR"));

    final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifiManager = app.getSystemService(WifiManager.class);

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** The ADB port property as getprop prints it. */
    static String port() throws IOException {
        File file = new File(DEVICE, "props/service.adb.tcp.port");
        // Empty when the property was never set, which differs from "-1" written when ADB is
        // turned off.
        return file.exists() ? new String(Files.readAllBytes(file.toPath())).trim() : "";
    }

    static void assertComponent(Class<?> expected, Intent intent) {
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the ADB port as a root shell would. */
    static void setPort(String port) throws Exception {
        // Piped into su through sh; waitFor makes the new value readable by port() once this
        // returns.
        new ProcessBuilder("sh", "-c", "echo 'setprop service.adb.tcp.port " + port + "' | su").start().waitFor();
    }

    static void denyRoot(boolean denied) throws IOException {
        File flag = new File(DEVICE, "root-denied");
        // Creates DEVICE_DIR first, so the flag file can be created on a clean machine.
        DEVICE.mkdirs();
        if (denied) flag.createNewFile(); else flag.delete();
    }

    /** Connects the device to a network of this type; a null ip leaves it without an address. */
    void connect(int type, String ssid, String ip) throws IOException {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        if (ip != null) shadowOf(wifiInfo).setInetAddress(InetAddress.getByName(ip));
        if (ssid != null) shadowOf(wifiInfo).setSSID(ssid);
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        // without a connection the app finds no address, whatever interfaces this machine has
        shadowOf(app).setSystemService(Context.WIFI_SERVICE, ip != null ? wifiManager : new WifiManager(app, ReflectionHelpers.getField(wifiManager, "mService"), Looper.getMainLooper()) {
            @Override
            public WifiInfo getConnectionInfo() {
                return null;
            }
        });
    }

    /** Runs the services the app asked to start, as the host does. */
    void runStartedServices() {
        Intent intent;
        // Drains the queue until it is empty, so services started by a created service are run in
        // the same loop. startCommand gets flags 0 and start id 1.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    @After
    public void resetDevice() throws Exception {
        // The subscriber keys are copied first because unregister removes entries from the same
        // map that is being walked.
        Map<Object, ?> subscribers = ReflectionHelpers.getField(EventBus.getDefault(), "typesBySubscriber");
        for (Object subscriber : new ArrayList<>(subscribers.keySet())) EventBus.getDefault().unregister(subscriber);
        // Clears the singletons so the next test builds them against its own application and
        // preferences.
        ReflectionHelpers.setStaticField(WifiAdbController.class, "instance", null);
        ReflectionHelpers.setStaticField(WifiAdbPrefs.class, "instance", null);
        ReflectionHelpers.setStaticField(NetworkMonitorService.class, "running", false);
        ReflectionHelpers.setStaticField(com.evernote.android.job.JobManager.class, "instance", null);
        denyRoot(false);
        new File(DEVICE, "props/service.adb.tcp.port").delete();
    }
}
