/*
 * Turns adb over TCP on and off by running root shell commands that set service.adb.tcp.port and
 * restart adbd. It learns the real state by reading the property back through an unprivileged
 * getprop. One application-wide instance holds the application context, the preferences singleton,
 * the last requested state and an optional Wi-Fi lock that is held while adb over TCP is on.
 * Enabling swaps in a configured screen-off timeout, and disabling restores the saved one.
 * handleNetworkChange reacts to connectivity changes by re-enabling, auto-enabling or disabling,
 * then posts a state event and refreshes notifications.
 */
package com.cylenex.wifiadb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import common.util.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("WeakerAccess")
class WifiAdbController {
    /**
     * Only the application context is stored (see the constructor), so the static instance keeps
     * no activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static WifiAdbController instance;
    private final Context context;
    private final WifiAdbPrefs prefs;
    /**
     * Last state requested through setWifiAdbEnabled, kept in memory rather than read from the
     * port; handleNetworkChange uses it to re-enable when a local network returns.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private boolean enabled;
    /**
     * Non-null only between an enable that acquired it and the next disable.
     */
    private WifiManager.WifiLock wifiLock;

    private WifiAdbController(final Context context) {
        this.context = context.getApplicationContext();
        prefs = WifiAdbPrefs.getInstance(context);
    }

