package com.welviro.slnkvqo;

import app.styles.VqoSettings;
import app.styles.WifiBand;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Maintains the saved channel list and applies it to the Wi-Fi driver.
 */
public abstract class ChannelListUtils
{
    /**
     * Channels are stored as decimal strings. 6 GHz channels carry a leading "-" so they parse as
     * negative integers and never clash with 2.4/5 GHz numbers: 6 GHz channel 5 is kept as "-5".
     * TreeSets of these strings sort as text, not as numbers, so {"6","11","1"} iterates as "1",
     * "11", "6".
     */
    private static Set selectedChannels = new TreeSet();
    /**
     * Bound to the main looper, so delayed applies always run on the main thread whichever thread
     * scheduled them.
     */
    private static final android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
    /**
     * Rebuilds the list from the saved set filtered by the enabled bands and pushes it to the
     * driver. The argument is the count followed by each channel, space separated. For example,
     * {"1","6","11"} from a TreeSet gives "DRIVER SETCHANNELLIST 3 1 11 6 ".
     */
    private static final Runnable applyChannelListTask = () ->
    {
        Context context = VQOapp.getAppContext();
        Set enabledChannelSet = getChannelSetForBands(context, VqoSettings.getSetting(context,context.getResources().getString(R.string.concurrency_mode_band2_Active), 2, "true").equals("true"),
                                                      VqoSettings.getSetting(context,context.getResources().getString(R.string.concurrency_mode_band5_Active), 2, "true").equals("true"),
                                                      VqoSettings.getSetting(context,context.getResources().getString(R.string.concurrency_mode_band6_Active), 2, "true").equals("true"));
        // An empty filter result falls back to the whole saved set, which then also includes
        // channels of disabled bands.
        if (null == enabledChannelSet || enabledChannelSet.isEmpty())
        {
            enabledChannelSet = getSavedChannelSet(context);
            VQOapp.logInfo("SlnkVQOChSelUtils", "getting channel list from preference");
        }
        StringBuilder sb = new StringBuilder();
        sb.append(enabledChannelSet.size()).append(" ");
        for (Object channel : enabledChannelSet)
        {
            sb.append((String)channel).append(" ");
        }
        String channelList = sb.toString();
        VQOapp.logInfo("SlnkVQOChSelUtils","Final Channel List : " + channelList);
        // The driver is only told when the service exists and Wi-Fi is on. Otherwise the saved
        // list stays unapplied until a later apply.
        if (null != VQOapp.slnkService && isWifiEnabled(context))
        {
            VQOapp.slnkService.executeCommand("DRIVER SETCHANNELLIST " + channelList);
            // Every SETCHANNELLIST in this class is followed by BSS_FLUSH 0. Keep the two commands
            // together and in this order.
            VQOapp.slnkService.executeCommand("BSS_FLUSH 0");
        }
        else VQOapp.logWarning("SlnkVQOChSelUtils", "Cannot update channels in driver...Either WifiServicesSlnkImpl service is not runnning or wifi isn't enabled");
    };

    /**
     * Checks if the given channel is within an enable band or not
     *
     * @param channel - Current channel which needs to be checked
     * @param _6Ghz - Flag to check if the channel is a 6 Ghz channel or not
     * @param is24GhzEnabled - Flag to say if 2.4 GHz is enabled or not
     * @param is5GhzEnabled - Flag to say if 5 GHz is enabled or not
     * @param is6GhzEnabled - Flag to say if 6 GHz is enabled or not
     * @return true - if channel is within enable bands; otherwise false
     *
     */
    public static boolean isChannelInEnabledBand(String channel, boolean _6Ghz, boolean is24GhzEnabled, boolean is5GhzEnabled, boolean is6GhzEnabled)
    {
        // channel is a key whose last "_" part is the number. "vqo_channel_36" yields "36", and
        // with _6Ghz set "vqo_channel_5" yields "-5". A channel in a disabled band, or any 6 GHz
        // channel on a non-X1 board, gives false.
        int []range = null;
        WifiBand wifiBand = null;
        if (!_6Ghz)
        {
            Context context = VQOapp.getAppContext();
            // The 2.4 GHz test is membership in rns_2_4ghz_channels; anything not in that array is
            // treated as 5 GHz.
            List<String> channels2_4GHzList = Arrays.asList(context.getResources().getStringArray(R.array.rns_2_4ghz_channels));
            boolean is2_4GhzChannel = channels2_4GHzList.contains(channel);
            VQOapp.logDebug("SlnkVQOChSelUtils", "isWithinBand: key: " + channel + ", channel band: " + (is2_4GhzChannel ? "2.4 GHz" : "5 GHz"));
            if (is2_4GhzChannel)
            {
                //Ignore 2.4 Ghz channels if band 2.4 is not enabled
                if (is24GhzEnabled)
                {
                    wifiBand = WifiBand.WIFI_BAND_2_4_GHz;
                    range= getBandRange(wifiBand, new int[2]);
                }
            }
            else
            {
                //Ignore 5 Ghz channels if band 5 is not enabled
                if (is5GhzEnabled)
                {
                    wifiBand = WifiBand.WIFI_BAND_5_GHz;
                    range = getBandRange(wifiBand, new int[2]);
                }
            }
            //If the band is not enabled; then the channel is invalid
            if(null == wifiBand) return false;
        }
        else
        {
            if (!VQOapp.IS_X1_BOARD || !is6GhzEnabled) return false;
            wifiBand = WifiBand.WIFI_BAND_6_GHz;
            range = getBandRange(wifiBand, new int[2]);
        }
        String channelNumber = "";
        try
        {
            // A null channel or a non-numeric last part ends as false rather than throwing.
            String[] temp = channel.split("_");
            channelNumber = (_6Ghz? "-":"") + temp[temp.length - 1];
            return isChannelInRange(channelNumber, range,wifiBand);
        }
        catch (Exception e)
        {
            VQOapp.logError("SlnkVQOChSelUtils", "Channel " + channelNumber + " is invalid");
            return false;
        }
    }

