/*
 * Keeps a foreground status notification up while connectivity broadcasts are forwarded to
 * WifiAdbController, and refreshes that notification whenever a NetworkChangeEvent is posted on
 * the EventBus. start picks the service class from the saved Wi-Fi list. On Android 8 and later it
 * launches the service with startForegroundService, which obliges onCreate to call startForeground
 * soon after. The static running flag is set in onCreate and cleared in onDestroy, so callers can
 * ask whether a monitor is alive.
 */
package com.cylenex.wifiadb;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;

import common.util.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Foreground service that shows the status notification (ID 1) and runs
 * WifiAdbController.handleNetworkChange on each connectivity change while it runs.
 */
public class NetworkMonitorService extends Service {
    /**
     * Static and shared by all instances of this class; tests reset it by reflection between runs.
     */
    private static boolean running = false;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WifiAdbController.getInstance(context).handleNetworkChange();
        }
    };

    /**
     * Carries no data: posting it only asks the running service to redraw its notification.
     */
    static class NetworkChangeEvent {
    }

    static boolean isRunning() {
        return running;
    }

    /** Starts the variant that reads Wi-Fi names when SSIDs are listed, the plain one otherwise. */
    static void start(Context context) {
        Class<?> service = WifiAdbPrefs.getInstance(context).hasWifiListEntries() ?
                NetworkMonitorServiceWithWifiNameAccess.class : NetworkMonitorService.class;
        Intent intent = new Intent(context, service);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /** Stops whichever variant runs. */
    static void stop(Context context) {
        // stopService on a service that is not running does nothing, so both classes are stopped
        // without checking which one runs.
        context.stopService(new Intent(context, NetworkMonitorService.class));
        context.stopService(new Intent(context, NetworkMonitorServiceWithWifiNameAccess.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("NetworkMonitorService.onCreate");
        running = true;
        // Called first, so the foreground deadline that startForegroundService sets is met before
        // any other setup.
        startForeground(1, NotificationHelper.buildStatusNotification(this));
        EventBus.getDefault().register(this);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        Logger.debug("NetworkMonitorService.onDestroy");
        unregisterReceiver(connectivityReceiver);
        EventBus.getDefault().unregister(this);
        stopForeground(true);
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateStatusNotificationEvent(NetworkChangeEvent event) {
        NotificationHelper.updateStatusNotification(this);
    }
}
