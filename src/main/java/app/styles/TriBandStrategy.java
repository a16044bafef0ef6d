/*
 * Applies band selection on three-band boards by sending "SET SETBAND" with a comma-separated band
 * list. Auto band pushes the channel list and requests AUTO plus all three bands without checking
 * the flags. Otherwise the enabled flags are checked against the channel set for those bands, and
 * only a non-empty set leads to a command and a scheduled channel update. If no channels are
 * usable, the settings may instead switch the remaining bands back on.
 */
package app.styles;

import kotlin.collections.CollectionsKt;

import android.content.Context;

import com.welviro.slnkvqo.ChannelListUtils;
import com.welviro.slnkvqo.SlnkVqoServiceImpl;
import com.welviro.slnkvqo.VQOapp;

import java.util.Collection;
import java.util.List;

public final class TriBandStrategy extends BandSettings {
    public static final TriBandStrategy INSTANCE = new TriBandStrategy();

    private TriBandStrategy() {
        super();
    }

    @Override
    public void applyBand(SlnkVqoServiceImpl service) {
        VQOapp.logInfo("SlnkVQOSrvImpl", "BoardX1: updateBand");

        Context context = VQOapp.getAppContext();
        if (isAutoBand()) {
            VQOapp.logInfo("SlnkVQOSrvImpl", "Auto band selected");
            ChannelListUtils.sendChannelListToDriver(context);
            List bands = CollectionsKt.mutableListOf();
            bands.add("AUTO");
            bands.add("2G");
            bands.add("5G");
            bands.add("6G");
            // Joined with "," and no prefix, suffix or limit (-1), this gives "AUTO,2G,5G,6G", so
            // the command is "SET SETBAND AUTO,2G,5G,6G".
            String bandList = CollectionsKt.joinToString(CollectionsKt.toList(bands), ",",
                "", "", -1, "...", null);
            service.executeCommand("SET SETBAND " + bandList);
            VQOapp.logDebug("SlnkVQOSrvImpl", "Enabling all bands: " + bandList);
            return;
        }

        boolean is24Enabled = is24GhzEnabled();
        boolean is5Enabled = is5GhzEnabled();
        boolean is6Enabled = is6GhzEnabled();

        // Only the enabled bands contribute channels; a null or empty result means the selection
        // has no usable channel.
        Collection channelSet = ChannelListUtils.getChannelSetForBands(
            context, is24Enabled, is5Enabled, is6Enabled);

        if (channelSet != null && !channelSet.isEmpty()) {
            // The list order is always 2G, 5G, 6G; with 2.4 GHz and 6 GHz on, the command is "SET
            // SETBAND 2G,6G".
            List bands = CollectionsKt.mutableListOf();
            if (is24Enabled) {
                VQOapp.logInfo("SlnkVQOSrvImpl", "Enabling band 2.4 GHz");
                bands.add("2G");
            }
            if (is5Enabled) {
                VQOapp.logInfo("SlnkVQOSrvImpl", "Enabling band 5 GHz");
                bands.add("5G");
            }
            if (is6Enabled) {
                VQOapp.logInfo("SlnkVQOSrvImpl", "Enabling band 6 GHz");
                bands.add("6G");
            }
            String bandList = CollectionsKt.joinToString(CollectionsKt.toList(bands), ",",
                "", "", -1, "...", null);
            service.executeCommand("SET SETBAND " + bandList);
            ChannelListUtils.scheduleChannelUpdate(false);
        } else if (VqoSettings.isVqoEnabled(VQOapp.getAppContext()) && (is24Enabled || is5Enabled || is6Enabled)) {
            VQOapp.logInfo("SlnkVQOSrvImpl", "updateBand: enabling all disabled bands.");
            
            if (!is24Enabled) {
                set24GhzEnabled(true);
            }
            if (!is5Enabled) {
                set5GhzEnabled(true);
            }
            if (!is6Enabled) {
                set6GhzEnabled(true);
            }
        }
    }

}
