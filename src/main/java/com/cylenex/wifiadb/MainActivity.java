/*
 * Runs the main screen where the user turns Wi-Fi ADB on or off and sees the adb connect command.
 * The switch and doOnOff pass the wanted state to applyWifiState, which calls the controller and
 * redraws through updateUIState. updateUIState also receives StateEvent posts from the EventBus
 * between onStart and onStop. On each resume the screen either asks the user to activate network
 * monitoring in a bottom sheet or, when the monitor service runs, lets the controller react to the
 * current network.
 */
package com.cylenex.wifiadb;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import common.util.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity {

    private PermissionHelper permissionHelper;
    private WifiAdbController wifiAdbManager;

    private ImageButton iconButton;
    private SwitchCompat onOffSwitch;
    private TextView ipAndPortView;
    private TextView userMessageView;
    private BottomSheetDialog activationDialog;

    /**
     * Any exception from the controller, the redraw or the state check shows the root-required
     * message and sets the switch back to the opposite of the requested state.
     */
    private void applyWifiState(boolean enableWifi) {
        try {
            wifiAdbManager.setWifiAdbEnabled(enableWifi);
            updateUIState(null);

            if (!wifiAdbManager.isWifiAdbOn()) {
                userMessageView.setText("");
            }
        } catch (Exception e) {
            Logger.error("Exception", e);
            userMessageView.setText(R.string.message_root_required);
            onOffSwitch.setChecked(!enableWifi);
        }
    }

    /**
     * Toggles relative to the controller's current state rather than the switch. The outer catch
     * covers the isWifiAdbOn call made before applyWifiState's own handler.
     */
    public void doOnOff(View view) {
        try {
            applyWifiState(!wifiAdbManager.isWifiAdbOn());
        } catch (Exception e) {
            Logger.error("Exception", e);
            userMessageView.setText(R.string.message_root_required);
        }
    }

    private void showActivationDialog() {
        // Prevents a second sheet from stacking, since onResume runs again each time the activity
        // returns while monitoring is still off.
        if (activationDialog != null) {
            return;
        }
        NotificationHelper.cancelAlertNotification(MainActivity.this);

        View contentView = LayoutInflater.from(MainActivity.this).inflate(R.layout.activate_wifi_monitoring_dialog, null);
        activationDialog = new BottomSheetDialog(MainActivity.this);
        activationDialog.setContentView(contentView);
        // Neither back nor an outside touch closes the sheet, so the OK button is the only way to
        // dismiss it.
        activationDialog.setCanceledOnTouchOutside(false);
        activationDialog.setCancelable(false);
        activationDialog.setDismissWithAnimation(true);
        activationDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        Button btnOk = contentView.findViewById(R.id.ok);
        btnOk.setOnClickListener(v -> {
            // The service is started here only when the helper reports that no permission request
            // was needed.
            if (!permissionHelper.requestLocationPermissionIfNeeded()) {
                NetworkMonitorService.start(MainActivity.this);
            }

            activationDialog.dismiss();
            // Clearing the field lets a later resume build a fresh sheet.
            activationDialog = null;
        });
        activationDialog.show();
    }

    @SuppressLint({"SourceLockedOrientationActivity", "ClickableViewAccessibility"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Before Lollipop, the launcher icon is shown in the action bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setIcon(R.mipmap.ic_launcher);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        permissionHelper = new PermissionHelper(this);
        wifiAdbManager = WifiAdbController.getInstance(this);
        wifiAdbManager.updateNotifications();

        setContentView(R.layout.main);

        iconButton = findViewById(R.id.bigIcon);
        onOffSwitch = findViewById(R.id.onOffSwitch);
        ipAndPortView = findViewById(R.id.ipAndPort);
        userMessageView = findViewById(R.id.userMessage);

        // Dims the icon while it is pressed and clears the tint on release. Returning false leaves
        // the event unconsumed, so normal click handling still runs.
        iconButton.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                iconButton.setColorFilter(Color.argb(150, 155, 155, 155), PorterDuff.Mode.SRC_ATOP);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                iconButton.setColorFilter(null);
            }
            return false;
        });

        onOffSwitch.setTextOn("On");
        onOffSwitch.setTextOff("Off");
        // CompoundButton fires this only when the checked state actually changes, so updateUIState
        // setting the same value does not loop back into applyWifiState.
        onOffSwitch.setOnCheckedChangeListener((switchView, checked) -> {
            applyWifiState(checked);
        });

        EulaDialog.showEulaDialog(MainActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws first so the screen matches the controller even if the state changed while the
        // activity was paused.
        updateUIState(null);
        NotificationHelper.cancelAlertNotification(MainActivity.this);

        if (!NetworkMonitorService.isRunning()) {
            showActivationDialog();
        } else {
            wifiAdbManager.handleNetworkChange();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairing registration with onStart and onStop keeps EventBus from delivering events to a
        // stopped activity.
        EventBus.getDefault().register(MainActivity.this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards every result to the helper without checking the request code here.
        permissionHelper.handlePermissionResult(requestCode, permissions, grantResults);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.settings:
                Intent myIntent = new Intent(MainActivity.this, SettingsActivity.class);
                MainActivity.this.startActivity(myIntent);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Empty marker type: posting one on the EventBus makes updateUIState redraw on the main
     * thread.
     */
    static class StateEvent {
    }

    /**
     * Also called directly with null; the event argument is never read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUIState(StateEvent event) {
        // A null address means the device is not on a local network. That disables the icon and,
        // while ADB is off, the switch.
        String ipAddr = wifiAdbManager.getDeviceIpAddress();
        iconButton.setEnabled(ipAddr != null);

        try {
            onOffSwitch.setVisibility(View.VISIBLE);
            if (wifiAdbManager.isWifiAdbOn()) {
                onOffSwitch.setEnabled(true);
                iconButton.setImageResource(R.drawable.big_icon);
                StringBuilder builder = new StringBuilder();
                String ipAndPortAsStr = ipAddr == null ? getString(R.string.message_device_not_on_local_network) :
                        builder.append(getString(R.string.message_on_computer_run)).append("\n").append("adb connect ").append(ipAddr).append(":5555").toString();
                ipAndPortView.setText(ipAndPortAsStr);
                onOffSwitch.setChecked(true);
            } else {
                onOffSwitch.setEnabled(ipAddr != null);
                iconButton.setImageResource(R.drawable.big_icon_gray);
                onOffSwitch.setChecked(false);
                userMessageView.setText("");
                // Both choices span two lines, with the blank line padding out the view.
                ipAndPortView.setText(ipAddr == null ? (getString(R.string.message_device_not_on_local_network) + "\n ") : " \n ");
            }
        } catch (Exception e) {
            // A failure here, such as from isWifiAdbOn, hides the switch and shows the
            // root-required message instead of the command.
            Logger.error("Exception", e);
            iconButton.setImageResource(R.drawable.big_icon_gray);
            onOffSwitch.setVisibility(View.INVISIBLE);
            ipAndPortView.setText(R.string.message_root_required);
        }
    }
}