    /**
     * Removes the given channel if it exists in the current enabled channel list.
     *
     * @param context - Current context
     * @param channel - Channel to be removed
     */
    public static void removeChannel(Context context, String channel)
    {
        // A "_6GHz" suffix marks a 6 GHz channel and is stripped before parsing.
        // "vqo_channel_5_6GHz" becomes "vqo_channel_5", and channel 5 is then looked up as "-5".
        if(TextUtils.isEmpty(channel))
        {
            return;
        }
        boolean _6Ghz = channel.contains("_6GHz");
        if(_6Ghz)
        {
            VQOapp.logDebug("SlnkVQOChSelUtils", "Removal of 6GHz channel requested");
            channel = channel.replace("_6GHz","");
        }

        VQOapp.logDebug("SlnkVQOChSelUtils", "removeChannel() called");
        boolean is24GhzAllowed = VqoSettings.getSetting(context, context.getResources().getString(R.string.concurrency_mode_band2_Active), 2, "true").equals("true");
        boolean is5GhzAllowed = VqoSettings.getSetting(context, context.getResources().getString(R.string.concurrency_mode_band5_Active), 2, "true").equals("true");
        boolean isAutoBand = VqoSettings.getSetting(context,context.getResources().getString(R.string.currentChannel), 2, "true").equals("true");
        boolean is6GhzAllowed = VqoSettings.getSetting(context, context.getResources().getString(R.string.concurrency_mode_band6_Active), 2, "true").equals("true");

        Set enabledChannelSet = getChannelSetForBands(context, is24GhzAllowed, is5GhzAllowed, is6GhzAllowed);

        //Ensuring there is always at-least one channel available in the channel list.
        if(enabledChannelSet!=null && enabledChannelSet.size() <= 1)
        {
            VQOapp.logWarning("SlnkVQOChSelUtils", "Cannot send 0 channel list. Not deleting " + channel);
            return;
        }

        int currChannel;
        String[] temp = channel.split("_");
        try
        {
            currChannel = Integer.parseInt(temp[temp.length - 1]);
        }
        catch (NumberFormatException nfe)
        {
            VQOapp.logError("SlnkVQOChSelUtils", channel + " doesn't have a valid channel " + temp[temp.length-1]);
            return;
        }
        boolean removalSuccessful = removeChannelFromList(context, currChannel, _6Ghz);
        // The auto band setting (currentChannel) defaults to "true", and while it is true neither branch
        // schedules a driver update, although the saved list has already changed. The first branch
        // covers every band being enabled, where 6 GHz only counts on X1. Otherwise an update is
        // scheduled only when the channel lies in an enabled band, and that check does not consult
        // removalSuccessful.
        if (removalSuccessful && !isAutoBand && is24GhzAllowed && is5GhzAllowed && (!VQOapp.IS_X1_BOARD || is6GhzAllowed))
        {
            scheduleChannelUpdate(true);
        }
        //check that current channel is not set AND then use channel vs band check
        else if (!isAutoBand && isChannelInEnabledBand(channel,_6Ghz, is24GhzAllowed, is5GhzAllowed, is6GhzAllowed))
        {
            scheduleChannelUpdate(true);
        }
        else
        {
            VQOapp.logWarning("SlnkVQOChSelUtils", "Either channel " + currChannel + " already exists in the list or channel is outside the enabled wifi band");
        }
    }

