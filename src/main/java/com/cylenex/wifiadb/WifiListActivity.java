/*
 * Lets the user pick Wi-Fi names, merging four sources into one sorted list: names passed in by
 * the caller, networks saved on the device, the connected network and names from a live scan. A
 * name already listed is updated rather than added again, matched exactly and case-sensitively.
 * Tapping a row toggles its selection, and doAddSSID adds a typed name. doSave returns the
 * selected names under "com.cylenex.wifiadb.selectedWifis" with RESULT_OK.
 */
package com.cylenex.wifiadb;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import common.util.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WifiListActivity extends AppCompatActivity {

	static class WifiEntry implements Comparable<WifiEntry> {
		boolean inRange;
		boolean configured;
		boolean connected;
		boolean selected;
		String ssid;

		@Override
		public int compareTo(WifiEntry o) {
			if (connected && !o.connected) return -1;
			if (!connected && o.connected) return 1;

			if (selected && !o.selected) return -1;
			if (!selected && o.selected) return 1;

			if (inRange && !o.inRange) return -1;
			if (!inRange && o.inRange) return 1;

			if (configured && !o.configured) return -1;
			if (!configured && o.configured) return 1;

			String s1 = ssid == null ? "" : ssid;
			String s2 = o.ssid == null ? "" : o.ssid;
			return s1.compareToIgnoreCase(s2);
		}
	}

	/**
	 * Shared by the adapter, the scan receiver and the button handlers. The adapter wraps this
	 * same list, so changes show after notifyDataSetChanged.
	 */
	private ArrayList<WifiEntry> wifiEntries;
	private WifiListAdapter wifiAdapter;
	private ScanResultReceiver scanReceiver;

	private static AlertDialog createInputDialog(Context context, CharSequence title, InputCallback callback) {
		View view = LayoutInflater.from(context).inflate(R.layout.input_text_dialog, null);
		EditText editText = view.findViewById(R.id.inputText);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		builder.setTitle(title);
		builder.setPositiveButton(R.string.label_ok, (dialog, whichButton) -> {
			// Input is trimmed, so "  Home " becomes "Home", and a blank entry arrives as "".
			String input = editText.getText().toString().trim();
			callback.onInput(input);
		});
		builder.setNegativeButton(R.string.label_cancel, null);
		final AlertDialog dialog = builder.create();

		// Show keyboard when the input field gets focus
		editText.setOnFocusChangeListener((view1, hasFocus) -> {
			if (hasFocus) {
				dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		});
		return dialog;
	}

	@SuppressWarnings("unused")
	public void doAddSSID(View v) {
		// A name already listed only becomes selected; a new name is added as selected but not in
		// range, saved or connected.
		createInputDialog(this, getString(R.string.label_wifi_ssid), ssid -> {
			if (!ssid.isEmpty()) {
				boolean found = false;
				for (WifiEntry entry : wifiEntries) {
					if (TextUtils.equals(entry.ssid, ssid)) {
						entry.selected = true;
						found = true;
					}
				}
				if (!found) {
					WifiEntry entry = new WifiEntry();
					entry.ssid = ssid;
					entry.selected = true;
					wifiEntries.add(entry);
				}

				Collections.sort(wifiEntries);
				wifiAdapter.notifyDataSetChanged();
			}
		}).show();
	}

	@SuppressWarnings("unused")
	public void doSave(View v) {
		ArrayList<String> selectedSsids = new ArrayList<>();
		for (WifiEntry entry : wifiEntries) {
			// Names are collected in the current sort order.
			if (entry.selected) selectedSsids.add(entry.ssid);
		}
		// An empty selection still returns RESULT_OK, with an empty array.
		String[] ssids = new String[selectedSsids.size()];
		selectedSsids.toArray(ssids);

		Intent result = new Intent();
		result.putExtra("com.cylenex.wifiadb.selectedWifis", ssids);
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	void loadWifiEntries() {
		// The caller's names come first, so a saved or connected network with the same name
		// updates that entry instead of adding another.
		wifiEntries = new ArrayList<>();

		// get the saved wifi list
		Intent intent = getIntent();
		String[] savedSSIDs = intent.getStringArrayExtra("com.cylenex.wifiadb.selectedWifis");
		if (savedSSIDs != null) {
			for (String ssid : savedSSIDs) {
				WifiEntry entry = new WifiEntry();
				entry.ssid = ssid;
				entry.selected = true;
				wifiEntries.add(entry);
			}
		}

		// get saved (configured) networks
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> cList = wifiManager.getConfiguredNetworks();
		if (cList != null) {
			for (WifiConfiguration config : cList) {
				WifiEntry entry = new WifiEntry();
				// A saved network with no SSID is listed under a fixed placeholder label.
				entry.ssid = config.SSID == null ? "<???>" : config.SSID;
				entry.configured = true;

				// remove double quotes at start and end
				if (entry.ssid.startsWith("\"") && entry.ssid.endsWith("\"")) {
					entry.ssid = entry.ssid.substring(1, entry.ssid.length()-1);
				}

				boolean exists = false;
				for (WifiEntry ent : wifiEntries) {
					if (TextUtils.equals(ent.ssid, entry.ssid)) {
						exists = true;
						break;
					}
				}
				if (!exists) wifiEntries.add(entry);
			}
		}

		// When a name comes back, it is unquoted the same way and marked connected, and added if
		// not yet listed.
		String connectedSsid = WifiAdbController.getInstance(this).getCurrentSsid();
		if (connectedSsid != null) {
			// remove double quotes at start and end
			if (connectedSsid.startsWith("\"") && connectedSsid.endsWith("\"")) {
				connectedSsid = connectedSsid.substring(1, connectedSsid.length()-1);
			}

			boolean found = false;
			for (WifiEntry entry : wifiEntries) {
				if (TextUtils.equals(entry.ssid, connectedSsid)) {
					entry.connected = true;
					found = true;
				}
			}
			if (!found) {
				WifiEntry entry = new WifiEntry();
				entry.ssid = connectedSsid;
				entry.connected = true;
				wifiEntries.add(entry);
			}
		}

		Collections.sort(wifiEntries);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_list_activity);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ic_cancel);
		}

		// Entries must be loaded before the adapter is built, because the adapter holds this list.
		loadWifiEntries();
		wifiAdapter = new WifiListAdapter(wifiEntries);
		ListView list = findViewById(R.id.wifiList);
		list.setAdapter(wifiAdapter);
		list.setItemsCanFocus(true);
		// A tap flips only the selection and the list is not resorted, so the row stays where it
		// is.
		list.setOnItemClickListener((adapterView, view, i, l) -> {
			WifiEntry entry = wifiEntries.get(i);
			Logger.debug("onItemClick: {}: {} -> {}", entry.ssid, entry.selected, !entry.selected);
			entry.selected = !entry.selected;
			wifiAdapter.notifyDataSetChanged();
		});

		// Registered in onStart and unregistered in onStop; the two must stay paired.
		scanReceiver = new ScanResultReceiver();
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		registerReceiver(scanReceiver, intentFilter);

		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Results come back as a broadcast to scanReceiver.
		wifiManager.startScan();
	}

	@Override
	protected void onStop() {
		unregisterReceiver(scanReceiver);
		super.onStop();
	}

	public interface InputCallback {
		void onInput(String input);
	}

	class WifiListAdapter extends ArrayAdapter<WifiEntry> {
		WifiListAdapter(List<WifiEntry> objects) {
			super(WifiListActivity.this, R.layout.wifi_item, objects);
		}

		@Override
		public WifiEntry getItem(int i) {
			// Reads the activity's list, which is the same list given to the constructor.
			return wifiEntries.get(i);
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			View rowView = view;

			// A recycled row is reused, and a new one is inflated only when none is given.
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.wifi_item, viewGroup, false);
			}

			WifiEntry entry = getItem(i);

			TextView textView = rowView.findViewById(R.id.ssid);
			CheckBox checkBox = rowView.findViewById(R.id.check);

			textView.setText(entry.ssid);
			checkBox.setChecked(entry.selected);
			// The connected network is shown in bold.
			textView.setTypeface(entry.connected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

			return rowView;
		}
	}

	class ScanResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent){
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().
				getSystemService(Context.WIFI_SERVICE);

			if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
				List<ScanResult> scanResults = wifiManager.getScanResults();
				for (ScanResult result : scanResults) {
					WifiEntry entry = new WifiEntry();
					Logger.debug("Found: {}", result.SSID);
					// A null or empty SSID becomes "" and is dropped below, as is one made of just
					// a pair of quotes; a lone quote is a name.
					entry.ssid = TextUtils.isEmpty(result.SSID) ? "" : result.SSID;

					// remove double quotes at start and end
					if (entry.ssid.length() > 1 && entry.ssid.startsWith("\"") && entry.ssid.endsWith("\"")) {
						entry.ssid = entry.ssid.substring(1, entry.ssid.length()-1);
					}

					// don't list unnamed wifis
					if (TextUtils.isEmpty(entry.ssid)) continue;

					boolean exists = false;
					for (WifiEntry ent : wifiEntries) {
						// A known name is only flagged in range; its selection and other flags
						// stay as they were.
						if (TextUtils.equals(ent.ssid, entry.ssid)) {
							exists = true;
							ent.inRange = true;
							break;
						}
					}
					if (!exists) {
						entry.inRange = true;
						wifiEntries.add(entry);
					}
				}

				Collections.sort(wifiEntries);
				wifiAdapter.notifyDataSetChanged();
				// The progress indicator is hidden once the first batch of results has been
				// merged.
				findViewById(R.id.scanningProgress).setVisibility(View.GONE);
			}
		}
	}
}
