/*
 * Backs a Quick Settings tile that mirrors and toggles Wi-Fi ADB. While the tile is visible, the
 * system calls onStartListening, which draws the tile from the controller's state. A tap asks the
 * controller for the opposite of the tile's shown state, then redraws from what the controller
 * reports.
 */
package com.cylenex.wifiadb;

import android.annotation.TargetApi;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

@TargetApi(Build.VERSION_CODES.N)
public class QuickSettingsTileService extends TileService {
    @Override
    public void onTileAdded() {
    }

    @Override
    public void onTileRemoved() {
    }

    /**
     * Label, icon and state must be set before updateTile, which pushes them to the system UI.
     */
    private void updateTile(boolean isWifiAdbEnabled) {
        Tile tile = getQsTile();

        tile.setLabel(getString(R.string.app_name));

        tile.setIcon(Icon.createWithResource(QuickSettingsTileService.this, isWifiAdbEnabled ? R.drawable.ic_stat_active : R.drawable.ic_stat_inactive));

        tile.setState(isWifiAdbEnabled ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
        tile.updateTile();
    }

    @Override
    public void onStartListening() {
        WifiAdbController wifiAdbManager = WifiAdbController.getInstance(QuickSettingsTileService.this);
        try {
            updateTile(wifiAdbManager.isWifiAdbOn());
        } catch (Exception e) {
            // the tile is left unchanged
        }
    }

    @Override
    public void onStopListening() {
    }

    @Override
    public void onClick() {
        WifiAdbController wifiAdbManager = WifiAdbController.getInstance(QuickSettingsTileService.this);

        try {
            boolean isTileEnabled = getQsTile().getState() == Tile.STATE_ACTIVE;
            wifiAdbManager.setWifiAdbEnabled(!isTileEnabled);
            // Reading back the real state keeps the tile correct even if the requested change did
            // not take effect.
            updateTile(wifiAdbManager.isWifiAdbOn());
        } catch (Exception e) {
            // the tile is left unchanged
        }
    }
}
