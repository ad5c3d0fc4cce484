/*
 * Sets up process-wide services at startup: Crashlytics once, then a default EventBus built with
 * the generated subscriber index, then an optional startup script run through ShellRunner.
 */
package com.cylenex.wifiadb;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class WifiAdbApp extends Application
{
    /**
     * Static, so it lasts for the whole process; installing a default EventBus a second time
     * throws, and this flag stops onCreate from trying.
     */
    private static boolean eventBusConfigured = false;

    @Override
    public void onCreate() {
        super.onCreate();

        if (!Fabric.isInitialized())
            Fabric.with(this, new Crashlytics());

        if (!eventBusConfigured) {
            EventBus.builder()
                    .logNoSubscriberMessages(false)
                    .sendNoSubscriberEvent(false)
                    .throwSubscriberException(true)
                    .addIndex(new SubscriberIndex())
                    .installDefaultEventBus();

            eventBusConfigured = true;
        }

        // Run the user's startup script if one is present in the app's private files; shared
        // storage is writable by other apps
        File script = new File(getFilesDir(), "wifiadb-startup.sh");
        if (script.exists()) {
            try {
                ShellRunner.getInstance(this).run("sh " + script.getPath(), true);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
