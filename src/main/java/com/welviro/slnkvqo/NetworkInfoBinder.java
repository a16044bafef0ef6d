/*
 * Binder that reports the current SSID and BSSID. Each call builds a fresh CommandWifiInfo and
 * updates it before reading.
 */
package com.welviro.slnkvqo;

public final class NetworkInfoBinder extends INetworkInfoService.Stub {

    NetworkInfoBinder() {
    }

    @Override
    public String getNetworkName() {
        CommandWifiInfo info = new CommandWifiInfo();
        info.update(null);

        return info.getCurrentSsid();
    }

    @Override
    public String getNetworkDetails() {
        CommandWifiInfo info = new CommandWifiInfo();
        info.update(null);

        return info.getBssid();
    }
}
