package com.cylenex.wifiadb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import c.t.t.AppLog;

public class BootCompleted extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.log("BootCompleted.onReceive: action={}", intent.getAction());
    }
}