    /**
     * Removes a channel from the current default list of channels
     *
     * @param context - Current context
     * @param channel - Channel which needs to be removed from list
     * @param _6Ghz   - is a 6 GHz channel or not
     */
    private static boolean removeChannelFromList(Context context,int channel, boolean _6Ghz)
    {
        // Saves only when something was removed. It returns false for a missing channel, an absent
        // saved set, or the last remaining channel.
        boolean isRemoved = false;
        Set enabledChannelSet = getSavedChannelSet(context);
        if (null != enabledChannelSet) enabledChannelSet = new TreeSet(enabledChannelSet);
        String prefix = _6Ghz ? "-" : "";
        // This must use the same "-" prefix the stored strings carry, or a 6 GHz channel is never
        // found.
        String channelString = prefix + channel;
        if (null != enabledChannelSet && !enabledChannelSet.isEmpty() && enabledChannelSet.contains(channelString))
        {
            if(enabledChannelSet.size() == 1)
            {
                VQOapp.logWarning("SlnkVQOChSelUtils", "Cannot delete all channnels. Not deleting "+channel);
                return false;
            }
            VQOapp.logDebug("SlnkVQOChSelUtils", "Removing channel : " + channel + ", is 6 GHz:" + _6Ghz);
            enabledChannelSet.remove(channelString);
            isRemoved = true;
        }
        if (isRemoved) saveChannelSet(context, enabledChannelSet);
        return isRemoved;
    }

    /**
     * Adds the given channel if it doesn't exists in the current enabled channel list.
     *
     * @param context - Current context.
     * @param channelKey - the key of the channel that was set, with "_6GHz" for a 6 GHz channel
     */
    public static void setChannel(Context context, String channelKey)
    {
        VQOapp.logDebug("SlnkVQOChSelUtils", "setChannel() called");
        if(TextUtils.isEmpty(channelKey))
        {
            return;
        }
        // Parsing happens before any setting is read, so a malformed value returns without
        // touching preferences.
        boolean _6Ghz = channelKey.contains("_6GHz");
        String channel = _6Ghz?channelKey.replace("_6GHz",""):channelKey;
        int currChannel;
        String[] temp = channel.split("_");
        try
        {
            currChannel = Integer.parseInt(temp[temp.length - 1]);
        }
        catch (NumberFormatException nfe)
        {
            VQOapp.logError("SlnkVQOChSelUtils", channel + " doesn't have a valid channel " + temp[temp.length-1]);
            return;
        }
        boolean is24GhzAllowed = VqoSettings.getSetting(context, context.getResources().getString(R.string.concurrency_mode_band2_Active), 2, "true").equals("true");
        boolean is5GhzAllowed = VqoSettings.getSetting(context, context.getResources().getString(R.string.concurrency_mode_band5_Active), 2, "true").equals("true");
        boolean isAutoBand = VqoSettings.getSetting(context,context.getResources().getString(R.string.currentChannel), 2, "true").equals("true");
        boolean is6GhzAllowed = VqoSettings.getSetting(context, context.getResources().getString(R.string.concurrency_mode_band6_Active), 2, "true").equals("true");

        boolean isSet = addChannelToList(context, currChannel, _6Ghz);
        // Unlike removal, both scheduling branches require that the channel was newly added, so
        // re-adding an existing channel never reschedules.
        if (isSet && is24GhzAllowed && is5GhzAllowed && !isAutoBand && (!VQOapp.IS_X1_BOARD ||is6GhzAllowed))
        {
            scheduleChannelUpdate(true);
        }
        else if (isSet && isChannelInEnabledBand(channel, _6Ghz, is24GhzAllowed, is5GhzAllowed, is6GhzAllowed) && !isAutoBand)
        {
            scheduleChannelUpdate(true);
        }
        else
        {
            VQOapp.logDebug("SlnkVQOChSelUtils", "Either Channel " + currChannel + " already exits in the list or channel is outside the enabled wifi band");
        }
    }

