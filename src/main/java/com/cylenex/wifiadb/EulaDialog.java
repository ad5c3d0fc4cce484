/*
 * Shows the license text in a bottom sheet until the user accepts it. Acceptance is stored as
 * "EULA_Accepted" in the default shared preferences, so later calls return at once. Declining
 * closes the calling activity.
 */
package com.cylenex.wifiadb;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

class EulaDialog {
	static void showEulaDialog(Activity activity) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// Once accepted, no dialog is built at all.
		if (preferences.getBoolean("EULA_Accepted", false)) return;

		View sheetView = LayoutInflater.from(activity).inflate(R.layout.legal_dialog, null);
		final BottomSheetDialog dialog = new BottomSheetDialog(activity);
		dialog.setContentView(sheetView);
		// Both cancel paths are off, so the sheet can only close through the two buttons below.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		dialog.setDismissWithAnimation(true);
		dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

		TextView tv = sheetView.findViewById(R.id.legalMessage);
		tv.setText(HtmlCompat.fromHtml(activity.getString(R.string.html_eula_prompt), HtmlCompat.FROM_HTML_MODE_LEGACY));
		// Without LinkMovementMethod the links in the HTML prompt would show but not respond to
		// taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());

		Button b = sheetView.findViewById(R.id.agreeButton);
		b.setOnClickListener(view -> {
			preferences.edit().putBoolean("EULA_Accepted", true).apply();
			dialog.dismiss();
		});

		b = sheetView.findViewById(R.id.cancel);
		b.setOnClickListener(view -> {
			dialog.dismiss();
			// The flag stays false, so the sheet appears again on the next call.
			activity.finish();
		});
		dialog.show();
	}
}
