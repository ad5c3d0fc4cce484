/*
 * Applies a saved plug-in setting when the host fires it: the requested Wi-Fi ADB state is read
 * from the forwarded bundle and applied through the controller.
 */
package com.cylenex.wifiadb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import common.util.log.Logger;

public final class LocaleFireReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"com.twofortyfouram.locale.intent.action.FIRE_SETTING".equals(intent.getAction())) {
            return;
        }

        WifiAdbController wifiAdbManager = WifiAdbController.getInstance(context);
        try {
            boolean wifiAdbOn = wifiAdbManager.isWifiAdbOn();
            Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
            boolean enableWifiAdb = bundle.getBoolean("com.cylenex.wifiadb.locale.INTENT_EXTRA_WIFI_ADB_ENABLED", true);
            // The controller is called only when the current state differs from the requested one,
            // so repeated fires with the same setting do nothing.
            if (wifiAdbOn != enableWifiAdb) {
                wifiAdbManager.setWifiAdbEnabled(enableWifiAdb);
            }
        } catch (Exception e) {
            // A missing bundle throws NullPointerException at getBoolean and ends here in the log,
            // like controller failures.
            Logger.error("Exception {}", Log.getStackTraceString(e));
        }
    }
}