    /**
     * Calls the Handler to post channel list.
     * @param needtoDeleayed flag.
     */
    public static void scheduleChannelUpdate(boolean needtoDeleayed){
        // removeCallbacksAndMessages(null) drops every pending post on this handler. A burst of
        // calls therefore collapses into one apply, 500 ms after the last call. The immediate path
        // runs on the caller's thread and leaves any pending delayed apply in place.
        if(needtoDeleayed) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(applyChannelListTask, 500);
        } else{
            applyChannelListTask.run();
        }
    }

    /**
     * Set the default channel list, based upon the enabled profile settings. If none is set; set all the default enabled channels.
     * Additionally it also applies the channel list to the driver.
     *
     * @param context - Current context
     */
    public static void setDefaultChannelList(Context context)
    {
        VQOapp.logDebug("SlnkVQOChSelUtils", "setDefaultChannelList called()");
        Set<String> enabledChannelSet;
        Resources res = context.getResources();

        //Getting the list of enabled channels for each band
        Set enabledChannelSetForBands = getChannelSetForBands(context, VqoSettings.getSetting(context,res.getString(R.string.concurrency_mode_band2_Active), 2, "true").equals("true"),
                                                              VqoSettings.getSetting(context,res.getString(R.string.concurrency_mode_band5_Active), 2, "true").equals("true"),
                                                              VqoSettings.getSetting(context,res.getString(R.string.concurrency_mode_band6_Active), 2, "true").equals("true"));

        //If nothing is saved; at-least add the default enabled channels.
        if(null ==  enabledChannelSetForBands || enabledChannelSetForBands.isEmpty())
        {
            // Seeds every default channel of every band and ignores the band-enable settings. 6
            // GHz defaults are added only on X1, each with the "-" prefix.
            enabledChannelSet = new TreeSet<>();
            enabledChannelSet.addAll(Arrays.asList(res.getStringArray(R.array.rns_2ghz_enabled_channels)));
            enabledChannelSet.addAll(Arrays.asList(res.getStringArray(R.array.rns_5ghz_enabled_channels_sub_1)));
            enabledChannelSet.addAll(Arrays.asList(res.getStringArray(R.array.rns_5ghz_enabled_channels_sub_2)));
            enabledChannelSet.addAll(Arrays.asList(res.getStringArray(R.array.rns_5ghz_enabled_channels_sub_3)));
            enabledChannelSet.addAll(Arrays.asList(res.getStringArray(R.array.rns_5ghz_enabled_channels_sub_4)));
            if(VQOapp.IS_X1_BOARD)
            {
                enabledChannelSet.addAll(Arrays.stream(res.getStringArray(R.array.rns_6ghz_enabled_channels_sub_1)).map(s -> "-" + s).collect(Collectors.toList()));
                enabledChannelSet.addAll(Arrays.stream(res.getStringArray(R.array.rns_6ghz_enabled_channels_sub_2)).map(s -> "-" + s).collect(Collectors.toList()));
                enabledChannelSet.addAll(Arrays.stream(res.getStringArray(R.array.rns_6ghz_enabled_channels_sub_3)).map(s -> "-" + s).collect(Collectors.toList()));
                enabledChannelSet.addAll(Arrays.stream(res.getStringArray(R.array.rns_6ghz_enabled_channels_sub_4)).map(s -> "-" + s).collect(Collectors.toList()));
            }
        }
        else
        {
            //Adding enabled channels to the list if these bands are enabled.
            enabledChannelSet = new TreeSet<>();
            // This branch rebuilds from per-channel preferences, not from the saved set, so saved
            // channels missing from these arrays are dropped. addEnabledChannels adds to and
            // returns the same set.
            enabledChannelSet = addEnabledChannels(context, Arrays.asList(res.getStringArray(R.array.rns_2ghz_enabled_channels)), enabledChannelSet, false);
            enabledChannelSet = addEnabledChannels(context, Arrays.asList(res.getStringArray(R.array.rns_5ghz_enabled_channels_sub_1)), enabledChannelSet, false);
            enabledChannelSet = addEnabledChannels(context, Arrays.asList(res.getStringArray(R.array.rns_5ghz_enabled_channels_sub_2)), enabledChannelSet, false);
            enabledChannelSet = addEnabledChannels(context, Arrays.asList(res.getStringArray(R.array.rns_5ghz_enabled_channels_sub_3)), enabledChannelSet, false);
            enabledChannelSet = addEnabledChannels(context, Arrays.asList(res.getStringArray(R.array.rns_5ghz_enabled_channels_sub_4)), enabledChannelSet, false);
            if(VQOapp.IS_X1_BOARD)
            {
                enabledChannelSet = addEnabledChannels(context, Arrays.asList(res.getStringArray(R.array.rns_6ghz_enabled_channels_sub_1)), enabledChannelSet, true);
                enabledChannelSet = addEnabledChannels(context, Arrays.asList(res.getStringArray(R.array.rns_6ghz_enabled_channels_sub_2)), enabledChannelSet, true);
                enabledChannelSet = addEnabledChannels(context, Arrays.asList(res.getStringArray(R.array.rns_6ghz_enabled_channels_sub_3)), enabledChannelSet, true);
                enabledChannelSet = addEnabledChannels(context, Arrays.asList(res.getStringArray(R.array.rns_6ghz_enabled_channels_sub_4)), enabledChannelSet, true);
            }
        }

        // Saved before applying so that applyChannelListTask reads the new list. With
        // the auto band on, the driver gets every known channel instead of the saved ones.
        // Otherwise the saved list is applied at once, on this thread.
        saveChannelSet(context,enabledChannelSet);
        boolean isAutoBand = VqoSettings.getSetting(context,res.getString(R.string.currentChannel), 2, "true").equals("true");
        if (isAutoBand)
        {
            sendChannelListToDriver(context);
        }
        else
        {
            scheduleChannelUpdate(false);
        }
    }

    /**
     * Saves the given channel set in shared preference.
     *
     * @param context - Current context
     * @param channelSet - Given channel set
     */
    private static void saveChannelSet(Context context, Set channelSet)
    {
        final StringBuilder channelList = new StringBuilder();
        channelSet.forEach(c -> channelList.append((String)c).append(" "));
        VQOapp.logDebug("SlnkVQOChSelUtils", "Updating Channel Set preference: " + channelList);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Copied into a fresh TreeSet, so the stored set is sorted as text and separate from the
        // caller's set. apply() writes to disk in the background, but the in-memory value that
        // getSavedChannelSet reads changes immediately.
        TreeSet ascendingEnabledChannelList = new TreeSet(channelSet);
        editor.putStringSet("channel_list", ascendingEnabledChannelList);
        editor.apply();
    }

    /**
     * Add a channel to the current default list of channels
     *
     * @param context - Current context
     * @param channel - Channel which needs to be added to list
     * @param _6Ghz   - is a 6 GHz channel or not
     * @return true if the channel was added to the list; otherwise false
     */
    private static boolean addChannelToList(Context context, int channel, boolean _6Ghz)
    {
        // A missing saved list starts a new one, so the first added channel creates the
        // preference. A duplicate returns false and nothing is saved.
        Set enabledChannelSet = getSavedChannelSet(context);
        enabledChannelSet = (null == enabledChannelSet) ? new TreeSet() : new TreeSet(enabledChannelSet);
        String prefix = _6Ghz ? "-" : "";
        String channelString = prefix + channel;
        if (!enabledChannelSet.contains(channelString))
        {
            VQOapp.logDebug("SlnkVQOChSelUtils", "Adding channel : " + channel + ", is 6 GHz: " + _6Ghz);
            enabledChannelSet.add(channelString);
            saveChannelSet(context,enabledChannelSet);
            return true;
        }
        return false;
    }

    /**
     * THis method will add all channels to the given channel set, if the corresponding enable preference for those channels is set.
     * @param context - Current context
     * @param channelArray - Channels which needs to be added
     * @param existingEnabledChannels - Existing enabled channels
     * @param is6GhzChannels - Adding 6 GHz channels or not
     * @return A list of enabled channels.
     */
    private static Set addEnabledChannels(Context context, List<String> channelArray, Set existingEnabledChannels, boolean is6GhzChannels)
    {
        String prefId;
        for(String channel: channelArray)
        {
            // Key example: "36" gives "vqo_channel_36"; 6 GHz "5" gives "vqo_channel_5_6GHz" and
            // is added as "-5". An unset preference defaults to "true", so a channel counts as
            // enabled until it is turned off.
            prefId = "vqo_channel_"+channel + (is6GhzChannels?"_6GHz":"");
            if(VqoSettings.getSetting(context, prefId, 2, "true").equalsIgnoreCase("true"))
            {
                existingEnabledChannels.add((is6GhzChannels?"-":"")+channel);
            }
        }
        return existingEnabledChannels;
    }

    /**
     * Sends the list of all channels (except channel 14) to the driver
     * @param context - current context
     */
    public static void sendChannelListToDriver(Context context)
    {
        // Built from the resource arrays rather than the saved list, and "14" is left out of the
        // channel entries.
        Set channelList = getAllChannels(context);
        StringBuilder sb = new StringBuilder();
        sb.append(channelList.size() - (channelList.contains("14") ? 1 : 0)).append(" ");

        for (Object channel : channelList)
        {
            String channelStr = (String)channel;
            if (!channelStr.equals("14"))
            {
                sb.append(channelStr).append(" ");
            }
        }
        String finalChannelList = sb.toString();
        VQOapp.logInfo("SlnkVQOChSelUtils","Final ChannelList : "+finalChannelList);

        if (null != VQOapp.slnkService && isWifiEnabled(context))
        {
            VQOapp.slnkService.executeCommand("DRIVER SETCHANNELLIST " + finalChannelList);
            VQOapp.slnkService.executeCommand("BSS_FLUSH 0");
        }
        else VQOapp.logWarning("SlnkVQOChSelUtils", "Cannot update channels in driver...Either WifiServicesSlnkImpl service is not running or wifi isn't enabled");
    }

    /**
     * Gets all possible channels (includes 2.4, 5 & 6 GHz)
     *
     * @param context - Current context
     * @return list of all channels
     */
    public static Set getAllChannels(Context context)
    {
        // Uses resource arrays only; the saved list and the band settings play no part. Duplicates
        // across arrays collapse in the set.
        Set channelList = new TreeSet();
        Resources res = context.getResources();
        channelList.addAll(Arrays.asList(res.getStringArray(R.array.rns_2ghz_enabled_channels)));
        channelList.addAll(Arrays.asList(res.getStringArray(R.array.rns_5ghz_enabled_channels_sub_1)));
        channelList.addAll(Arrays.asList(res.getStringArray(R.array.rns_5ghz_enabled_channels_sub_2)));
        channelList.addAll(Arrays.asList(res.getStringArray(R.array.rns_5ghz_enabled_channels_sub_3)));
        channelList.addAll(Arrays.asList(res.getStringArray(R.array.rns_5ghz_enabled_channels_sub_4)));
        //If board is X1
        if(VQOapp.IS_X1_BOARD)
        {
            channelList.addAll(Arrays.stream(res.getStringArray(R.array.rns_6ghz_enabled_channels_sub_1)).map(s -> "-" + s).collect(Collectors.toList()));
            channelList.addAll(Arrays.stream(res.getStringArray(R.array.rns_6ghz_enabled_channels_sub_2)).map(s -> "-" + s).collect(Collectors.toList()));
            channelList.addAll(Arrays.stream(res.getStringArray(R.array.rns_6ghz_enabled_channels_sub_3)).map(s -> "-" + s).collect(Collectors.toList()));
            channelList.addAll(Arrays.stream(res.getStringArray(R.array.rns_6ghz_enabled_channels_sub_4)).map(s -> "-" + s).collect(Collectors.toList()));
        }
        return channelList;
    }

    /**
     * Gets the valid channels for the given WifiBand
     * @param context - Current context
     * @param band - wifi band for which we get the channels
     * @param is24GhzEnabled - is 2.4 GHz band enabled or not.
     * @param is5GhzEnabled - is 5 GHz band enabled or not
     * @param is6GhzEnabled - is 6 GHz band enabled or not
     * @return valid channels for the given wifi band.
     */
    public static Set filterChannelsForBand(Context context, WifiBand band, boolean is24GhzEnabled, boolean is5GhzEnabled, boolean is6GhzEnabled)
    {
        int []range = getBandRange(band, new int[2]);
        Set<String> channelSet = getSavedChannelSet(context);
        // Returns an empty set, never null, when nothing is saved or the requested whole band is
        // disabled.
        if (null == channelSet || channelSet.isEmpty()) return new TreeSet<>();

        //If we are only getting 2.4, 5 or 6 GHz channels, but that band isn't enabled;
        //return an empty set.
        if ((!is24GhzEnabled && band == WifiBand.WIFI_BAND_2_4_GHz) ||
            ((!is5GhzEnabled && band == WifiBand.WIFI_BAND_5_GHz)) ||
            ((!is6GhzEnabled && band == WifiBand.WIFI_BAND_6_GHz)))
        {
            return new TreeSet<>();
        }

        // The enable-flag checks above only match the three whole-band values. Sub-band values
        // such as WIFI_BAND_5_GHz_SUB_1 pass whatever the flags say, so band gating for them
        // happens in getChannelSetForBands. The parallel stream still collects into a sorted
        // TreeSet.
        TreeSet filteredChannels = (TreeSet) channelSet.stream().parallel().filter(c -> isChannelInRange((String) c, range,band)).collect(Collectors.toCollection(TreeSet::new));
        return filteredChannels;
    }

    /**
     * @return the current saved channel list set
     */
    public static Set getSavedChannelSet(Context context)
    {
        // Null until a channel set has been saved; callers check for it.
        return PreferenceManager.getDefaultSharedPreferences(context).getStringSet("channel_list", null);
    }

    /**
     * Get the channels for given wifi band
     * @param context - current context
     * @param band - Specified wifi band
     * @param is24GhzEnabled - is 2.4 GHz band enabled or not
     * @param is5GhzEnabled - is 5 GHz band enabled or not;
     * @param is6GhzEnabled - is 6 GHz band enabled or not;
     * @return - list of all channels associated with the given band.
     */
    public static Set getChannelsForBand(Context context, WifiBand band, boolean is24GhzEnabled, boolean is5GhzEnabled, boolean is6GhzEnabled)
    {
        // The sub-band results are merged, so the 5 and 6 GHz sets only hold channels inside one
        // of their four sub-ranges. A band other than the three whole bands gives an empty set.
        Set channels = new TreeSet<>();
        if (band == WifiBand.WIFI_BAND_2_4_GHz)
        {
            channels = filterChannelsForBand(context, WifiBand.WIFI_BAND_2_4_GHz, is24GhzEnabled, is5GhzEnabled, is6GhzEnabled);
        }
        else
        {
            if (band == WifiBand.WIFI_BAND_5_GHz)
            {
                channels = new TreeSet<>();
                Set temp = filterChannelsForBand(context, WifiBand.WIFI_BAND_5_GHz_SUB_1, is24GhzEnabled, is5GhzEnabled, is6GhzEnabled);
                if (null != temp && !temp.isEmpty()) channels.addAll(temp);
                temp = filterChannelsForBand(context, WifiBand.WIFI_BAND_5_GHz_SUB_2, is24GhzEnabled, is5GhzEnabled, is6GhzEnabled);
                if (null != temp && !temp.isEmpty()) channels.addAll(temp);

                temp = filterChannelsForBand(context, WifiBand.WIFI_BAND_5_GHz_SUB_3, is24GhzEnabled, is5GhzEnabled, is6GhzEnabled);
                if (null != temp && !temp.isEmpty()) channels.addAll(temp);

                temp = filterChannelsForBand(context, WifiBand.WIFI_BAND_5_GHz_SUB_4, is24GhzEnabled, is5GhzEnabled, is6GhzEnabled);
                if (null != temp && !temp.isEmpty()) channels.addAll(temp);
            }
            else if (band == WifiBand.WIFI_BAND_6_GHz)
            {
                channels = new TreeSet<>();
                Set temp = filterChannelsForBand(context, WifiBand.WIFI_BAND_6_GHz_SUB_1, is24GhzEnabled, is5GhzEnabled, is6GhzEnabled);
                if (null != temp && !temp.isEmpty()) channels.addAll(temp);
                temp = filterChannelsForBand(context, WifiBand.WIFI_BAND_6_GHz_SUB_2, is24GhzEnabled, is5GhzEnabled, is6GhzEnabled);
                if (null != temp && !temp.isEmpty()) channels.addAll(temp);

                temp = filterChannelsForBand(context, WifiBand.WIFI_BAND_6_GHz_SUB_3, is24GhzEnabled, is5GhzEnabled, is6GhzEnabled);
                if (null != temp && !temp.isEmpty()) channels.addAll(temp);

                temp = filterChannelsForBand(context, WifiBand.WIFI_BAND_6_GHz_SUB_4, is24GhzEnabled, is5GhzEnabled, is6GhzEnabled);
                if (null != temp && !temp.isEmpty()) channels.addAll(temp);
            }
        }
        return channels;
    }

    /**
     * Returns the shared selectedChannels field. With 2.4 and 5 GHz enabled, plus 6 GHz on X1,
     * that is the saved set itself and may be null. When only some bands are enabled it is a new
     * set holding the saved channels of those bands.
     */
    public static Set getChannelSetForBands(Context context,boolean is24Enabled, boolean is5Enabled, boolean is6Enabled)
    {
        //if both 5 and 2.4 bands are enabled.
        if (is24Enabled && is5Enabled)
        {
            if (VQOapp.IS_X1_BOARD)
            {
                // Even if both 2.4 & 5 GHz bands are enabled, the 6 GHz band might still not be enabled
                if (is6Enabled)
                {
                    //All bands are enabled; then get the saved channel list
                    selectedChannels = getSavedChannelSet(context);
                }
                else
                {
                    Set temp;
                    //We need to get all the 2.4 & 5 GHz channels from the saved channel set.
                    selectedChannels = getChannelsForBand(context, WifiBand.WIFI_BAND_2_4_GHz, is24Enabled, is5Enabled, is6Enabled);
                    temp = getChannelsForBand(context, WifiBand.WIFI_BAND_5_GHz, is24Enabled, is5Enabled, is6Enabled);
                    selectedChannels.addAll(temp);
                }
            }
            else
            {
                 //for other board.
                 selectedChannels = getSavedChannelSet(context);
            }
        }
        else
        {
            //2.4 GHz band is enabled. 5 GHz band is disabled. Get the corresponding saved channels.
            if (is24Enabled)
            {
                selectedChannels = ChannelListUtils.getChannelsForBand(context, WifiBand.WIFI_BAND_2_4_GHz, is24Enabled, is5Enabled, is6Enabled);
                //if board is x1 and 6 GHz is enabled. Then add the 6 GHz channels along with the 2.4 GHz channels
                if((VQOapp.IS_X1_BOARD & is6Enabled))
                {
                    Set temp = ChannelListUtils.getChannelsForBand(context, WifiBand.WIFI_BAND_6_GHz, is24Enabled, is5Enabled, is6Enabled);
                    selectedChannels.addAll(temp);
                }
            }
            else if (is5Enabled)
            {
                //5 GHz band is enabled. 2.4 GHz band is disabled. Get the corresponding saved channels.
                selectedChannels = ChannelListUtils.getChannelsForBand(context, WifiBand.WIFI_BAND_5_GHz, is24Enabled, is5Enabled, is6Enabled);
                //If board is X1; and 6 GHz is also enabled. Then add the 6 GHz band channels along with the 5 GHz channels.
                if(VQOapp.IS_X1_BOARD && is6Enabled)
                {
                    Set temp = ChannelListUtils.getChannelsForBand(context, WifiBand.WIFI_BAND_6_GHz, is24Enabled, is5Enabled, is6Enabled);
                    selectedChannels.addAll(temp);
                }
            }
            else
            {
                //if board is X1 and 6 GHz is enabled
                if(VQOapp.IS_X1_BOARD && is6Enabled)
                {
                    selectedChannels = ChannelListUtils.getChannelsForBand(context, WifiBand.WIFI_BAND_6_GHz, is24Enabled, is5Enabled, is6Enabled);
                }
                //all the bands are disabled for the connection;
                else selectedChannels = new TreeSet();
            }
        }
        return selectedChannels;
    }

    /**
     * Gets the appropriate band range
     *
     * @param band the band that we want to get the channel range for.
     */
    private static int[] getBandRange(WifiBand band, int[] range)
    {
        // Fills the array passed in and returns that same array. 6 GHz ranges are negative to
        // match the "-" prefix, so the lower bound is the higher channel number. For example "-37"
        // lies in SUB_1 (-93..-1) and "-101" lies in SUB_2 (-113..-97). A band not listed gets
        // 1..165, which excludes every 6 GHz value.
        switch (band)
        {
            case WIFI_BAND_2_4_GHz:
                range[0] = 1;
                range[1] = 14;
                break;

            case WIFI_BAND_5_GHz_SUB_1:
                range[0] = 36;
                range[1] = 48;
                break;

            case WIFI_BAND_5_GHz_SUB_2:
                range[0] = 52;
                range[1] = 64;
                break;

            case WIFI_BAND_5_GHz_SUB_3:
                range[0] = 100;
                range[1] = 144;
                break;

            case WIFI_BAND_5_GHz_SUB_4:
                range[0] = 149;
                range[1] = 165;
                break;


            case WIFI_BAND_6_GHz_SUB_1:
                range[0] = -93;
                range[1] = -1;
                break;

            case WIFI_BAND_6_GHz_SUB_2:
                range[0] = -113;
                range[1] = -97;
                break;

            case WIFI_BAND_6_GHz_SUB_3:
                range[0] = -185;
                range[1] = -117;
                break;
            case WIFI_BAND_6_GHz_SUB_4:
                range[0] = -233;
                range[1] = -189;
                break;
            case WIFI_BAND_5_GHz:
                range[0] = 36;
                range[1] = 165;
                break;

            case WIFI_BAND_6_GHz:
                range[0] = -233;
                range[1] = -1;
                break;

            default:
                range[0] = 1;
                range[1] = 165;
                break;
        }
        return range;
    }

    /**
     *
     * @param inputChannel the channel to check
     */
    public static boolean isChannelInRange(String inputChannel, int []range, WifiBand wifiBand)
    {
        // Expects the stored form, with "-" for 6 GHz. Non-numeric input is caught and gives
        // false. On X1 an in-range value must also appear in that band's resource arrays, so a
        // number within 36..165 that is in no 5 GHz array is rejected. Other boards use the
        // numeric range alone.
        try
        {
            boolean isWithinRange = (Integer.parseInt(inputChannel) >= range[0]) && (Integer.parseInt(inputChannel) <= range[1]);
            if(VQOapp.IS_X1_BOARD && isWithinRange)
            {
                //Check if the channels are valid for X1 in the corresponding arrays.
                switch (wifiBand)
                {
                    case WIFI_BAND_2_4_GHz:
                        List<String> channels2_4GHzList = Arrays.asList(VQOapp.getAppContext().getResources().getStringArray(R.array.rns_2ghz_enabled_channels));
                        return channels2_4GHzList.contains(inputChannel);
                    case WIFI_BAND_5_GHz:
                    case WIFI_BAND_5_GHz_SUB_1:
                    case WIFI_BAND_5_GHz_SUB_2:
                    case WIFI_BAND_5_GHz_SUB_3:
                    case WIFI_BAND_5_GHz_SUB_4:
                    {
                        List<String> channels_5GHz_sub1List = Arrays.asList(VQOapp.getAppContext().getResources().getStringArray(R.array.rns_5ghz_enabled_channels_sub_1));
                        List<String> channels_5GHz_sub2List = Arrays.asList(VQOapp.getAppContext().getResources().getStringArray(R.array.rns_5ghz_enabled_channels_sub_2));
                        List<String> channels_5GHz_sub3List = Arrays.asList(VQOapp.getAppContext().getResources().getStringArray(R.array.rns_5ghz_enabled_channels_sub_3));
                        List<String> channels_5GHz_sub4List = Arrays.asList(VQOapp.getAppContext().getResources().getStringArray(R.array.rns_5ghz_enabled_channels_sub_4));

                        return channels_5GHz_sub1List.contains(inputChannel) || channels_5GHz_sub2List.contains(inputChannel) ||channels_5GHz_sub3List.contains(inputChannel) || channels_5GHz_sub4List.contains(inputChannel);
                    }
                    case WIFI_BAND_6_GHz:
                    case WIFI_BAND_6_GHz_SUB_1:
                    case WIFI_BAND_6_GHz_SUB_2:
                    case WIFI_BAND_6_GHz_SUB_3:
                    case WIFI_BAND_6_GHz_SUB_4:
                        {
                            Resources res = VQOapp.getAppContext().getResources();
                            //Getting the list of 6 GHz channels
                            List<String> channels_6GHz_sub1List = Arrays.stream(res.getStringArray(R.array.rns_6ghz_enabled_channels_sub_1)).map(s -> "-" + s).collect(Collectors.toList());
                            List<String> channels_6GHz_sub2List = Arrays.stream(res.getStringArray(R.array.rns_6ghz_enabled_channels_sub_2)).map(s -> "-" + s).collect(Collectors.toList());
                            List<String> channels_6GHz_sub3List = Arrays.stream(res.getStringArray(R.array.rns_6ghz_enabled_channels_sub_3)).map(s -> "-" + s).collect(Collectors.toList());
                            List<String> channels_6GHz_sub4List = Arrays.stream(res.getStringArray(R.array.rns_6ghz_enabled_channels_sub_4)).map(s -> "-" + s).collect(Collectors.toList());

                            return channels_6GHz_sub1List.contains(inputChannel) || channels_6GHz_sub2List.contains(inputChannel) ||channels_6GHz_sub3List.contains(inputChannel) || channels_6GHz_sub4List.contains(inputChannel);
                        }
                    default:
                        return isWithinRange;

                }
            }
            return isWithinRange;
        }
        catch (Exception e)
        {
            VQOapp.logError("SlnkVQOChSelUtils", "Channel " + inputChannel+ " is invalid");
            return false;
        }
    }

    private static boolean isWifiEnabled(Context context)
    {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return  wifiManager.isWifiEnabled();
    }


}
