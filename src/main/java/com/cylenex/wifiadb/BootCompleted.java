/*
 * Receives broadcasts and only writes the intent's action to the debug log; it changes no state.
 */
package com.cylenex.wifiadb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import common.util.log.Logger;

public class BootCompleted extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("BootCompleted.onReceive: action={}", intent.getAction());
    }
}
