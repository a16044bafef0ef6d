/*
 * Applies band selection on two-band boards with "DRIVER SETBAND" and a numeric code. Auto band
 * and both bands on send 0, 2.4 GHz alone sends 2, and 5 GHz alone sends 1. 6 GHz is never
 * requested here. When the enabled bands have no usable channels, the band that is off is switched
 * back on in the settings instead of sending a command.
 */
package app.styles;

import android.content.Context;

import com.welviro.slnkvqo.ChannelListUtils;
import com.welviro.slnkvqo.SlnkVqoServiceImpl;
import com.welviro.slnkvqo.VQOapp;

import java.util.Collection;

public final class TwoBandStrategy extends BandSettings {
    public static final TwoBandStrategy INSTANCE = new TwoBandStrategy();

    private TwoBandStrategy() {
        super();
    }

    @Override
    public void applyBand(SlnkVqoServiceImpl service) {
        String command;
        Context context = VQOapp.getAppContext();

        if (isAutoBand()) {
            VQOapp.logInfo("SlnkVQOSrvImpl", "Auto band selected ");
            ChannelListUtils.sendChannelListToDriver(context);
            // Auto band sends the same code 0 as "both bands on" and skips the channel-set check
            // entirely.
            service.executeCommand("DRIVER SETBAND " + 0);
            VQOapp.logDebug("SlnkVQOSrvImpl", "Platform supports band selection -> Enabling auto band");
            return;
        }

        boolean is2_4Enabled = is24GhzEnabled();
        boolean is5Enabled = is5GhzEnabled();

        // 6 GHz is passed as false, so only 2.4 GHz and 5 GHz channels are considered.
        Collection range = ChannelListUtils.getChannelSetForBands(
            context, is2_4Enabled, is5Enabled, false);

        if (null == range) {
            // No channels for the selected bands; handled below
        } else if (range.isEmpty()) {
            // Treated the same as null
        } else {
            if (is2_4Enabled && is5Enabled) {
                VQOapp.logDebug("SlnkVQOSrvImpl", "Platform supports band selection -> Enabling auto band for 2.4 GHz and 5 GHz bands");
                command = "0";
            } else {
                if (is2_4Enabled) {
                    VQOapp.logDebug("SlnkVQOSrvImpl", "Platform supports band selection -> Enabling 2.4GHz band");
                    command = "2";
                } else if (is5Enabled) {
                    VQOapp.logDebug("SlnkVQOSrvImpl", "Platform supports band selection -> Enabling 5GHz band");
                    command = "1";
                } else {
                    VQOapp.logWarning("SlnkVQOSrvImpl", "Platform supports band selection but no bands selected");
                    // Both flags off with a non-empty channel set leaves an empty command, so no
                    // command is sent but the channel update below is still scheduled.
                    command = "";
                }
            }

            if (command.length() > 0) {
                service.executeCommand("DRIVER SETBAND " + command);
            }

            ChannelListUtils.scheduleChannelUpdate(false);
            return;
        }

        // No usable channels: re-enable the band that is switched off
        if (is2_4Enabled || is5Enabled) {
            if (!is2_4Enabled) {
                set24GhzEnabled(true);
            }
            if (!is5Enabled) {
                set5GhzEnabled(true);
            }
        }
    }

}
