package com.welviro.slnkvqo;

import app.styles.BssInfo;
import app.styles.ValueUtils;

import kotlin.jvm.internal.Intrinsics;

import android.net.wifi.WifiInfo;

/**
 * Base for Wi-Fi info sources. BSS details come from the scanner's reply to "BSS <bssid>", and
 * getters return "" when unavailable.
 */
public abstract class WifiInfoProvider {


    /**
     * A single BssInfo is reused, and each update parses into it.
     */
    private final BssInfo scanHistory = new BssInfo();


    public abstract String getCurrentSsid();

    public abstract String getBssid();

    public abstract String getRssi();

    public abstract boolean isValid();

    public abstract String getMacAddress();

    public abstract String getAverageRssi();

    public abstract String getLossRatio();

    public abstract String getTxPacketRate();

    public abstract String getRxPacketRate();

    public abstract String getBufferScore();

    public abstract boolean isAvailable();

    public void update(WifiInfo wifiInfo) {
        if (this.isAvailable()) {
            // Subclasses must refresh whatever getBssid reads before calling this. For example,
            // with no status the command is "BSS Unknown BSSID".
            String bssCommand = "BSS " + this.getBssid();
            String bssResponse = VQOapp.scanner.executeCommand(bssCommand);
            this.scanHistory.parse(bssResponse);
        }
    }

    public final String getSsidName() {
        String ssid = "";
        if (isAvailable()) {
            ssid = ValueUtils.formatStringForSsidApName(this.scanHistory.getSsidText());
            Intrinsics.checkNotNullExpressionValue(ssid, "formatStringForSsidApName(...)");
        }

        return ssid;
    }

    public final String getSummary() {
        String summary = "";
        if (isAvailable()) {
            String band = ValueUtils.getRangeLabel(VQOapp.getAppContext(), this.scanHistory.getFreq());
            // For example, channel 36 at 5180 MHz gives "36, 5180 MHz, " followed by the band
            // label.
            summary = this.scanHistory.getChannel() + ", " + this.scanHistory.getFreq() + " MHz, " + band;
        }

        return summary;
    }

    public final String getChannelUtilization() {
        String channelUtilization = "";
        if (isAvailable()) {
            channelUtilization = this.scanHistory.getQualityPercent();
            Intrinsics.checkNotNullExpressionValue(channelUtilization, "getQualityPercent(...)");
        }

        return channelUtilization;
    }

    public final String getFrequency() {
        String frequency = "";
        if (isAvailable()) {
            frequency = this.scanHistory.getFreq();
            Intrinsics.checkNotNullExpressionValue(frequency, "getFreq(...)");
        }

        return frequency;
    }


    public final String getNoise2() {
        String noise = "";
        if (isAvailable()) {
            noise = this.scanHistory.getNoise();
            Intrinsics.checkNotNullExpressionValue(noise, "getNoise(...)");
        }
        return noise;
    }
}
