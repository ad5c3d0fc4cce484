/*
 * Provides the edit screen a plug-in host opens to configure the Wi-Fi ADB action. On a fresh
 * launch it sets the toggle from the bundle the host forwarded. When the screen closes, by finish
 * or the up arrow, it returns a bundle holding the toggle state plus a short on/off label for the
 * host to display. The receiver that fires the setting reads the same extra key to apply it.
 */
package com.cylenex.wifiadb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public final class LocaleEditActivity extends AppCompatActivity {
    /**
     * When true, finish reports RESULT_CANCELED and returns no bundle.
     */
    private boolean cancelled = false;

    @Override
    public boolean onSupportNavigateUp() {
        // Routing up navigation through finish means the result is built the same way as when the
        // user presses back.
        finish();
        return true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locale_settings);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        /*
         * If the Locale plug-in was triggered by a breadcrumb indicating the
         * originating activity, it can be obtained via
         * com.twofortyfouram.locale.intent.extra.BREADCRUMB.
         */
        final String breadcrumb = getIntent().getStringExtra("com.twofortyfouram.locale.intent.extra.BREADCRUMB");
        if (breadcrumb != null) {
            // For example, a breadcrumb of "Edit" gives the title "Edit > " followed by the app
            // name.
            setTitle(String.format("%s%s%s", breadcrumb, " > ", getResources().getString(R.string.app_name)));
        }
        final View borderView = findViewById(R.id.frame);
        borderView.setBackgroundDrawable(LocaleHostResources.getDrawable(getPackageManager(), "locale_border"));

        // Only on a first creation; after recreation the toggle keeps the state the framework
        // restored instead of being reset from the host's bundle.
        if (savedInstanceState == null) {
            Bundle forwardedBundle = getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
            if (forwardedBundle != null) {
                // A missing key defaults to enabled.
                final boolean wifiAdbEnabled = forwardedBundle.getBoolean("com.cylenex.wifiadb.locale.INTENT_EXTRA_WIFI_ADB_ENABLED", true);
                ((CompoundButton) findViewById(R.id.wifi_adb_toggle)).setChecked(wifiAdbEnabled);
            }
        }
    }

    @Override
    public void finish() {
        if (cancelled) {
            setResult(RESULT_CANCELED);
        } else {
            CompoundButton wifiAdbToggle = findViewById(R.id.wifi_adb_toggle);
            boolean wifiAdbEnabled = wifiAdbToggle.isChecked();

            Intent resultIntent = new Intent();

            /*
             * This extra is the data to ourselves: either for the Activity or the BroadcastReceiver.
             */
            Bundle resultBundle = new Bundle();
            resultBundle.putBoolean("com.cylenex.wifiadb.locale.INTENT_EXTRA_WIFI_ADB_ENABLED", wifiAdbEnabled);
            resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", resultBundle);

            resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", getString(wifiAdbEnabled ? R.string.tasker_label_on : R.string.tasker_label_off));
            setResult(RESULT_OK, resultIntent);
        }

        super.finish();
    }
}
