package com.welviro.slnkvqo;

import kotlin.NoWhenBranchMatchedException;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import kotlin.jvm.internal.Intrinsics;

import android.net.wifi.WifiInfo;
import android.os.SystemClock;

import java.util.Locale;

/**
 * Reads Wi-Fi details by sending text commands to VQOapp.slnkService. With no slnkService, the getters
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

    private String countsOutput = "";

    /**
     * TXGOOD, TXBAD and RXGOOD from the last two PKTCNT_POLL replies (-1 where a count is
     * missing), and when each was read: the rates and the loss ratio are taken over that span.
     */
    private long[] previousCounts;
    private long[] currentCounts;
    private long previousTime;
    private long currentTime;

    private enum WifiCommand {
        STATUS,
        SIGNAL_POLL,
        BSS_POLL,
        PKTCNT_POLL;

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
            case PKTCNT_POLL:
                commandValue = this.countsOutput;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        String extractedValue = SlnkVqoServiceImpl.extractValue(commandValue, key, defaultValue);
        Intrinsics.checkNotNullExpressionValue(extractedValue, "getValueFromCommand(...)");
        return extractedValue;
    }

    @Override
    public void update(WifiInfo wifiInfo) {
        if (this.isAvailable()) {
            // STATUS must be refreshed before super.update, because that builds its BSS command
            // from getBssid, which parses statusOutput.
            this.statusOutput = VQOapp.slnkService.executeCommand("STATUS");
            this.signalOutput = VQOapp.slnkService.executeCommand("SIGNAL_POLL");
            this.countsOutput = VQOapp.slnkService.executeCommand("PKTCNT_POLL");
            this.previousCounts = this.currentCounts;
            this.previousTime = this.currentTime;
            this.currentCounts = new long[]{this.parseCount("TXGOOD"), this.parseCount("TXBAD"),
                    this.parseCount("RXGOOD")};
            this.currentTime = SystemClock.elapsedRealtime();
        }

        super.update(wifiInfo);
    }

    @Override
    public String getBssid() {
        String bssid = this.unknownBssid;
        if (this.isAvailable()) {
            bssid = this.parseField(WifiCommand.STATUS, this.bssidKey, this.unknownBssid);
        }

        return bssid;
    }

    @Override
    public String getRssi() {
        // Unlike the other getters, this returns "" rather than its fallback when the service is
        // absent.
        String rssi = "";
        if (this.isAvailable()) {
            rssi = this.parseField(WifiCommand.SIGNAL_POLL, this.rssiKey, this.defaultRssi);
        }

        return rssi;
    }

    @Override
    public String getCurrentSsid() {
        String ssid = this.unknownSsid;
        if (this.isAvailable()) {
            ssid = this.parseField(WifiCommand.STATUS, this.ssidKey, this.unknownSsid);
        }

        return ssid;
    }

    @Override
    public boolean isValid() {
        boolean changed = false;
        // True when the service exists and at least one field differs from its fallback. Each
        // getter reparses on every call.
        if (this.isAvailable() && (!Intrinsics.areEqual(this.getCurrentSsid(), this.unknownSsid) || !Intrinsics.areEqual(this.getBssid(), this.unknownBssid) || !Intrinsics.areEqual(this.getRssi(), this.defaultRssi))) {
            changed = true;
        }

        return changed;
    }

    @Override
    public String getMacAddress() {
        return this.parseField(WifiCommand.STATUS, "address", "Unknown MAC");
    }

    @Override
    public String getAverageRssi() {
        return this.parseField(WifiCommand.SIGNAL_POLL, "AVG_RSSI", "n/a");
    }

    /**
     * dB of signal left above the roam trigger, as the supplicant reports it.
     */
    @Override
    public String getBufferScore() {
        return this.parseField(WifiCommand.SIGNAL_POLL, "BUFFER_SCORE", "n/a");
    }

    @Override
    public String getTxPacketRate() {
        return this.packetRate(0);
    }

    @Override
    public String getRxPacketRate() {
        return this.packetRate(2);
    }

    /**
     * Share of the frames sent since the previous update that failed, e.g. "2.5%".
     */
    @Override
    public String getLossRatio() {
        if (!this.hasTwoPolls(0) || !this.hasTwoPolls(1)) {
            return "n/a";
        }
        long failed = this.currentCounts[1] - this.previousCounts[1];
        long sent = this.currentCounts[0] - this.previousCounts[0] + failed;
        return String.format(Locale.getDefault(), "%.1f%%", sent == 0 ? 0.0 : failed * 100.0 / sent);
    }

    private String packetRate(int index) {
        if (!this.hasTwoPolls(index)) {
            return "n/a";
        }
        double seconds = (this.currentTime - this.previousTime) / 1000.0;
        return String.format(Locale.getDefault(), "%.1f pkt/s",
                (this.currentCounts[index] - this.previousCounts[index]) / seconds);
    }

    /**
     * A count that went down (the supplicant restarts them with each association) gives no rate.
     */
    private boolean hasTwoPolls(int index) {
        return this.previousCounts != null && this.currentTime > this.previousTime
                && this.previousCounts[index] >= 0 && this.currentCounts[index] >= this.previousCounts[index];
    }

    private long parseCount(String key) {
        try {
            return Long.parseLong(this.parseField(WifiCommand.PKTCNT_POLL, key, "-1"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public boolean isAvailable() {
        // Checked on every call, so availability can change between an update and a later getter.
        return VQOapp.slnkService != null;
    }
}
