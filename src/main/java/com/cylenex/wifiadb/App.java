/*
 * Sets up process-wide state when the application starts. It installs the default EventBus with
 * the generated index, schedules the starter job, creates notification channels, and refreshes the
 * controller for the current network. It then either starts network monitoring or posts an alert
 * asking the user to activate it.
 */
package com.cylenex.wifiadb;

import android.app.Application;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;

public class App extends Application {

    /**
     * Static so the bus is built only once per process, because installing a second default
     * EventBus throws.
     */
    private static boolean eventBusConfigured = false;

    @Override
    public void onCreate() {
        super.onCreate();

        if (!eventBusConfigured) {
            EventBusBuilder builder = EventBus.builder();
            builder.logNoSubscriberMessages(false);
            builder.sendNoSubscriberEvent(false);
            builder.throwSubscriberException(true);
            builder.addIndex(new EventBusIndex());
            builder.installDefaultEventBus();

            eventBusConfigured = true;
        }

        AppStarterJob.schedule(this);
        NotificationHelper.createNotificationChannels(this);

        WifiAdbController wifiAdbManager = WifiAdbController.getInstance(this);
        wifiAdbManager.handleNetworkChange();

        WifiAdbPrefs prefs = WifiAdbPrefs.getInstance(App.this);
        if (prefs.hasWifiListEntries()) {
            NotificationHelper.showAlertNotification(this,
                    getString(R.string.message_wifi_monitoring_disabled),
                    getString(R.string.message_tap_to_activate));
        } else {
            NetworkMonitorService.start(this);
        }
    }
}
