/*
 * Drives a cold start on a Wi-Fi connection and prints every visible text, switch and icon of the
 * main window and of any open dialog. It then checks the first-start state: ADB off, an icon
 * shown, no address and the agreement sheet open.
 */
package com.cylenex.wifiadb;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android does: the manifest's application, the services it starts, then the
 * launcher activity; prints what the main screen shows. README's start command runs this test.
 */
public class AppStartTest extends AppTestBase {

    @Test
    public void startsAndShowsMainScreen() throws Exception {
        connect(ConnectivityManager.TYPE_WIFI, "\"Home\"", "192.168.1.23");
        // Creates and starts the services queued by the application's own start before the
        // activity is built.
        runStartedServices();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        StringBuilder screen = new StringBuilder("Main screen:\n");
        print(activity.getWindow().getDecorView(), screen);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs that were shown but are closed again are skipped.
            if (!dialog.isShowing()) continue;
            screen.append("Open sheet or dialog:\n");
            print(dialog.getWindow().getDecorView(), screen);
        }
        System.out.print(screen);

        CompoundButton onOff = activity.findViewById(R.id.onOffSwitch);
        ImageButton icon = activity.findViewById(R.id.bigIcon);
        TextView address = activity.findViewById(R.id.ipAndPort);
        assertTrue(onOff.isShown() && onOff.isEnabled() && !onOff.isChecked());
        assertNotNull(icon.getDrawable());
        // With ADB off, the address view holds only two spaces around a line break.
        assertEquals(" \n ", address.getText().toString());
        assertTrue(screen.toString().contains(activity.getString(R.string.label_agree)));
    }

    private static void print(View view, StringBuilder out) {
        // Hidden and gone views are skipped together with their whole subtree. A switch prints its
        // state and, being a TextView too, its label on the same line.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof CompoundButton) out.append(((CompoundButton) view).isChecked() ? "  [on]" : "  [off]");
        if (view instanceof ImageButton) out.append("  (icon)\n");
        if (view instanceof TextView) out.append("  ").append(((TextView) view).getText().toString().trim()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
