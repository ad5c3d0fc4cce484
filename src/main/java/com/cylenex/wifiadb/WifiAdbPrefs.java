/*
 * Wraps the default SharedPreferences in an application-wide singleton with typed getters and
 * setters for the app's settings. The SSID list is stored newline-joined under PREF_WIFI_LIST. On
 * the first read, a value still under PREF_SSID_LIST is parsed with parseSsidList, written under
 * the new key and removed. Several flags read as true on Android O and later whatever is stored,
 * and screen timeouts use -2 to mean not set.
 */
package com.cylenex.wifiadb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import common.util.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class WifiAdbPrefs {
    private static WifiAdbPrefs instance;
    private final SharedPreferences prefs;

    private WifiAdbPrefs(final Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    static synchronized WifiAdbPrefs getInstance(final Context context) {
        if (instance == null) {
            instance = new WifiAdbPrefs(context.getApplicationContext());
        }
        return instance;
    }

    // Entries are double-quoted, single-quoted or bare tokens, separated by spaces and commas
    private static List<String> parseSsidList(String text) {
        if (text == null) text = "";
        text = text.trim();

        // Group 2 holds a double-quoted name and group 3 a single-quoted one; otherwise the whole
        // match is a bare token. Quoting lets a name contain spaces and commas.
        Pattern pattern = Pattern.compile("^(\"([^\"]+)\"|'([^']+)'|[^ ,]+)");
        Pattern whitespace = Pattern.compile("^[ ,]+");
        List<String> ssidList = new ArrayList<>();
        Matcher matcher = whitespace.matcher(text);

        if (matcher.find()) {
            text = matcher.replaceFirst("");
        }

        // Each pass consumes one token and the separators after it. For example, "My Net", Home
        // 'A,B' yields My Net, Home and A,B.
        while (text.length() > 0) {
            matcher = pattern.matcher(text);
            if (!matcher.find()) break;
            String ssid = matcher.group().trim();
            int group_id = 1;
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                group_id = 2;
                ssid = matcher.group(group_id);
            } else if (ssid.startsWith("'") && ssid.endsWith("'")) {
                group_id = 3;
                ssid = matcher.group(group_id);
            }

            // An empty pair of quotes matches as a bare token, but its quoted group is null, so
            // nothing is added.
            if (ssid != null) ssidList.add(ssid);
            text = matcher.replaceFirst("");

            matcher = whitespace.matcher(text);
            if (matcher.find()) {
                text = matcher.replaceFirst("");
            }
        }

        return ssidList;
    }

    void setScreenOffTimeout(final long timeout) {
        SharedPreferences.Editor eb = prefs.edit();
        eb.putLong("screenOffTimeout", timeout);
        eb.apply();
    }

    /**
     * handleNetworkChange sets this for both SSID and Ethernet auto-enables and reads it to decide
     * whether losing the local address should turn adb off.
     */
    void setAutoEnabledOnSsid(final boolean autoEnabled) {
        SharedPreferences.Editor eb = prefs.edit();
        eb.putBoolean("autoEnabledOnSSID", autoEnabled);
        eb.apply();
    }

    /**
     * A null or empty list removes the key instead of storing an empty string. Entries are joined
     * with newlines, which getWifiList splits on.
     */
    void setWifiList(final String[] list) {
        SharedPreferences.Editor prefsBuilder;
        if (list == null || list.length == 0) {
            prefsBuilder = prefs.edit().remove("PREF_WIFI_LIST");
        } else {
            String listValue = TextUtils.join("\n", list);
            prefsBuilder = prefs.edit().putString("PREF_WIFI_LIST", listValue);
        }
        prefsBuilder.apply();
    }

    boolean isAutoEnableOnEthernetPlug() {
        return prefs.getBoolean("PREF_AUTO_ENABLE_ON_ETHERNET_PLUG", false);
    }

    /**
     * Compares the trimmed SSID with each entry as written or wrapped in double quotes; for
     * example, the entry Home matches "Home" with quotes. A null or blank SSID never matches.
     */
    boolean isSsidInList(final String ssid) {
        Logger.info("Check autoEnableOnSSID: ssid = '{}'", ssid);

        String currentSsid = (ssid == null) ? "" : ssid.trim();
        if (currentSsid.equals("")) {
            return false;
        }

        for (final String s : getWifiList()) {
            if (s.equals(currentSsid) || ("\"" + s + "\"").equals(currentSsid)) {
                return true;
            }
        }
        return false;
    }

    long getScreenOffTimeout() {
        // -2 means nothing was saved; setWifiAdbEnabled restores only values of -1 or more.
        return prefs.getLong("screenOffTimeout", -2);
    }

    @SuppressWarnings("ConstantConditions")
    String[] getWifiList() {
        String ssidListStr = prefs.getString("PREF_WIFI_LIST", null);
        if (ssidListStr == null) {
            ssidListStr = prefs.getString("PREF_SSID_LIST", null);
            if (ssidListStr == null) return new String[0];
            prefs.edit()
                    .remove("PREF_SSID_LIST")
                    .apply();
            List<String> ssidList = parseSsidList(ssidListStr);
            String[] ssids = ssidList.toArray(new String[0]);
            setWifiList(ssids);
            return ssids;
        }
        // String.split drops trailing empty strings, so a trailing newline adds no blank entry.
        return ssidListStr.split("\n");
    }

    long getScreenTimeout() {
        // A stored -1 is replaced by 9999999 and persisted, so callers never see -1; -2 means
        // unset and skips the timeout change.
        long timeout = prefs.getLong("PREF_SCREEN_TIMEOUT", -2);
        if (timeout == -1) {
            timeout = 9999999L;
            SharedPreferences.Editor eb = prefs.edit();
            eb.putLong("PREF_SCREEN_TIMEOUT", timeout);
            eb.apply();
        }
        return timeout;
    }

    boolean wasAutoEnabledOnSsid() {
        return prefs.getBoolean("autoEnabledOnSSID", false);
    }

    /**
     * Always true on O and later, which leaves the stored flag meaningful only below O.
     */
    boolean shouldKeepIconOnStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || prefs.getBoolean("PREF_KEEP_ICON_ON_STATUS_BAR", false);
    }

    boolean hasWifiListEntries() {
        // Returns false below O_MR1 whatever the list holds.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) return false;
        String[] wifiList = getWifiList();
        return (wifiList != null && wifiList.length > 0);
    }

    boolean shouldNotifyLowPriority() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || prefs.getBoolean("PREF_NOTIFY_LOW_PRIORITY", false);
    }

    boolean shouldNotifyWhenActive() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || prefs.getBoolean("PREF_NOTIFY_WHEN_ACTIVE", true);
    }

    boolean isOffIfNotOnLocalNetwork() {
        return prefs.getBoolean("PREF_OFF_IF_NOT_ON_LOCAL_NETWORK", false);
    }

    boolean useWifiLock() {
        return prefs.getBoolean("PREF_USE_WIFI_LOCK", false);
    }
}
