/*
 * Builds, posts and cancels the app's notifications through the system NotificationManager, with
 * one ongoing status notification under id 1 and one alert under id 2. The status notification
 * reads live state from WifiAdbController each time it is built. Whether the adb TCP port is set,
 * and whether the device has a local IP address, choose its channel, icon, text and toggle action.
 * The toggle action launches NotifyActivity with an enable or disable action. The builders post to
 * the adb_active, adb_inactive and default channel ids, which createNotificationChannels registers
 * on Android O and later.
 */
package com.cylenex.wifiadb;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import common.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("RedundantThrows")
class NotificationHelper {

    /**
     * Removes the status notification; id 1 must match the id used in updateStatusNotification.
     */
    static void cancelStatusNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
    }

    /**
     * Posts a minimum-priority alert on the default channel that opens MainActivity when tapped;
     * because the id is fixed at 2, a second alert replaces the first rather than stacking.
     */
    static void showAlertNotification(Context context, String title, String content) {
        Intent mainActivityIntent = new Intent(context, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mainActivityIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(R.drawable.ic_stat_inactive);
        builder.setPriority(Notification.PRIORITY_MIN);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(2, notification);
    }

    /**
     * Counterpart of showAlertNotification, cancelling id 2.
     */
    static void cancelAlertNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(2);
    }

    /**
     * Runs a shell check and an address lookup on every call, so the notification shows the state
     * at build time rather than a cached one.
     */
    static Notification buildStatusNotification(Context context) {
        final WifiAdbPrefs prefs = WifiAdbPrefs.getInstance(context);
        final WifiAdbController controller = WifiAdbController.getInstance(context);
        boolean isOn;
        // isWifiAdbOn throws when the shell cannot run; the failure is logged and the notification
        // is still built, showing the inactive state.
        try {
            isOn = controller.isWifiAdbOn();
        } catch (Exception e) {
            Logger.error("Exception {}", Log.getStackTraceString(e));
            isOn = false;
        }

        int iconId = isOn ? R.drawable.ic_stat_active : R.drawable.ic_stat_inactive;

        // The address is null when no Wi-Fi info exists or no local IPv4 address is found; it
        // shapes the text in both branches below.
        @SuppressWarnings("ConstantConditions")
        String address = controller.getDeviceIpAddress();

        String title;
        String channelId;
        String message;

        // There are four outcomes. On with an address shows "adb connect <address>:5555". On
        // without one warns that the device is not on a local network. Off with an address invites
        // a tap. Off without one says the device is not on a local network.
        if (isOn) {
            channelId = "adb_active";
            title = context.getString(R.string.message_wifiadb_active);
            message = (address != null) ?
                    "\"adb connect " + address + ":5555\"" :
                    context.getString(R.string.message_but_device_not_on_local_network);
        } else {
            channelId = "adb_inactive";
            title = context.getString(R.string.message_wifiadb_inactive);
            message = context.getString((address != null) ?
                    R.string.message_tap_to_activate :
                    R.string.message_device_not_on_local_network
            );
        }

        Intent mainActivityIntent = new Intent(context, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mainActivityIntent, 0);
        // channelId is always one of the ids registered in createNotificationChannels.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(iconId);
        // Ongoing keeps the status notification from being swiped away, so it stays until
        // cancelStatusNotification runs.
        builder.setOngoing(true);
        builder.setContentIntent(contentIntent);
        // On O and later shouldNotifyLowPriority always returns true, so the stored preference
        // matters only on older releases.
        if (prefs.shouldNotifyLowPriority()) builder.setPriority(Notification.PRIORITY_MIN);

        Intent intent = new Intent(context, NotifyActivity.class);
        // The action names the state to switch to: disable while on, enable while off.
        intent.setAction((isOn) ? "com.cylenex.wifiadb.disable" : "com.cylenex.wifiadb.enable");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // While off with no address, no toggle button is added.
        if (isOn) {
            builder.addAction(R.drawable.ic_stat_inactive, context.getResources().getString(R.string.label_turn_off), pendingIntent);
        } else if (address != null) {
            builder.addAction(R.drawable.ic_stat_active, context.getString(R.string.label_turn_on), pendingIntent);
        }

        // The accent colour is set only while on; 0 is used otherwise.
        builder.setColor(isOn ? 0x5C7D00 : 0);
        return builder.build();
    }

    /**
     * Returns early below O because NotificationChannel does not exist there. It registers all
     * three channels at low importance, then deletes the adb_status channel, which no builder here
     * posts to.
     */
    @TargetApi(Build.VERSION_CODES.O)
    static void createNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        List<NotificationChannel> channels = new ArrayList<>();
        NotificationChannel channel = new NotificationChannel("adb_active",
                context.getString(R.string.notification_channel_adb_active),
                NotificationManager.IMPORTANCE_LOW);
        channels.add(channel);
        channel = new NotificationChannel("adb_inactive",
                context.getString(R.string.notification_channel_adb_inactive),
                NotificationManager.IMPORTANCE_LOW);
        channels.add(channel);
        channel = new NotificationChannel("default",
                context.getString(R.string.notification_channel_default),
                NotificationManager.IMPORTANCE_LOW);
        channels.add(channel);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //noinspection ConstantConditions
        manager.createNotificationChannels(channels);

        manager.deleteNotificationChannel("adb_status");
    }

    /**
     * Reposting under the same id 1 replaces the current status notification in place.
     */
    static void updateStatusNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, buildStatusNotification(context));
    }
}
