package com.cylenex.wifiadb;

import android.app.Application;

import c.t.t.ih;

import com.crashlytics.android.Crashlytics;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class WifiAdbApp extends Application
{
    private static boolean eventBusConfigured = false;

    @Override
    public void onCreate() {
        super.onCreate();

        if (!ih.j())
            ih.a(this, new Crashlytics());

        if (!eventBusConfigured) {
            EventBus.builder()
                    .a(false)
                    .b(false)
                    .c(true)
                    .a(new SubscriberIndex())
                    .a();

            eventBusConfigured = true;
        }

        // Run the user's startup script if one is present on external storage
        if (new File("/sdcard/wifiadb-startup.sh").exists()) {
            try {
                ShellRunner.getInstance(this).run("sh /sdcard/wifiadb-startup.sh", true);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