    /**
     * Creates the instance lazily; synchronized so that concurrent first calls build a single
     * instance.
     */
    static synchronized WifiAdbController getInstance(final Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            instance = new WifiAdbController(appContext);
        }
        return instance;
    }

    /**
     * Starts sh or su and writes the command to its stdin, followed by a marker echo and exit 66.
     * It reads stdout and stderr on two threads so that neither pipe fills and stalls the process.
     * The method returns stdout cut before the last marker; for example "5555\nWifiADB-OK\n"
     * yields "5555\n". If neither the marker nor exit code 66 appears, it throws with the exit
     * code and output.
     */
    @SuppressWarnings("UnusedReturnValue")
    private String runShellCommand(final String command, final boolean asRoot) throws Exception {
        @SuppressWarnings("SpellCheckingInspection") Process process = Runtime.getRuntime().exec(asRoot ? "su" : "sh");

        StringBuilder outResults = new StringBuilder();
        InputStream out = process.getInputStream();
        if (out == null) throw new Exception("stdout is null");
        OutputReader outputReader = new OutputReader(out, outResults);
        outputReader.start();

        StringBuilder errResults = new StringBuilder();
        InputStream err = process.getErrorStream();
        if (err == null) throw new Exception("stderr is null");
        OutputReader errReader = new OutputReader(err, errResults);
        errReader.start();

        OutputStream in = process.getOutputStream();
        if (in == null) throw new Exception("stdin is null");
        // A marker line and a known exit code tell whether the command ran through
        try {
            in.write((command + "\necho WifiADB-OK\nexit 66\n").getBytes());
            in.close();
        } catch (IOException e) {
            process.destroy();
            throw e;
        }

        // Waiting for exit and then joining both readers ensures both buffers are complete before
        // the output is read.
        int exitCode = process.waitFor();
        outputReader.join();
        errReader.join();
        out.close();
        err.close();
        process.destroy();

        String result = outResults.toString();
        int i = result.lastIndexOf("WifiADB-OK");
        // The marker sits on its own line, so it prints even when the command chain fails; this
        // check only tells whether the shell reached the end of the script.
        if (exitCode != 66 && i < 0) {
            throw new Exception("Command returned error code " + exitCode + " and output:\n" + result);
        }

        return (i >= 0) ? result.substring(0, i) : result;
    }

    /**
     * Scans interfaces whose name contains wlan or eth and returns the first non-loopback IPv4
     * address (4-byte form) as dotted text. It returns null when nothing matches or enumeration
     * fails.
     */
    private String findLocalIpFallback() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface iface = interfaces.nextElement();
                String ifaceName = iface.getName();
                if (ifaceName != null && (ifaceName.contains("wlan") || ifaceName.contains("eth"))) {
                    Enumeration<InetAddress> addresses = iface.getInetAddresses();
                    while (addresses.hasMoreElements()) {
                        InetAddress address = addresses.nextElement();
                        if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                            return address.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            // ignore
        }
        return null;
    }

    private boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns null unless the active network is connected Wi-Fi. When the platform reports
     * <unknown ssid>, the network info's extra info is used as the SSID instead.
     */
    String getCurrentSsid() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected() || networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            return null;
        }

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        if ("<unknown ssid>".equals(ssid)) {
            ssid = networkInfo.getExtraInfo();
            Logger.warn("getSSID() returns <unknown ssid>, let's try extraInfo={} as SSID", ssid);
        }

        return ssid;
    }

    /**
     * Returns at once when the live port already matches the request. Otherwise it records the
     * request, reads the current screen timeout when one is configured, runs the root command and
     * refreshes notifications at the end.
     */
    void setWifiAdbEnabled(final boolean status) throws Exception {
        if (isWifiAdbOn() == status) return;

        enabled = status;
        final long targetScreenOffTimeout = prefs.getScreenTimeout();
        long oldScreenTimeout = 0;
        // getScreenTimeout returns -2 when unset and rewrites a stored -1, so this branch runs
        // only when a real target timeout is stored.
        if (targetScreenOffTimeout >= -1) {
            try {
                oldScreenTimeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
                Logger.info("Current screen timeout: {}", oldScreenTimeout);
            } catch (Settings.SettingNotFoundException e) {
                Logger.error("Exception {}", Log.getStackTraceString(e));
            }
        }

        if (status) {
            Logger.info("Turning on Wifi ADB...");
            final String command = "setprop service.adb.tcp.port 5555 && stop adbd && start adbd";
            runShellCommand(command, true);

            // A fresh getprop confirms the switch, so the screen timeout and Wi-Fi lock change
            // only if the port really reads 5555.
            if (isWifiAdbOn()) {
                if (targetScreenOffTimeout >= -1) {
                    // Keep screen on
                    Logger.info("Set new screen timeout: {}", targetScreenOffTimeout);
                    // The old value is saved before being overwritten so that disable can restore
                    // it. For example, with an old timeout of 30000 and a target of 9999999, 30000
                    // is stored and 9999999 is written.
                    prefs.setScreenOffTimeout((int) oldScreenTimeout);
                    Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, (int) targetScreenOffTimeout);
                    Logger.info("Real new screen timeout {}", Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
                }

                // Wifi Lock
                if (prefs.useWifiLock()) {
                    // A new lock is created only when none is held, so repeated enables do not
                    // stack locks.
                    if (wifiLock == null || !wifiLock.isHeld()) {
                        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "WifiAdbWifiLock");
                        wifiLock.acquire();
                    }
                }
            }
        } else {
            Logger.info("Turning off Wifi ADB...");
            // Restores only if the current system value still equals the target. For example, with
            // a target of 9999999 and a current value of 9999999, the saved 30000 is written back;
            // a current value of 60000 leaves the setting alone.
            if (targetScreenOffTimeout >= -1 && oldScreenTimeout == targetScreenOffTimeout) {
                long storedScreenTimeout = prefs.getScreenOffTimeout();
                // -2 is the default when no value was saved at enable.
                if (storedScreenTimeout >= -1) {
                    Logger.info("Restore screen timeout {}", storedScreenTimeout);
                    Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, (int) storedScreenTimeout);
                }
            }

            // Port -1 turns TCP listening off before adbd restarts.
            final String command = "setprop service.adb.tcp.port -1 && stop adbd && start adbd";
            runShellCommand(command, true);

            if (wifiLock != null) {
                wifiLock.release();
                wifiLock = null;
            }
        }

        updateNotifications();
    }

    /**
     * WifiInfo packs the IPv4 address with the first octet in the low byte, so the bytes are
     * printed from low to high; for example, 0x04030201 becomes 1.2.3.4. A zero address falls back
     * to the interface scan, which also covers eth interfaces.
     */
    @SuppressWarnings("ConstantConditions")
    String getDeviceIpAddress() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) return null;

        int ip = wifiInfo.getIpAddress();
        if (ip == 0) return findLocalIpFallback();
        return String.format(Locale.US, "%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
    }

    /**
     * The property is read through an unprivileged sh, and only an exact "5555" counts as on; -1,
     * an empty value or any other port counts as off. Shell failures are logged and rethrown so
     * callers can pick a fallback.
     */
    boolean isWifiAdbOn() throws Exception {
        try {
            String output = runShellCommand("getprop service.adb.tcp.port", false).trim();
            return Integer.toString(5555).equals(output);
        } catch (Exception e) {
            Logger.debug("Exception {}", Log.getStackTraceString(e));
            throw e;
        }
    }

    /**
     * With no local address and adb on, adb is disabled if the off-when-not-local preference is
     * set or if it was auto-enabled. With an address on connected Wi-Fi or Ethernet, adb is
     * re-enabled when the last request was on. Otherwise it is auto-enabled on Ethernet or on a
     * listed SSID, and the auto-enable is marked so a later disconnect can undo it. Failures are
     * swallowed, so the event and the refresh at the end always run.
     */
    @SuppressWarnings({"SpellCheckingInspection", "BooleanMethodIsAlwaysInverted", "RedundantSuppression"})
    void handleNetworkChange() {
        final String ipAddress = getDeviceIpAddress();
        Logger.debug("WiFi IP: {}", ipAddress);
        try {
            WifiAdbPrefs prefs = WifiAdbPrefs.getInstance(context);
            if (ipAddress == null) {
                if (isWifiAdbOn()) {
                    if (prefs.isOffIfNotOnLocalNetwork()) {
                        setWifiAdbEnabled(false);
                    } else if (prefs.wasAutoEnabledOnSsid()) {
                        Logger.info("Disable WiFi ADB on disconnecting from known SSID / Ethernet");
                        setWifiAdbEnabled(false);
                        prefs.setAutoEnabledOnSsid(false);
                    }
                }
            } else {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected() && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET)) {
                    Logger.info("Local network became active");

                    if (isEnabled()) {
                        Logger.info("Re-enable WiFi ADB");
                        // setWifiAdbEnabled does nothing when the port already reads 5555, so the
                        // commands rerun only after the property changed.
                        setWifiAdbEnabled(true);
                    } else {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                            if (prefs.isAutoEnableOnEthernetPlug()) {
                                Logger.info("Enable WiFi ADB on Ethernet");
                                setWifiAdbEnabled(true);
                                prefs.setAutoEnabledOnSsid(true);
                            }
                        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            String[] ssids = prefs.getWifiList();
                            if (ssids.length > 0) {
                                final Object systemService = context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                assert systemService != null;
                                WifiManager wifiManager = (WifiManager) systemService;
                                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                                // The raw SSID is passed on; isSsidInList accepts list entries
                                // written either with or without the surrounding double quotes.
                                String ssid = wifiInfo.getSSID();
                                if ("<unknown ssid>".equals(ssid)) {
                                    Logger.warn("Can't read SSID: {}", ssid);
                                } else {
                                    if (prefs.isSsidInList(ssid)) {
                                        Logger.info("Enable WiFi ADB on known SSID: {}", ssid);
                                        setWifiAdbEnabled(true);
                                        prefs.setAutoEnabledOnSsid(true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug("Exception {}", e);
        }
        EventBus.getDefault().post(new MainActivity.StateEvent());
        updateNotifications();
    }

    /**
     * Cancels the status notification when the monitor service is not running. On O and later it
     * hands refreshing to the service through an event. Below O it shows the notification only
     * when keep-icon is set, or when adb is on and notify-when-active is set; a failed state check
     * counts as off.
     */
    void updateNotifications() {
        if (!NetworkMonitorService.isRunning()) {
            NotificationHelper.cancelStatusNotification(context);
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            EventBus.getDefault().post(new NetworkMonitorService.NetworkChangeEvent());
            return;
        }

        boolean showAlways = prefs.shouldKeepIconOnStatusBar();
        boolean notifyActive = prefs.shouldNotifyWhenActive();
        boolean isWifiAdbOn = false;
        try {
            isWifiAdbOn = isWifiAdbOn();
        } catch (Exception e) {
            Logger.error("Exception {}", Log.getStackTraceString(e));
        }
        if (!(isWifiAdbOn && notifyActive) && !showAlways) {
            NotificationHelper.cancelStatusNotification(context);
            return;
        }

        NotificationHelper.updateStatusNotification(context);
    }

    /**
     * Drains one process stream into a builder until end of stream; runShellCommand joins the
     * thread before reading the builder. Each chunk read is decoded with the platform default
     * charset and appended.
     */
    private static class OutputReader extends Thread {
        private final StringBuilder output;
        private final InputStream stream;

        OutputReader(final InputStream stream, final StringBuilder output) {
            this.output = output;
            this.stream = stream;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            int size;
            try {
                do {
                    size = stream.read(buffer);
                    if (size >= 0) {
                        output.append(new String(buffer, 0, size));
                    }
                } while (size >= 0);
            } catch (Exception e) {
                Logger.debug("Exception reading proc stdout/stderr {}\n{}", e.getMessage(), Log.getStackTraceString(e));
            }
        }
    }
}
