/*
 * Asks for the location permission on API 27 and later, handles the answer, and then starts
 * NetworkMonitorService. It wraps either an activity or a fragment, and whichever was given issues
 * the request and the rationale checks. requestLocationPermissionIfNeeded shows an explanation
 * dialog whose OK button requests with code 101. The host must forward its permission results to
 * handlePermissionResult, which reacts only to that code.
 */
package com.cylenex.wifiadb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

class PermissionHelper {
	/**
	 * The same code is used for the request and for the result check; results with any other code
	 * are ignored.
	 */
	private static int PERMISSION_REQUEST_CODE = 101;

	private Activity activity;
	private Fragment fragment;
	/**
	 * Taken once at construction; for a fragment, getContext() is null until it is attached.
	 */
	private Context context;

	PermissionHelper(Activity activity) {
		this.activity = activity;
		context = activity;
	}

	PermissionHelper(Fragment fragment) {
		this.fragment = fragment;
		context = fragment.getContext();
	}

	private void openAppSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
			Uri.fromParts("package", context.getPackageName(), null));
		// FLAG_ACTIVITY_NEW_TASK lets the settings screen start even when context is not an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		// Below API 27 nothing was requested, so there is nothing to handle.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) return;
		if (requestCode != PERMISSION_REQUEST_CODE) return;

		boolean permissionDenied = false;
		for(int i = 0; i < permissions.length; i++){
			boolean shouldShowRequestPermissionRationale;
			if (activity != null) {
				shouldShowRequestPermissionRationale = activity.shouldShowRequestPermissionRationale(permissions[i]);
			}
			else {
				shouldShowRequestPermissionRationale = fragment.shouldShowRequestPermissionRationale(permissions[i]);
			}
			if (grantResults[i] == PackageManager.PERMISSION_DENIED &&
				!shouldShowRequestPermissionRationale) {
				// The user clicked on Deny and select the "Don't ask again" check box
				permissionDenied = true;
			}
		}

		// One such permission in the batch is enough to send the user to the app's settings page.
		if (permissionDenied) {
			openAppSettings();
		}

		// Runs whether the permission was granted or not.
		NetworkMonitorService.start(context);
	}

	boolean requestLocationPermissionIfNeeded() {
		// location permission is checked from API 27 on, API 29+ needs the fine one
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) return false;

		final String permission;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			permission = android.Manifest.permission.ACCESS_FINE_LOCATION;
		}
		else {
			permission = android.Manifest.permission.ACCESS_COARSE_LOCATION;
		}

		// Returns false when granted, so the caller proceeds at once. Returning true means a
		// dialog is showing and the answer arrives later through handlePermissionResult.
		if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) return false;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.message_location_permission_explanation);
		builder.setPositiveButton(R.string.label_ok, (dialog, which) -> {
			if (activity != null) {
				activity.requestPermissions(new String[]{permission}, PERMISSION_REQUEST_CODE);
			}
			else {
				fragment.requestPermissions(new String[]{permission}, PERMISSION_REQUEST_CODE);
			}
		});
		builder.show();
		return true;
	}

}
