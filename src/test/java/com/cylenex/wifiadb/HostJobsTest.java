/*
 * Exercises the entry points that the system and a plug-in host call without the main screen: the
 * quick settings tile, the edit screen and its fire broadcast, the boot receiver and the periodic
 * job scheduled for one manufacturer. Effects are checked through the port file and through log
 * lines captured by ShadowLog.
 */
package com.cylenex.wifiadb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.service.quicksettings.Tile;
import android.widget.CompoundButton;

import com.evernote.android.job.PlatformJobService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

public class HostJobsTest extends AppTestBase {
    /**
     * Bundle key under which the plug-in stores whether ADB should be on.
     */
    private static final String EXTRA = "com.cylenex.wifiadb.locale.INTENT_EXTRA_WIFI_ADB_ENABLED";

    private static boolean logged(String message) {
        // Matches a whole log message exactly, not a substring.
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.equals(message));
    }

    @Test
    public void quickSettingsTileShowsAndSwitches() throws Exception {
        QuickSettingsTileService service = Robolectric.buildService(QuickSettingsTileService.class).create().get();
        service.onStartListening();
        Tile tile = service.getQsTile();
        assertEquals(app.getString(R.string.app_name), tile.getLabel());
        assertEquals(R.drawable.ic_stat_inactive, tile.getIcon().getResId());
        assertEquals(Tile.STATE_INACTIVE, tile.getState());

        // The first click turns ADB on, writing port 5555, and the tile switches to active with
        // the active icon.
        service.onClick();
        assertEquals("5555", port());
        assertEquals(Tile.STATE_ACTIVE, tile.getState());
        assertEquals(R.drawable.ic_stat_active, tile.getIcon().getResId());

        // With root refused, the click that would turn ADB off cannot change the port, so both the
        // port and the tile stay as they were.
        denyRoot(true);
        service.onClick();
        assertEquals("5555", port());
        assertEquals(Tile.STATE_ACTIVE, tile.getState());
    }

    @Test
    public void localeEditScreenReturnsBundleAndBlurb() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA, false);
        Intent edit = new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING")
                .setClassName(app, LocaleEditActivity.class.getName())
                .putExtra("com.twofortyfouram.locale.intent.extra.BREADCRUMB", "Tasker")
                .putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle);
        // Opened with a bundle saying off and a breadcrumb, the toggle starts unchecked and the
        // title joins the breadcrumb and the app name with " > ".
        LocaleEditActivity activity = Robolectric.buildActivity(LocaleEditActivity.class, edit).setup().get();
        assertTrue(!((CompoundButton) activity.findViewById(R.id.wifi_adb_toggle)).isChecked());
        assertEquals("Tasker > Wi-Fi ADB", activity.getTitle().toString());
        // No host package is installed yet, so no border drawable is found and the frame has no
        // background.
        assertNull(activity.findViewById(R.id.frame).getBackground());

        // Finishing returns the edited bundle and a blurb describing the off setting.
        activity.finish();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(!result.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE").getBoolean(EXTRA));
        assertEquals(app.getString(R.string.tasker_label_off), result.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB"));

        // with the host installed, its border drawable is used
        PackageInfo host = new PackageInfo();
        host.packageName = "com.twofortyfouram.locale";
        shadowOf(app.getPackageManager()).installPackage(host);
        // Only locale_border resolves, to one of this app's drawables; every other name gives 0,
        // which LocaleHostResources turns into null.
        ShadowPackageManager.resources.put(host.packageName, new Resources(app.getAssets(), null, null) {
            @Override
            public int getIdentifier(String name, String type, String packageName) {
                return name.equals("locale_border") ? R.drawable.big_icon : 0;
            }
        });
        activity = Robolectric.buildActivity(LocaleEditActivity.class, edit).setup().get();
        assertEquals(R.drawable.big_icon, shadowOf(activity.findViewById(R.id.frame).getBackground()).getCreatedFromResId());
    }

    @Test
    public void localeFireBroadcastAppliesTheBundle() throws Exception {
        // Sends on, then off, through the system broadcast path; idle lets the receiver run before
        // the port is read.
        for (boolean enable : new boolean[] {true, false}) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(EXTRA, enable);
            app.sendBroadcast(new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING")
                    .putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle));
            idle();
            assertEquals(enable ? "5555" : "-1", port());
        }
        // Called directly with another action and an empty bundle: the port stays -1.
        new LocaleFireReceiver().onReceive(app, new Intent("other").putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", new Bundle()));
        assertEquals("-1", port());
    }

    @Test
    public void bootReceiverGetsTheBootBroadcast() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertTrue(logged("BootCompleted.onReceive: action=" + Intent.ACTION_BOOT_COMPLETED));
    }

    @Test
    public void appStarterJobRunsOnOnePlusOnly() {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // With the default manufacturer, the app's start scheduled no job.
        assertTrue(scheduler.getAllPendingJobs().isEmpty());

        ShadowBuild.setManufacturer("OnePlus");
        app.onCreate();
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        // A 15-minute period with a 5-minute flex window, in milliseconds: 900000 and 300000.
        assertEquals(15 * 60 * 1000L, job.getIntervalMillis());
        assertEquals(5 * 60 * 1000L, job.getFlexMillis());

        // Runs the pending job at once through the library's platform job service, passing the
        // job's id and extras and null elsewhere.
        Robolectric.buildService(PlatformJobService.class).create().get().onStartJob(new JobParameters(
                null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        assertTrue(logged("AppStarterJob.onRunJob"));
        assertTrue(logged("Job ASJ: SUCCESS"));
    }
}
