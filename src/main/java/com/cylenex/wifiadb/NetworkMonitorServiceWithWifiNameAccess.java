package com.cylenex.wifiadb;

import c.t.t.AppLog;

public class NetworkMonitorServiceWithWifiNameAccess extends NetworkMonitorService {

    @Override
    public void onCreate() {
        AppLog.log("NetworkMonitorServiceWithWifiNameAccess.onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        AppLog.log("NetworkMonitorServiceWithWifiNameAccess.onDestroy");
        super.onDestroy();
    }
}
