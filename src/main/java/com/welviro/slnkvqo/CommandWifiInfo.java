package com.welviro.slnkvqo;

import O0.NoWhenBranchMatchedException;

import U0.EnumEntries;
import U0.EnumEntriesKt;

import app.util.Intrinsics;

import android.net.wifi.WifiInfo;

/**
 * Reads Wi-Fi details by sending text commands to VQOapp.scanner. With no scanner, the getters
 * return fallback values.
 */
public final class CommandWifiInfo extends WifiInfoProvider {
    private final String ssidKey = "ssid";
    private final String bssidKey = "bssid";
    private final String rssiKey = "RSSI";
    private final String unknownSsid = "Unknown SSID";
    private final String unknownBssid = "Unknown BSSID";
    private final String defaultRssi = "-9999";

    /**
     * Getters parse the cached outputs, so their values only change after update runs.
     */
    private String statusOutput = "";

    private String signalOutput = "";

    private String bssOutput = "";

    private enum WifiCommand {
        STATUS,
        SIGNAL_POLL,
        BSS_POLL;

        private static final EnumEntries lookup = EnumEntriesKt.enumEntries(values());
    }

    private String parseField(WifiCommand command, String key, String defaultValue) {
        String commandValue;
        switch (command) {
            case STATUS:
                commandValue = this.statusOutput;
                break;
            case SIGNAL_POLL:
                commandValue = this.signalOutput;
                break;
            case BSS_POLL:
                commandValue = this.bssOutput;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        String extractedValue = CommandParser.getValueFromCommand(commandValue, key, defaultValue);
        Intrinsics.checkNotNullExpressionValue(extractedValue, "getValueFromCommand(...)");
        return extractedValue;
    }

    @Override
    public void update(WifiInfo wifiInfo) {
        if (this.isAvailable()) {
            // STATUS must be refreshed before super.update, because that builds its BSS command
            // from getBssid, which parses statusOutput.
            this.statusOutput = VQOapp.scanner.sendCommand("STATUS");
            this.signalOutput = VQOapp.scanner.sendCommand("SIGNAL_POLL");
        }

        super.update(wifiInfo);
    }

    @Override
    public String getBssid() {
        String bssid = "Unknown BSSID";
        if (this.isAvailable()) {
            bssid = this.parseField(WifiCommand.STATUS, this.bssidKey, this.unknownBssid);
        }

        return bssid;
    }

    @Override
    public String getRssi() {
        // Unlike the other getters, this returns "" rather than its fallback when the scanner is
        // absent.
        String rssi = "";
        if (this.isAvailable()) {
            rssi = this.parseField(WifiCommand.SIGNAL_POLL, this.rssiKey, this.defaultRssi);
        }

        return rssi;
    }

    @Override
    public String getSsid() {
        String ssid = "Unknown SSID";
        if (this.isAvailable()) {
            ssid = this.parseField(WifiCommand.STATUS, this.ssidKey, this.unknownSsid);
        }

        return ssid;
    }

    @Override
    public boolean hasChanged() {
        boolean changed = false;
        // True when the scanner exists and at least one field differs from its fallback. Each
        // getter reparses on every call.
        if (this.isAvailable() && (!Intrinsics.areEqual(this.getSsid(), this.unknownSsid) || !Intrinsics.areEqual(this.getBssid(), this.unknownBssid) || !Intrinsics.areEqual(this.getRssi(), this.defaultRssi))) {
            changed = true;
        }

        return changed;
    }

    @Override
    public boolean isAvailable() {
        // Checked on every call, so availability can change between an update and a later getter.
        return VQOapp.scanner != null;
    }
}
