/*
 * Serves as the base for Wi-Fi info sources. Subclasses supply the identity and signal getters and
 * isAvailable; update and the final getters handle details of the current access point, kept in
 * one BssInfo. update builds its command from getBssid, so a subclass that refreshes its own data
 * must do so before calling super.update, as CommandWifiInfo does. The final getters read whatever
 * the last update parsed and check availability again when called.
 */
package com.welviro.slnkvqo;

import app.styles.BssInfo;
import app.styles.ValueUtils;

import kotlin.jvm.internal.Intrinsics;

import android.net.wifi.WifiInfo;

/**
 * Base for Wi-Fi info sources. BSS details come from the service's reply to "BSS <bssid>", and
 * getters return "" when unavailable.
 */
public abstract class WifiInfoProvider {


    /**
     * Only update fills this in; before the first update while the service is available, the
     * getters read its initial state.
     */
    private final BssInfo bssInfo = new BssInfo();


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
            String bssCommand = "BSS " + this.getBssid();
            String bssResponse = VQOapp.slnkService.executeCommand(bssCommand);
            this.bssInfo.parse(bssResponse);
        }
    }

    public final String getApName() {
        String apName = "";
        if (isAvailable()) {
            apName = ValueUtils.formatStringForSsidApName(this.bssInfo.getApName());
            Intrinsics.checkNotNullExpressionValue(apName, "formatStringForSsidApName(...)");
        }

        return apName;
    }

    public final String getSummary() {
        String summary = "";
        if (isAvailable()) {
            String band = ValueUtils.getRangeLabel(VQOapp.getAppContext(), this.bssInfo.getFreq());
            // Example: channel 36 at 5180 gives "36, 5180 MHz, " followed by the band label that
            // ValueUtils.getRangeLabel works out from the frequency.
            summary = this.bssInfo.getChannel() + ", " + this.bssInfo.getFreq() + " MHz, " + band;
        }

        return summary;
    }

    public final String getChannelUtilization() {
        String channelUtilization = "";
        if (isAvailable()) {
            channelUtilization = this.bssInfo.getChannelUtilizationPercent();
            Intrinsics.checkNotNullExpressionValue(channelUtilization, "getChannelUtilizationPercent(...)");
        }

        return channelUtilization;
    }

    public final String getFrequency() {
        String frequency = "";
        if (isAvailable()) {
            frequency = this.bssInfo.getFreq();
            Intrinsics.checkNotNullExpressionValue(frequency, "getFreq(...)");
        }

        return frequency;
    }


    public final String getNoise() {
        String noise = "";
        if (isAvailable()) {
            noise = this.bssInfo.getNoise();
            Intrinsics.checkNotNullExpressionValue(noise, "getNoise(...)");
        }
        return noise;
    }
}
