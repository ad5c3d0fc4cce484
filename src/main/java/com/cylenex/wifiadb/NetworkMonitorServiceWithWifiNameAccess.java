/*
 * Behaves as NetworkMonitorService, adding only debug log lines before the inherited create and
 * destroy steps run.
 */
package com.cylenex.wifiadb;

import common.util.log.Logger;

public class NetworkMonitorServiceWithWifiNameAccess extends NetworkMonitorService {

    @Override
    public void onCreate() {
        Logger.debug("NetworkMonitorServiceWithWifiNameAccess.onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.debug("NetworkMonitorServiceWithWifiNameAccess.onDestroy");
        super.onDestroy();
    }
}
