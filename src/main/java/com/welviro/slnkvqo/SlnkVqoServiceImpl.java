/*
 * Runs a binder service that forwards text commands to the Wi-Fi supplicant through
 * IWifiManager.doSlnkSuppCmd, waiting at most two seconds for each, and reacts to VQO event lines
 * and to settings changes. The constructor starts a background HandlerThread whose SlnkHandler
 * does all configuration work by message code, and it queues an initial batch of those codes. A
 * SettingsObserver on the same looper maps each changed setting URI to one of the same codes. Call
 * and PTT events switch the roam trigger and delta commands, and handoff events broadcast BSSID,
 * RSSI and SSID to the control packages. getStatusReport combines supplicant STATUS and
 * SIGNAL_POLL output, current settings, the channel set and the event log for both getStatus and
 * dump.
 */
package com.welviro.slnkvqo;

import app.config.ManagedConfigHelper;
import service.ISlnkVqoService;
import app.styles.BandStrategies;
import app.styles.BuildInfo;
import app.styles.VqoSettings;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.ServiceManager;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SlnkVqoServiceImpl extends ISlnkVqoService.Stub {
    private final Context context;
    private final IWifiManager wifiManager;
    /**
     * Bound to the background looper created in the constructor; the codes it understands are
     * listed in SlnkHandler.handleMessage.
     */
    final SlnkHandler handler;
    /**
     * inCall and inPtt are set only by events 158 and 161 in handleVqoEvent. While either is true,
     * applyCallState uses the in-call roam values and applyRssiThreshold holds back its command.
     */
    private boolean inCall = false;
    private boolean inPtt = false;
    /**
     * Created lazily as a CommandWifiInfo by the first broadcastNetworkChange and reused for every
     * later broadcast.
     */
    private WifiInfoProvider connectionInfo;

    private final SettingsObserver observer;
    /**
     * Cached text of the low-RSSI threshold. applyRssiThreshold refreshes it, and applyCallState
     * reuses it when a call ends. It stays null until applyRssiThreshold first runs.
     */
    private String rssiThreshold;
    /**
     * Channel setting keys read from the resource string arrays, filled once by
     * loadChannelResources. The observer matches a changed URI's last path segment against these
     * keys.
     */
    private final List channelList = new ArrayList();
    /**
     * Supplicant commands run on this pool so that executeCommand can stop waiting after two
     * seconds. A cached pool starts a new thread when none is idle, so a hung command does not
     * hold up the next one.
     */
    private final ExecutorService commandExecutor = Executors.newCachedThreadPool();
    private final EventLog eventLog;
    /**
     * Each package listed here gets its own explicit NETWORK_CHANGE broadcast in
     * broadcastNetworkChange.
     */
    private static final String[] controlPackages = {
            "com.welviro.example.serial", "com.cerner.careaware.dialer"};

    /**
     * The order of steps matters. The handler must exist before scheduleInitialConfigs posts to
     * it. channelList must be loaded before registerContentObservers registers one observer per
     * channel key. The observer is built on the same looper as SlnkHandler, so settings callbacks
     * and configuration messages run on one thread.
     */
    SlnkVqoServiceImpl(Context paramContext) {
        this.context = paramContext;

        HandlerThread localHandlerThread = new HandlerThread("WifiServiceSlnkHandler", Process.THREAD_PRIORITY_BACKGROUND);
        localHandlerThread.start();
        this.handler = new SlnkHandler(localHandlerThread.getLooper());

        // Looked up once from ServiceManager; every supplicant command goes through its
        // doSlnkSuppCmd.
        this.wifiManager = IWifiManager.Stub.asInterface(ServiceManager.getService("wifi"));

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss",
                Locale.getDefault());
        // The build date is formatted in GMT whatever the device time zone is, which matches the "
        // GMT" suffix in the log line.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        VQOapp.logInfo("SlnkVQOSrvImpl", "Build version: " + "32.1.89036" + ", " + "built on: " +
                dateFormat.format(BuildInfo.BUILD_DATE) + " GMT");
        // Goes through executeCommand and blocks, so construction can wait up to two seconds here
        // if the supplicant does not answer.
        executeCommand("slnkVQOconnect");

        ManagedConfigHelper managedConfigHelper = new ManagedConfigHelper(paramContext);
        VQOapp.logDebug("SlnkVQOSrvImpl", "initializing managed config");
        // Two keys are registered with ManagedConfigHelper: any key starting with vqo_channel_,
        // and the exact key that the status report prints as Auto.
        List validationKeys = new ArrayList();
        validationKeys.add(new ManagedConfigHelper.ValidationKey(
                ManagedConfigHelper.MatchType.STARTS_WITH, "vqo_channel_"));
        validationKeys.add(new ManagedConfigHelper.ValidationKey(
                ManagedConfigHelper.MatchType.EQUALS, paramContext.getString(2131820783)));
        managedConfigHelper.registerValidationKeys(validationKeys);
        loadChannelResources();

        this.observer = new SettingsObserver(new Handler(localHandlerThread.getLooper()));
        registerContentObservers();

        // Posts the seven startup configuration steps to the background looper with a 100 ms
        // delay.
        scheduleInitialConfigs(100);

        this.eventLog = new EventLog();
        NetworkInfoServiceManager.INSTANCE.bindService();
    }

    /**
     * Maps the boolean setting that the status report shows as FT preference to 0 or 1, then sends
     * SLNK_FT_PREF. Only the exact text "false" gives 0. An empty value gives 1, and "False" or
     * "0" also give 1 because equals is case-sensitive. For example, a stored "false" sends
     * "SLNK_FT_PREF 0", while "true" as the default argument sends "SLNK_FT_PREF 1".
     */
    private void updateFtPreference() {
        VQOapp.logDebug("SlnkVQO", "Inside updateFTpreference...");
        String str1 = VqoSettings.getSetting(context,
                context.getResources().getString(2131820774), 2,
                "true");
        int i = 1;

        try {
            if (StringUtils.isEmpty(str1))
                i = 1;
            else if (str1.equals("false"))
                i = 0;
            else
                i = 1;
        } catch (NullPointerException localNullPointerException) {
            VQOapp.logError("SlnkVQO", String.format("Error in FT Preference %s",
                    localNullPointerException.getMessage()));
            i = 1;
        } catch (NumberFormatException localNumberFormatException) {
            VQOapp.logError("SlnkVQO", String.format("Error in FT Preference %s",
                    localNumberFormatException.getMessage()));
            i = 1;
        }
        VQOapp.logInfo("SlnkVQO",
                String.format("Updating FT Preferences with %s", new Object[]{
                        "SLNK_FT_PREF " + i
                }));
        VQOapp.logInfo("SlnkVQO",
                String.format("Sending command : %s", new Object[]{"SLNK_FT_PREF " + i}));
        executeCommand("SLNK_FT_PREF " + i);
    }

    /**
     * On L2ConnectedState only the roam trigger is reapplied, and applyRssiThreshold's in-call
     * check still applies.
     */
    private void onL2Connected() {
        applyRssiThreshold();
    }

    /**
     * Reruns the whole startup batch with no delay. It is used for the ConnectModeState,
     * ConnectableState and SupplicantStartedState events.
     */
    private void scheduleConfigsNow() {
        scheduleInitialConfigs(0);
    }

    /**
     * Reads the integer setting watched under the "integer" URI, with "-1" as the default
     * argument. The text is appended as-is, so a stored 30 sends "SLNK_PMK_REAUTH 30".
     */
    private void sendPmkReauth() {
        Object[] arrayOfObject = new Object[1];
        String str = VqoSettings.getSetting(this.context,
                this.context.getResources().getString(2131820775), 1, "-1");
        arrayOfObject[0] = "SLNK_PMK_REAUTH " + str;
        VQOapp.logInfo("SlnkVQO",
                String.format("Sending command : %s", arrayOfObject));
        executeCommand("SLNK_PMK_REAUTH " + str);
    }

    /**
     * Unlike the FT and CCKM methods, the boolean text is not mapped to 0 or 1. Whatever is stored
     * is sent, with "true" as the default argument, e.g. "SLNK_WPA3_ALLOWED false".
     */
    private void sendWpa3Allowed() {
        Object[] arrayOfObject = new Object[1];
        String str = VqoSettings.getSetting(this.context,
                this.context.getResources().getString(2131820785), 2, "true");
        arrayOfObject[0] = "SLNK_WPA3_ALLOWED " + str;
        VQOapp.logInfo("SlnkVQO",
                String.format("Sending command : %s", arrayOfObject));
        executeCommand("SLNK_WPA3_ALLOWED " + str);
    }

    /**
     * These static accessors let SlnkHandler and SettingsObserver reach private members through an
     * explicit outer instance. Each one only forwards to that instance.
     */
    static List getChannelList(SlnkVqoServiceImpl paramSlnkVqoServiceImpl) {
        return paramSlnkVqoServiceImpl.channelList;
    }

    static Context getContext(SlnkVqoServiceImpl paramSlnkVqoServiceImpl) {
        return paramSlnkVqoServiceImpl.context;
    }

    static void callUpdateCckmPreference(SlnkVqoServiceImpl paramSlnkVqoServiceImpl) {
        paramSlnkVqoServiceImpl.updateCckmPreference();
    }

    static void callSetChannelState(SlnkVqoServiceImpl paramSlnkVqoServiceImpl, String paramString,
                                    boolean paramBoolean) {
        paramSlnkVqoServiceImpl.setChannelState(paramString, paramBoolean);
    }

    static void callUpdateFtPreference(SlnkVqoServiceImpl paramSlnkVqoServiceImpl) {
        paramSlnkVqoServiceImpl.updateFtPreference();
    }

    static void callSendPmkReauth(SlnkVqoServiceImpl paramSlnkVqoServiceImpl) {
        paramSlnkVqoServiceImpl.sendPmkReauth();
    }

    static void callSendWpa3Allowed(SlnkVqoServiceImpl paramSlnkVqoServiceImpl) {
        paramSlnkVqoServiceImpl.sendWpa3Allowed();
    }

    /**
     * Queues codes 6, 7, 2, 5, 3, 8 and 9 with the same delay. Messages due at the same time run
     * in the order they were sent. So the FT and CCKM preferences go out first, then the RSSI
     * threshold, the default channel list, the band strategy, WPA3 and PMK reauth.
     */
    private void scheduleInitialConfigs(int paramInt) {
        VQOapp.logInfo("SlnkVQOSrvImpl", "Setting initial configs");
        Message localMessage = Message.obtain(null, 6);
        this.handler.sendMessageDelayed(localMessage, paramInt);

        localMessage = Message.obtain(null, 7);
        this.handler.sendMessageDelayed(localMessage, paramInt);

        localMessage = Message.obtain(null, 2);
        this.handler.sendMessageDelayed(localMessage, paramInt);

        localMessage = Message.obtain(null, 5);
        this.handler.sendMessageDelayed(localMessage, paramInt);

        localMessage = Message.obtain(null, 3);
        this.handler.sendMessageDelayed(localMessage, paramInt);

        localMessage = Message.obtain(null, 8);
        this.handler.sendMessageDelayed(localMessage, paramInt);

        localMessage = Message.obtain(null, 9);
        this.handler.sendMessageDelayed(localMessage, paramInt);
    }

    /**
     * Broadcasts with a null WifiInfo and leaves CommandWifiInfo.update to fill the fields.
     * Exceptions are logged rather than thrown, so the handoff branch of handleVqoEvent still
     * returns normally.
     */
    private void refreshConnectionInfo() {
        try {
            broadcastNetworkChange(null);
            return;
        } catch (Exception localException) {
            VQOapp.logErrorWithThrowable("SlnkVQOSrvImpl", "Couldn't retrieve Connection Info",
                    localException);
        }
    }

    /**
     * Updates the shared connectionInfo and sends one broadcast per control package, carrying the
     * BSSID, RSSI and SSID extras. It then hands the same object to WifiAlertManager. setPackage
     * makes each intent explicit to one app, and FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast
     * reach packages in the stopped state. If one package fails, the failure is logged and the
     * loop goes on to the next.
     */
    private void broadcastNetworkChange(WifiInfo paramWifiInfo) {
        if (this.connectionInfo == null)
            this.connectionInfo = new CommandWifiInfo();
        this.connectionInfo.update(paramWifiInfo);

        for (String packageName : controlPackages) {
            try {
                Intent intent = new Intent();
                intent.setPackage(packageName);
                intent.setAction("com.welviro.slnkvqo.action.NETWORK_CHANGE");
                intent.putExtra("BSSID", this.connectionInfo.getBssid());
                intent.putExtra("RSSI", this.connectionInfo.getRssi());
                intent.putExtra("SSID", this.connectionInfo.getCurrentSsid());
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                this.context.sendBroadcast(intent);
            } catch (Exception localException) {
                VQOapp.logError("SlnkVQOSrvImpl",
                        "Couldn't Broadcast Network change to " + packageName);
            }
        }
        WifiAlertManager.INSTANCE.addWifiInfo(this.connectionInfo);
    }

    /**
     * Returns the rest of the first line of the form key=value, allowing leading whitespace. The ^
     * anchor with MULTILINE stops short keys from matching inside longer ones. For
     * "bssid=aa\nssid=home\nid=0", key ssid returns home and key id returns 0. A missing key, a
     * null input (the matcher throws, and the catch handles it) or a "failed" reply all return
     * fallback.
     */
    public static String extractValue(String commandOutput, String key, String fallback) {
        try {
            Pattern pattern = Pattern.compile("^\\s*" + Pattern.quote(key) + "=([^\n]+)",
                    Pattern.MULTILINE);
            Matcher matcher = pattern.matcher(commandOutput);
            if (matcher.find()) {
                String value = matcher.group(1);
                Log.i("getValueFromCommand", "Key: " + key + ", Value: " + value);
                return value;
            } else {
                Log.i("getValueFromCommand", "Key: " + key + " not found. Using default value: " + fallback);
                return fallback;
            }
        } catch (Exception e) {
            Log.e("getValueFromCommand", "Exception occurred for key: " + key, e);
            return fallback;
        }
    }

    /**
     * Every URI is registered with notifyForDescendants set to true and with the same
     * SettingsObserver, which tells changes apart by comparing URIs. The 6 GHz band URI is watched
     * only on X1 boards.
     */
    private void registerContentObservers() {
        VQOapp.logDebug("SlnkVQOSrvImpl", "Registering content observers");
        this.context.getContentResolver().registerContentObserver(
                VqoSettings.lowRssiThresholdUri(this.context), true,
                this.observer);

        // Registers one observer per entry of channelList, so with an empty list no channel
        // changes are observed.
        registerChannelObservers();

        this.context.getContentResolver().registerContentObserver(
                VqoSettings.band24Uri(this.context), true,
                this.observer);

        this.context.getContentResolver().registerContentObserver(
                VqoSettings.band5Uri(this.context), true,
                this.observer);

        if (VQOapp.IS_X1_BOARD) {
            this.context.getContentResolver().registerContentObserver(
                    VqoSettings.band6Uri(this.context), true,
                    this.observer);
        }

        this.context.getContentResolver().registerContentObserver(
                VqoSettings.autoBandUri(this.context), true,
                this.observer);

        this.context.getContentResolver().registerContentObserver(
                VqoSettings.settingUri(this.context, "boolean",
                        this.context.getResources().getString(2131820774)), true,
                this.observer);

        this.context.getContentResolver().registerContentObserver(
                VqoSettings.settingUri(this.context, "boolean",
                        this.context.getResources().getString(2131820773)), true,
                this.observer);

        this.context.getContentResolver().registerContentObserver(
                VqoSettings.settingUri(this.context, "boolean",
                        this.context.getResources().getString(2131820785)), true,
                this.observer);

        this.context.getContentResolver().registerContentObserver(
                VqoSettings.settingUri(this.context, "integer",
                        this.context.getResources().getString(2131820775)), true,
                this.observer);
    }

    private void registerChannelObservers() {
        for (String channel : (List<String>) channelList) {
            this.context.getContentResolver().registerContentObserver(
                    VqoSettings.booleanUri(this.context, channel), true,
                    this.observer);
        }
    }

    /**
     * Runs on a commandExecutor thread. Any exception from the binder call is logged and turned
     * into "failed", the same text that executeCommand returns on timeout.
     */
    private String executeSupplicantCommand(String paramString) {
        try {
            String str = this.wifiManager.doSlnkSuppCmd(paramString);
            return str;
        } catch (Exception localException) {
            VQOapp.logErrorWithThrowable("SlnkVQOSrvImpl", "Error executing supplicant command",
                    localException);
        }
        return "failed";
    }

    /**
     * Appends five string arrays, plus four more on X1 boards, in resource order. Duplicates are
     * not removed.
     */
    private void loadChannelResources() {
        channelList.addAll(
                Arrays.asList(context.getResources().getStringArray(2130903059)));
        channelList.addAll(
                Arrays.asList(context.getResources().getStringArray(2130903060)));
        channelList.addAll(
                Arrays.asList(context.getResources().getStringArray(2130903061)));
        channelList.addAll(
                Arrays.asList(context.getResources().getStringArray(2130903062)));
        channelList.addAll(
                Arrays.asList(context.getResources().getStringArray(2130903063)));
        if (VQOapp.IS_X1_BOARD) {
            channelList.addAll(Arrays.asList(
                    context.getResources().getStringArray(2130903064)));
            channelList.addAll(Arrays.asList(
                    context.getResources().getStringArray(2130903065)));
            channelList.addAll(Arrays.asList(
                    context.getResources().getStringArray(2130903066)));
            channelList.addAll(Arrays.asList(
                    context.getResources().getStringArray(2130903067)));
        }
    }

    /**
     * Uses the same 0/1 mapping as updateFtPreference for the setting that the status report shows
     * as CCKM preference. Only an exact "false" sends "SLNK_CCKM_PREF 0"; anything else, including
     * empty, sends 1.
     */
    private void updateCckmPreference() {
        VQOapp.logDebug("SlnkVQO", "Inside updateCCKMpreference...");
        String str1 = VqoSettings.getSetting(context,
                context.getResources().getString(2131820773), 2,
                "true");
        int i = 1;
        try {
            if (StringUtils.isEmpty(str1))
                i = 1;
            else if (str1.equals("false"))
                i = 0;
            else
                i = 1;
        } catch (NullPointerException localNullPointerException) {
            VQOapp.logError("SlnkVQO", String.format("Error in CCKM Preference %s",
                    localNullPointerException.getMessage()));
            i = 1;
        }
        VQOapp.logInfo("SlnkVQO",
                String.format("Updating CCKM Preferences with %s", new Object[]{
                        "SLNK_CCKM_PREF " + i
                }));
        VQOapp.logInfo("SlnkVQO",
                String.format("Sending command : %s", new Object[]{
                        "SLNK_CCKM_PREF " + i
                }));
        executeCommand("SLNK_CCKM_PREF " + i);
    }

    /**
     * A call and a PTT session both count as a call. On entry it starts NSTAT and sets roam
     * trigger 60 and delta 3. On exit it stops NSTAT, restores the cached rssiThreshold and sets
     * delta 5. Both branches run on every 158 or 161 event, so a repeated state sends the same
     * three commands again.
     */
    private void applyCallState() {
        String command;

        if (inCall || inPtt) {
            VQOapp.logInfo("SlnkVQOSrvImpl", "Start call event");
            command = "NSTAT START";
            executeCommand(command);

            command = "DRIVER SETROAMTRIGGER 60";
            executeCommand(command);

            command = "DRIVER SETROAMDELTA 3";
            executeCommand(command);
        } else {
            VQOapp.logInfo("SlnkVQOSrvImpl", "Stop call event");
            command = "NSTAT STOP";
            executeCommand(command);

            // Reuses the cached value instead of reading the setting again, so applyRssiThreshold
            // must have run before this holds a number.
            command = "DRIVER SETROAMTRIGGER " + rssiThreshold;
            executeCommand(command);

            command = "DRIVER SETROAMDELTA 5";
            executeCommand(command);
        }
    }

    /**
     * A true value adds the channel through ChannelListUtils.setChannel; a false value removes it.
     */
    private void setChannelState(String paramString, boolean paramBoolean) {
        if (paramBoolean) {
            ChannelListUtils.setChannel(context, paramString);
        } else {
            ChannelListUtils.removeChannel(context, paramString);
        }
    }

    /**
     * Always refreshes the cached threshold, but sends SETROAMTRIGGER only outside calls and PTT,
     * because applyCallState holds the trigger at 60 during them. The new value takes effect when
     * the call ends and applyCallState restores it.
     */
    public void applyRssiThreshold() {
        rssiThreshold = String.valueOf(VqoSettings.lowRssiThreshold(context));

        if (!inCall && !inPtt) {
            VQOapp.logInfo("SlnkVQOSrvImpl", "Apply RSSI Threshold - " + rssiThreshold);

            String command = "DRIVER SETROAMTRIGGER " + rssiThreshold;
            executeCommand(command);
        }
    }

    /**
     * Blocks the caller for at most two seconds. On timeout the task is cancelled with
     * interruption and "failed" is returned. The worker also returns "failed" on its own errors,
     * so callers receive "failed" as an ordinary reply string.
     */
    @Override
    public String executeCommand(String paramString) {
        VQOapp.logDebug("SlnkVQOSrvImpl", "executing supplicant command - " + paramString);
        Callable<String> task = () -> executeSupplicantCommand(paramString);
        Future<String> future = commandExecutor.submit(task);
        try {
            return future.get(2, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException e) {
        } catch (TimeoutException localException) {
            future.cancel(true);
            VQOapp.logWarningWithThrowable("SlnkVQOSrvImpl",
                    "Timed out executing supplicant command - " + paramString, localException);
        }
        return "failed";
    }

    /**
     * Binder entry point that returns the same text dump prints.
     */
    @Override
    public String getStatus() {
        return getStatusReport();
    }

    /**
     * Checks the DUMP permission of the caller, or of this process, first. Without it, only a
     * denial line with the calling pid and uid is printed.
     */
    @Override
    protected void dump(FileDescriptor paramFileDescriptor, PrintWriter paramPrintWriter,
                        String[] paramArrayOfString) {
        if (this.context.checkCallingOrSelfPermission(Manifest.permission.DUMP) != PackageManager.PERMISSION_GRANTED) {
            paramPrintWriter
                    .println("Permission Denial: can't dump WifiServiceSlnk from from pid="
                            + Binder.getCallingPid() + ", uid=" + Binder.getCallingUid());
            return;
        }
        paramPrintWriter.println();
        paramPrintWriter.println(getStatusReport());
        paramPrintWriter.flush();
    }

    /**
     * synchronized, so concurrent getStatus and dump calls build reports one at a time. Each
     * report sends STATUS and SIGNAL_POLL to the supplicant through getWifiNetworkInfo, and each
     * command can take up to two seconds.
     */
    public synchronized String getStatusReport() {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("SlnkVQOSrvImpl");
        localStringBuilder.append(getWifiNetworkInfo() == null ?
                "\n Couldn't get WiFi Network Information" : "\n " + getWifiNetworkInfo());

        localStringBuilder.append("\n InCall: ");
        localStringBuilder.append(inCall);

        localStringBuilder.append(", InPtt: ");
        localStringBuilder.append(inPtt);

        localStringBuilder.append("\n StandbyRssiThreshold: ");
        localStringBuilder.append(VqoSettings.lowRssiThreshold(context));

        // Each setting is read as text with "true" as the default argument. It counts as on only
        // if it equals "true" exactly, so "TRUE" reports false.
        boolean bool1 = VqoSettings.getSetting(this.context,
                this.context.getResources().getString(2131820774), 2, "true")
                .equals("true");
        boolean bool2 = VqoSettings.getSetting(this.context,
                this.context.getResources().getString(2131820773), 2, "true")
                .equals("true");
        boolean bool3 = VqoSettings.getSetting(this.context,
                this.context.getResources().getString(2131820783), 2, "true")
                .equals("true");
        boolean bool4 = VqoSettings.getSetting(this.context,
                this.context.getResources().getString(2131820780), 2, "true")
                .equals("true");
        boolean bool5 = VqoSettings.getSetting(this.context,
                this.context.getResources().getString(2131820781), 2, "true")
                .equals("true");
        boolean bool6 = VqoSettings.getSetting(this.context,
                this.context.getResources().getString(2131820782), 2, "true")
                .equals("true");

        localStringBuilder.append("\n FT preference: ");
        localStringBuilder.append(bool1);

        localStringBuilder.append("\n CCKM preference: ");
        localStringBuilder.append(bool2);

        localStringBuilder.append("\n Auto: ");
        localStringBuilder.append(bool3);

        localStringBuilder.append("\n 2.4 GHz: ");
        localStringBuilder.append(bool4);

        localStringBuilder.append("\n 5.0 GHz: ");
        localStringBuilder.append(bool5);

        if (VQOapp.IS_X1_BOARD) {
            localStringBuilder.append("\n 6.0 GHz: ");
            localStringBuilder.append(bool6);
        }
        // Auto selects every channel; otherwise the channels for the enabled band flags are used,
        // and the 6 GHz flag is passed even when it is not printed. If the result is null or
        // empty, the saved channel set is shown instead.
        Set localSet = bool3 ?
                ChannelListUtils.getAllChannels(this.context) :
                ChannelListUtils.getChannelSetForBands(this.context, bool4, bool5, bool6);

        if ((localSet == null) || (localSet.isEmpty())) {
            localSet = ChannelListUtils.getSavedChannelSet(this.context);
        }
        localStringBuilder.append("\n Channel list: ");
        localStringBuilder.append(localSet);

        // The total count and the log text come from the same EventLog that handleVqoEvent appends
        // to.
        localStringBuilder.append("\n Log Record:");
        localStringBuilder.append("\n total records=").append(eventLog.getTotalCount());
        localStringBuilder.append(WifiAlertManager.INSTANCE.buildLogText(eventLog));

        return localStringBuilder.toString();
    }

    /**
     * Sends STATUS and SIGNAL_POLL through VQOapp.slnkService and pulls fields out of the text
     * with extractValue. A missing field becomes an "Unknown ..." text instead of failing, so a
     * "failed" reply still produces a full line made of those fallbacks. The empty string is
     * returned only if an exception escapes the try block.
     */
    public String getWifiNetworkInfo() {
        String statusCommand = VQOapp.slnkService.executeCommand("STATUS");
        String pollCommand = VQOapp.slnkService.executeCommand("SIGNAL_POLL");
        Log.d("statusCommand = ", statusCommand);
        Log.d("pollCommand = ", pollCommand);

        try {

            // bssid, ssid, address, wpa_state, wifi_generation, freq and id are read from STATUS;
            // RSSI, NOISE and LINKSPEED are read from SIGNAL_POLL.
            String bssidR = extractValue(statusCommand, "bssid", "Unknown BSSID");
            String ssidR = extractValue(statusCommand, "ssid", "Unknown SSID");
            String rssiR = extractValue(pollCommand, "RSSI", "Unknown RSSI");

            String macR = extractValue(statusCommand, "address", "Unknown MAC");
            String supplicantStateR = extractValue(statusCommand, "wpa_state", "Unknown WPA Supplicant State");
            String wifiGenerationR = extractValue(statusCommand, "wifi_generation", "Unknown WiFi Generation");
            String frequencyR = extractValue(statusCommand, "freq", "Unknown Frequency");
            String networkIdR = extractValue(statusCommand, "id", "Unknown Net ID");
            String noiseR = extractValue(pollCommand, "NOISE", "Unknown Noise value");
            String linkSpeedR = extractValue(pollCommand, "LINKSPEED", "Unknown link speed");
            String bssid = ", BSSID: " + bssidR;
            String rssi = ", RSSI: " + rssiR;
            String ssid = " SSID: " + ssidR;
            String mac = ", MAC: " + macR;
            String supplicantState = ", Supplicant State: " + supplicantStateR;
            String wifiGen = ", WiFi Generation: " + wifiGenerationR;
            String freq = ", Frequency: " + frequencyR;
            String netId = ", Network ID: " + networkIdR;
            String noise = ", Noise: " + noiseR;
            String linkSpeed = ", Link Speed: " + linkSpeedR;

            // SSID comes first with no leading comma, so the result reads " SSID: x, BSSID: y,
            // RSSI: z, ...".
            return "" + ssid + bssid + rssi + mac + supplicantState +
                    wifiGen + freq +
                    netId + noise + linkSpeed;
        } catch (Exception localRegexException) {
            VQOapp.logWarningWithThrowable("SlnkVQOSrvImpl",
                    "Error occurred while getting info from supplicant",
                    localRegexException);
        }
        return "";
    }

    /**
     * The first whitespace-separated token is a code read by Integer.decode, so "200" and "0xC8"
     * both select the Wi-Fi state case. An empty line leaves the code at 0 and lands in the
     * unknown branch. An unparsable first token is logged and dropped without an eventLog entry.
     * WifiAlertManager.showLog runs before parsing, so even dropped lines reach it.
     */
    public void handleVqoEvent(String paramString) {
        String command;
        WifiAlertManager.INSTANCE.showLog(paramString);
        VQOapp.logDebug("SlnkVQOSrvImpl", "Received VQO event - " + paramString);
        int eventID = 0;
        StringTokenizer event = new StringTokenizer(paramString);
        int i = 0;
        // The first token is the numeric event code
        if (event.hasMoreTokens()) {
            try {
                String number = event.nextToken();
                i = Integer.decode(number);
            } catch (Exception eventException) {
                VQOapp.logWarning("SlnkVQOSrvImpl", "Unable to parse VQO event");
                return;
            }
        }
        switch (i) {
            case 200: // Wifi State Event
                // A missing state name becomes "", which maps to -1 in the switch below.
                command = event.hasMoreTokens() ? event.nextToken() : "";
                switch (command) {
                    case "ConnectModeState":
                        eventID = 0;
                        break;
                    case "ConnectableState":
                        eventID = 1;
                        break;
                    case "SupplicantStartedState":
                        eventID = 2;
                        break;
                    case "L2ConnectedState":
                        eventID = 3;
                        break;
                    case "DisconnectedState":
                        eventID = 4;
                        break;
                    case "Disconnect":
                        eventID = 5;
                        break;
                    default:
                        eventID = -1;
                        break;
                }
                // The disconnect states (4, 5) and unknown names (-1) take no action here; only
                // the log entry below is written.
                switch (eventID) {
                    case 0: //ConnectModeState
                    case 1: //ConnectableState
                    case 2: //SupplicantStartedState
                        scheduleConfigsNow();
                        break;
                    case 3: //L2ConnectedState
                        onL2Connected();
                        break;
                    case 4: //DisconnectedState
                    case 5: //Disconnect
                        break;
                }
                // Records the raw state name, including names that mapped to -1.
                eventLog.append("WIFI_STATE_EVENT:" + command);
                return;
            case 201: //NSTAT Event
                eventLog.append("NSTAT_EVENT:" + paramString);
                return;
            case 158: //In-Call Event
                // A missing or non-numeric second token throws, is caught, and forces inCall to
                // false. Only a value of 1 (or 0x1) means in call, so "158 2" clears it.
                try {
                    String str2 = event.nextToken();
                    int j = Integer.decode(str2);
                    this.inCall = j == 1;
                } catch (Exception localException2) {
                    VQOapp.logWarning("SlnkVQOSrvImpl", "Unable to parse incall state");
                    this.inCall = false;
                }
                // Runs even when the state has not changed, so the call-state commands are sent
                // again.
                applyCallState();
                eventLog.append("INCALL_EVENT:" + inCall);
                break;
            case 159: //Tx Power Change Event
                eventLog.append("TX_PWR_CHNG_EVENT:" + paramString);
                return;
            case 160: //Roam Reason Event
                eventLog.append("ROAM_REASON_EVENT:" + paramString);
                return;
            case 161: //In-PTT Event
                // Same parsing rule as the in-call case: only 1 sets inPtt, and a missing or bad
                // token clears it.
                try {
                    command = event.nextToken();
                    int k = Integer.decode(command);
                    this.inPtt = k == 1;
                } catch (Exception localException3) {
                    VQOapp.logWarning("SlnkVQOSrvImpl", "Unable to parse inptt state");
                    this.inPtt = false;
                }
                applyCallState();
                eventLog.append("INPTT_EVENT:" + inPtt);
                break;
            case 202: //Disconnect Event
                eventLog.append("DISCONNECT_EVENT:" + paramString);
                return;
            case 162: //Handoff Event
                // Only lines that mention a successful or failed handoff go to the alert log.
                // Every handoff event is written to eventLog and triggers a network-change
                // broadcast.
                if ((paramString.contains("Successful Handoff")) || (paramString.contains("Failed Handoff"))) {
                    WifiAlertManager.INSTANCE.addLog(paramString);
                }
                eventLog.append("HANDOFF_EVENT:" + paramString);
                refreshConnectionInfo();
                return;
            default:
                VQOapp.logError("SlnkVQOSrvImpl", "Received invalid event - " + paramString);
                eventLog.append("UNKNOWN_EVENT:" + paramString);
                return;
        }
    }

    /**
     * Holds all configuration work by code: 1 event line, 2 RSSI threshold, 3 band strategy, 4 one
     * channel on or off, 5 default channel list, 6 FT, 7 CCKM, 8 WPA3, 9 PMK reauth. Codes outside
     * 1 to 9 fall through to Handler.handleMessage.
     */
    class SlnkHandler extends Handler {
        public SlnkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message paramMessage) {
            switch (paramMessage.what) {
                case 1:
                    // Expects the raw event text under the key "event" in the message data.
                    String str = paramMessage.getData().getString("event");
                    SlnkVqoServiceImpl.this.handleVqoEvent(str);
                    return;
                case 2:
                    SlnkVqoServiceImpl.this.applyRssiThreshold();
                    return;
                case 3:
                    // The active band strategy receives this service so it can send its own
                    // commands through executeCommand.
                    BandStrategies.INSTANCE.getStrategy().applyBand(SlnkVqoServiceImpl.this);
                    return;
                case 4:
                    // Reads the "channel" and "value" keys in the form SettingsObserver.onChange
                    // builds them.
                    String paramString = paramMessage.getData().getString("channel");
                    boolean bool = paramMessage.getData().getBoolean("value");
                    SlnkVqoServiceImpl.callSetChannelState(SlnkVqoServiceImpl.this,
                            paramString, bool);
                    return;
                case 5:
                    if (SlnkVqoServiceImpl.getContext(SlnkVqoServiceImpl.this) != null)
                        ChannelListUtils.setDefaultChannelList(
                                SlnkVqoServiceImpl.getContext(SlnkVqoServiceImpl.this));
                    else {
                        VQOapp.logWarning("SlnkVQOSrvImpl",
                                "No context available to apply channel list");
                    }
                    return;
                case 6:
                    SlnkVqoServiceImpl.callUpdateFtPreference(SlnkVqoServiceImpl.this);
                    return;
                case 7:
                    SlnkVqoServiceImpl.callUpdateCckmPreference(SlnkVqoServiceImpl.this);
                    return;
                case 8:
                    SlnkVqoServiceImpl.callSendWpa3Allowed(SlnkVqoServiceImpl.this);
                    return;
                case 9:
                    SlnkVqoServiceImpl.callSendPmkReauth(SlnkVqoServiceImpl.this);
                    return;
            }
            super.handleMessage(paramMessage);
        }
    }

    /**
     * Turns each changed settings URI into a SlnkHandler code and runs it with dispatchMessage,
     * which calls handleMessage at once on the current thread instead of queueing. The observer
     * was given a Handler on the same looper, so the work still runs on the background thread.
     * URIs are checked in a fixed order, the first match wins, and anything unmatched is treated
     * as a possible channel key.
     */
    class SettingsObserver extends ContentObserver {

        public SettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean paramBoolean, Uri paramUri) {
            super.onChange(paramBoolean, paramUri);
            VQOapp.logDebug("SlnkVQOSrvImpl", "VQO content observer called for " + paramUri);
            // The low-RSSI and auto URIs trigger codes 2 and 3 directly, without looking at the
            // stored values.
            if (paramUri.equals(VqoSettings.lowRssiThresholdUri(SlnkVqoServiceImpl.getContext(
                    SlnkVqoServiceImpl.this)))) {
                Message localMessage1 = Message.obtain(null, 2);
                SlnkVqoServiceImpl.this.handler.dispatchMessage(localMessage1);
                return;
            }
            if (paramUri.equals(VqoSettings.autoBandUri(SlnkVqoServiceImpl.getContext(
                    SlnkVqoServiceImpl.this)))) {
                Message localMessage2 = Message.obtain(null, 3);
                SlnkVqoServiceImpl.this.handler.dispatchMessage(localMessage2);
                return;
            }
            // While Auto is on, a band change is ignored. Otherwise, if at least one of the 2.4, 5
            // and 6 GHz settings is still true, the band strategy is reapplied. If all three are
            // false, the 2.4 GHz setting is written back to true. Example: Auto off, 5 and 6
            // already off, and the user turns 2.4 off, so 2.4 is set true again instead of leaving
            // no band enabled.
            if (paramUri.equals(VqoSettings.band24Uri(SlnkVqoServiceImpl.getContext(
                    SlnkVqoServiceImpl.this)))) {
                if (VqoSettings
                        .getSetting(
                                SlnkVqoServiceImpl.getContext(SlnkVqoServiceImpl.this),
                                SlnkVqoServiceImpl.getContext(SlnkVqoServiceImpl.this)
                                        .getResources().getString(2131820783),
                                2, "true").equals("true"))
                    return;
                if ((VqoSettings.getSetting(SlnkVqoServiceImpl.getContext(
                        SlnkVqoServiceImpl.this), SlnkVqoServiceImpl
                        .getContext(SlnkVqoServiceImpl.this).getResources()
                        .getString(2131820780), 2, "true").equals("true"))
                        || (VqoSettings.getSetting(SlnkVqoServiceImpl.getContext(
                        SlnkVqoServiceImpl.this), SlnkVqoServiceImpl
                        .getContext(SlnkVqoServiceImpl.this).getResources()
                        .getString(2131820781), 2, "true").equals("true"))
                        || (VqoSettings.getSetting(SlnkVqoServiceImpl.getContext(
                        SlnkVqoServiceImpl.this), SlnkVqoServiceImpl
                        .getContext(SlnkVqoServiceImpl.this).getResources()
                        .getString(2131820782), 2, "true").equals("true"))) {
                    Message localMessage25 = Message.obtain(null, 3);
                    SlnkVqoServiceImpl.this.handler.dispatchMessage(localMessage25);
                    return;
                }
                VqoSettings.setSetting(SlnkVqoServiceImpl.getContext(SlnkVqoServiceImpl.this),
                        SlnkVqoServiceImpl.getContext(SlnkVqoServiceImpl.this)
                                .getResources().getString(2131820780), "true",
                        2);
                return;
            }
            // Same rule as the 2.4 GHz branch, but when every band is off it restores the 5 GHz
            // setting.
            if (paramUri.equals(VqoSettings.band5Uri(SlnkVqoServiceImpl.getContext(
                    SlnkVqoServiceImpl.this)))) {
                if (VqoSettings
                        .getSetting(
                                SlnkVqoServiceImpl.getContext(SlnkVqoServiceImpl.this),
                                SlnkVqoServiceImpl.getContext(SlnkVqoServiceImpl.this)
                                        .getResources().getString(2131820783),
                                2, "true").equals("true"))
                    return;
                if ((VqoSettings.getSetting(SlnkVqoServiceImpl.getContext(
                        SlnkVqoServiceImpl.this), SlnkVqoServiceImpl
                        .getContext(SlnkVqoServiceImpl.this).getResources()
                        .getString(2131820781), 2, "true").equals("true"))
                        || (VqoSettings.getSetting(SlnkVqoServiceImpl.getContext(
                        SlnkVqoServiceImpl.this), SlnkVqoServiceImpl
                        .getContext(SlnkVqoServiceImpl.this).getResources()
                        .getString(2131820780), 2, "true").equals("true"))
                        || (VqoSettings.getSetting(SlnkVqoServiceImpl.getContext(
                        SlnkVqoServiceImpl.this), SlnkVqoServiceImpl
                        .getContext(SlnkVqoServiceImpl.this).getResources()
                        .getString(2131820782), 2, "true").equals("true"))) {
                    Message localMessage24 = Message.obtain(null, 3);
                    SlnkVqoServiceImpl.this.handler.dispatchMessage(localMessage24);
                    return;
                }
                VqoSettings.setSetting(SlnkVqoServiceImpl.getContext(SlnkVqoServiceImpl.this),
                        SlnkVqoServiceImpl.getContext(SlnkVqoServiceImpl.this)
                                .getResources().getString(2131820781), "true",
                        2);
                return;
            }
            // Same rule again, restoring the 6 GHz setting. The URI is registered only on X1
            // boards, but this comparison runs on every board.
            if (paramUri.equals(VqoSettings.band6Uri(SlnkVqoServiceImpl.getContext(
                    SlnkVqoServiceImpl.this)))) {
                if (VqoSettings
                        .getSetting(
                                SlnkVqoServiceImpl.getContext(SlnkVqoServiceImpl.this),
                                SlnkVqoServiceImpl.getContext(SlnkVqoServiceImpl.this)
                                        .getResources().getString(2131820783),
                                2, "true").equals("true"))
                    return;
                if ((VqoSettings.getSetting(SlnkVqoServiceImpl.getContext(
                        SlnkVqoServiceImpl.this), SlnkVqoServiceImpl
                        .getContext(SlnkVqoServiceImpl.this).getResources()
                        .getString(2131820782), 2, "true").equals("true"))
                        || (VqoSettings.getSetting(SlnkVqoServiceImpl.getContext(
                        SlnkVqoServiceImpl.this), SlnkVqoServiceImpl
                        .getContext(SlnkVqoServiceImpl.this).getResources()
                        .getString(2131820780), 2, "true").equals("true"))
                        || (VqoSettings.getSetting(SlnkVqoServiceImpl.getContext(
                        SlnkVqoServiceImpl.this), SlnkVqoServiceImpl
                        .getContext(SlnkVqoServiceImpl.this).getResources()
                        .getString(2131820781), 2, "true").equals("true"))) {
                    Message localMessage23 = Message.obtain(null, 3);
                    SlnkVqoServiceImpl.this.handler.dispatchMessage(localMessage23);
                    return;
                }
                VqoSettings
                        .setSetting(
                                SlnkVqoServiceImpl.getContext(SlnkVqoServiceImpl.this),
                                SlnkVqoServiceImpl.getContext(SlnkVqoServiceImpl.this)
                                        .getResources().getString(2131820782),
                                "true", 2);
                return;
            }
            // FT, CCKM and WPA3 are watched as boolean URIs and PMK reauth as an integer URI. Each
            // one resends only its own command through codes 6 to 9.
            if (paramUri.equals(VqoSettings.settingUri(SlnkVqoServiceImpl.getContext(
                    SlnkVqoServiceImpl.this), "boolean",
                    SlnkVqoServiceImpl.getContext(SlnkVqoServiceImpl.this)
                            .getResources().getString(2131820774))))
            {
                Message localMessage3 = Message.obtain(null, 6);
                SlnkVqoServiceImpl.this.handler.dispatchMessage(localMessage3);
                return;
            }
            if (paramUri.equals(VqoSettings.settingUri(SlnkVqoServiceImpl.getContext(
                    SlnkVqoServiceImpl.this), "boolean",
                    SlnkVqoServiceImpl.getContext(SlnkVqoServiceImpl.this)
                            .getResources().getString(2131820773))))
            {
                Message localMessage2 = Message.obtain(null, 7);
                SlnkVqoServiceImpl.this.handler.dispatchMessage(localMessage2);
                return;
            }
            if (paramUri.equals(VqoSettings.settingUri(SlnkVqoServiceImpl.getContext(
                    SlnkVqoServiceImpl.this), "boolean",
                    SlnkVqoServiceImpl.getContext(SlnkVqoServiceImpl.this)
                            .getResources().getString(2131820785))))
            {
                Message localMessage1 = Message.obtain(null, 8);
                SlnkVqoServiceImpl.this.handler.dispatchMessage(localMessage1);
                return;
            }
            if (paramUri.equals(VqoSettings.settingUri(SlnkVqoServiceImpl.getContext(
                    SlnkVqoServiceImpl.this), "integer",
                    SlnkVqoServiceImpl.getContext(SlnkVqoServiceImpl.this)
                            .getResources().getString(2131820775))))
            {
                Message localMessage = Message.obtain(null, 9);
                SlnkVqoServiceImpl.this.handler.dispatchMessage(localMessage);
            } else {
                // Any other URI is treated as a channel key, and its last path segment must be an
                // entry of channelList or the change is ignored. The new value is read back, and a
                // case-insensitive "true" enables the channel, so "TRUE" adds it and "0" removes
                // it.
                String str = paramUri.getLastPathSegment();
                if ((SlnkVqoServiceImpl.getChannelList(SlnkVqoServiceImpl.this) == null) ||
                        (SlnkVqoServiceImpl.getChannelList(SlnkVqoServiceImpl.this).isEmpty()))
                    return;
                if (ArrayUtils.contains(SlnkVqoServiceImpl.getChannelList(SlnkVqoServiceImpl.this)
                        .toArray(), str)) {
                    Message localMessage22 = Message.obtain(null, 4);
                    Bundle localBundle = new Bundle();
                    localBundle.putString("channel", str);
                    localBundle.putBoolean("value",
                            VqoSettings
                                    .getSetting(
                                            SlnkVqoServiceImpl.getContext(SlnkVqoServiceImpl.this),
                                            str, 2, "true")
                                    .equalsIgnoreCase("true"));
                    localMessage22.setData(localBundle);
                    SlnkVqoServiceImpl.this.handler.dispatchMessage(localMessage22);
                }
            }
        }
    }
}
