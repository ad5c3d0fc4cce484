/*
 * Acts as an invisible trampoline: an intent carrying the enable or disable action switches Wi-Fi
 * ADB through the controller, and the activity finishes at once.
 */
package com.cylenex.wifiadb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import common.util.log.Logger;

public class NotifyActivity extends Activity {

	private void handleIntent(Intent intent) {

        boolean enable;
        String action = intent.getAction();
        if ("com.cylenex.wifiadb.enable".equals(action)) {
            enable = true;
        } else if ("com.cylenex.wifiadb.disable".equals(action)) {
            enable = false;
        } else {
            // Any other action, including none, leaves the state untouched.
            return;
        }

        WifiAdbController wifiAdbManager = WifiAdbController.getInstance(this);
        try {
            wifiAdbManager.setWifiAdbEnabled(enable);
        } catch (Exception e) {
            Logger.error("Exception", e);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        handleIntent(getIntent());
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Covers an instance that is already running, which receives later intents here rather
		// than through onCreate.
		handleIntent(intent);
		finish();
	}
}
