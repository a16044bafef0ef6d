/*
 * Stands in for the device's vendor Wi-Fi framework: the supplicant and driver that
 * IWifiManager.doSlnkSuppCmd(String) reaches on the device, and the framework's VQO events.
 * It keeps state (the networks in range, the associated BSS, band, channel list, roam trigger and
 * delta, FT, CCKM, WPA3, PMK, NSTAT, packet counts) and answers each command from that state in
 * the supplicant's key=value formats. Events go to the app through CheckStickyService's
 * Messenger, bound as a client binds it. Under Robolectric the test runner links every call of
 * doSlnkSuppCmd to doSlnkSuppCmd(Object, String) here.
 */
package com.welviro.slnkvqo.testing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class VendorWifiSupplicant {
    private static final Object lock = new Object();
    private static final String OK = "OK";
    private static final String FAIL = "FAIL";
    private static final String ADDRESS = "02:00:00:5c:1e:01";
    private static final Set<String> ALL_BANDS = new HashSet<>(Arrays.asList("2G", "5G", "6G"));

    /** A BSS that the radio can hear. */
    private static final class Network {
        final String ssid;
        final String bssid;
        final int freq;
        final String apName;
        final int load;
        int level;
        /**
         * A measured value on a device; in this stub every network's noise stays fixed at -95.
         */
        int noise = -95;
        long seenAt;

        Network(String ssid, String bssid, int freq, int level, String apName, int load) {
            this.ssid = ssid;
            this.bssid = bssid;
            this.freq = freq;
            this.level = level;
            this.apName = apName;
            this.load = load;
        }
    }

    private static final Map<String, Network> inRange = new LinkedHashMap<>();
    private static final Map<String, Network> bssTable = new LinkedHashMap<>();
    private static Network current;
    private static int networkId;
    private static Set<String> bands = new HashSet<>(ALL_BANDS);
    private static List<String> channelList = new ArrayList<>();
    private static int roamTrigger = 75;
    private static int roamDelta = 10;
    private static String ft, cckm, wpa3, pmk;
    private static boolean nstat, vqoConnected;
    private static long txGood, txBad, rxGood, countedAt;
    private static long rssiSum, rssiPolls;
    private static final List<String> received = new ArrayList<>();
    private static long replyDelayMs;
    private static boolean down;

    private static Context context;
    private static Messenger app;
    private static boolean binding;
    private static final List<String> pendingEvents = new ArrayList<>();

    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (lock) {
                binding = false;
                app = service == null ? null : new Messenger(service);
                if (app == null) {
                    pendingEvents.clear(); // nobody to hear them
                }
                flushEvents();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (lock) {
                app = null;
            }
        }
    };

    private VendorWifiSupplicant() {
    }

    /** The vendor call: first parameter is the IWifiManager the app called it on. */
    public static String doSlnkSuppCmd(Object wifiManager, String cmd) throws RemoteException {
        long delay;
        synchronized (lock) {
            received.add(cmd);
            if (down) {
                throw new RemoteException("supplicant is not running");
            }
            delay = replyDelayMs;
        }
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        synchronized (lock) {
            return reply(cmd);
        }
    }

    private static String reply(String cmd) {
        String[] a = cmd.trim().split("\\s+");
        try {
            switch (a[0]) {
                case "slnkVQOconnect":
                    vqoConnected = true;
                    return OK;
                case "SLNK_FT_PREF":
                    return (ft = oneOf(a[1], "0", "1")) == null ? FAIL : OK;
                case "SLNK_CCKM_PREF":
                    return (cckm = oneOf(a[1], "0", "1")) == null ? FAIL : OK;
                case "SLNK_WPA3_ALLOWED":
                    return (wpa3 = oneOf(a[1], "true", "false")) == null ? FAIL : OK;
                case "SLNK_PMK_REAUTH":
                    pmk = String.valueOf(Integer.parseInt(a[1]));
                    return OK;
                case "NSTAT":
                    if (oneOf(a[1], "START", "STOP") == null) {
                        return FAIL;
                    }
                    nstat = a[1].equals("START");
                    return OK;
                case "DRIVER":
                    return driverCommand(a);
                case "SET":
                    return a[1].equals("SETBAND") && a.length == 3 ? setBand(a[2].split(",")) : FAIL;
                // wpa_supplicant removes only entries older than the given age in seconds and
                // keeps the one in use; this stub checks that the age is a number but ignores it,
                // clearing every entry except the associated one.
                case "BSS_FLUSH":
                    Integer.parseInt(a[1]);
                    bssTable.clear();
                    if (current != null) {
                        bssTable.put(current.bssid, current);
                    }
                    return OK;
                // wpa_supplicant only starts a scan here and reports results later by event; this
                // stub puts each network in range that the bands and channel list allow into the
                // BSS table at once and sends no event.
                case "SCAN":
                    for (Network n : inRange.values()) {
                        if (allowed(n)) {
                            n.seenAt = SystemClock.elapsedRealtime();
                            bssTable.put(n.bssid, n);
                        }
                    }
                    return OK;
                // wpa_supplicant's STATUS reports more fields, such as key management and ciphers;
                // this stub gives only these, and wpa_state is only COMPLETED or DISCONNECTED.
                case "STATUS":
                    return status();
                case "SIGNAL_POLL":
                    return signalPoll();
                case "PKTCNT_POLL":
                    return packetCounts();
                // wpa_supplicant also accepts an index and forms such as FIRST or LAST; this stub
                // looks up only a BSSID.
                case "BSS":
                    return bss(bssTable.get(a[1]));
                default:
                    return "UNKNOWN COMMAND";
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return FAIL;
        }
    }

    private static String driverCommand(String[] a) {
        switch (a[1]) {
            case "SETROAMTRIGGER":
                roamTrigger = Integer.parseInt(a[2]);
                return OK;
            case "SETROAMDELTA":
                roamDelta = Integer.parseInt(a[2]);
                return OK;
            case "SETBAND":
                String[][] tags = {{"AUTO"}, {"5G"}, {"2G"}};
                return setBand(tags[Integer.parseInt(a[2])]);
            case "SETCHANNELLIST":
                // "<count> <ch> <ch> ...": the count must match the channels that follow
                List<String> channels = new ArrayList<>(Arrays.asList(a).subList(3, a.length));
                for (String ch : channels) {
                    Integer.parseInt(ch);
                }
                if (Integer.parseInt(a[2]) != channels.size() || channels.isEmpty()) {
                    return FAIL;
                }
                channelList = channels;
                return OK;
            default:
                return "UNKNOWN COMMAND";
        }
    }

    private static String setBand(String[] tags) {
        Set<String> chosen = new HashSet<>();
        for (String tag : tags) {
            if (tag.equals("AUTO")) {
                chosen.addAll(ALL_BANDS);
            } else if (ALL_BANDS.contains(tag)) {
                chosen.add(tag);
            } else {
                return FAIL;
            }
        }
        bands = chosen;
        return OK;
    }

    private static String status() {
        StringBuilder sb = new StringBuilder();
        if (current != null) {
            sb.append("bssid=").append(current.bssid).append('\n')
                    .append("freq=").append(current.freq).append('\n')
                    .append("ssid=").append(current.ssid).append('\n')
                    .append("id=").append(networkId).append('\n')
                    .append("wifi_generation=").append(band(current).equals("6G") ? 6 : band(current).equals("5G") ? 5 : 4).append('\n')
                    .append("wpa_state=COMPLETED\n");
        } else {
            sb.append("wpa_state=DISCONNECTED\n");
        }
        return sb.append("address=").append(ADDRESS).append('\n').toString();
    }

    private static String signalPoll() {
        if (current == null) {
            return FAIL;
        }
        rssiSum += current.level;
        rssiPolls++;
        int fast = band(current).equals("2G") ? 144 : 866;
        // Rather than read a rate from the driver, this stub derives it from band and level: 144
        // on 2 GHz, 866 otherwise, halved below -60 and cut to an eighth below -70; for example, 5
        // GHz at -65 gives 433.
        int speed = current.level >= -60 ? fast : current.level >= -70 ? fast / 2 : fast / 8;
        return "RSSI=" + current.level + "\nLINKSPEED=" + speed + "\nNOISE=" + current.noise
                + "\nAVG_RSSI=" + Math.round((double) rssiSum / rssiPolls)
                + "\nBUFFER_SCORE=" + (current.level + roamTrigger) + "\n";
    }

    /** Frames move while associated: 50/s sent, 60/s received; a weaker signal loses more. */
    private static String packetCounts() {
        if (current == null) {
            return FAIL;
        }
        long now = SystemClock.elapsedRealtime();
        // These counts are derived from elapsed time, not read from a driver; for example, 10 s at
        // level -70 sends 500 frames, and max(5, (70 - 60) * 20) = 200 per mille lost gives TXBAD
        // 100, TXGOOD 400 and RXGOOD 600.
        long sent = (now - countedAt) * 50 / 1000;
        long lostPerMille = Math.max(5, (-current.level - 60) * 20L);
        txBad += sent * lostPerMille / 1000;
        txGood += sent - sent * lostPerMille / 1000;
        rxGood += (now - countedAt) * 60 / 1000;
        countedAt = now;
        return "TXGOOD=" + txGood + "\nTXBAD=" + txBad + "\nRXGOOD=" + rxGood + "\n";
    }

    private static String bss(Network n) {
        if (n == null) {
            return FAIL;
        }
        long age = (SystemClock.elapsedRealtime() - n.seenAt) / 1000;
        return "bssid=" + n.bssid + "\nfreq=" + n.freq + "\nnoise=" + n.noise
                + "\nlevel=" + n.level + "\nage=" + age + "\nie=" + informationElements(n)
                + "\nflags=[WPA2-PSK-CCMP][ESS]\nssid=" + n.ssid + "\nsnr=" + (n.level - n.noise) + "\n";
    }

    /** SSID (0), BSS Load (11: stations, channel utilisation, capacity) and AP name (133). */
    private static String informationElements(Network n) {
        StringBuilder name = new StringBuilder(hex(n.apName.getBytes()));
        while (name.length() < 32) {
            name.append("00");
        }
        return "00" + String.format("%02x", n.ssid.length()) + hex(n.ssid.getBytes())
                + "0b05" + "0300" + String.format("%02x", n.load) + "0000"
                + "851e" + "00000000000000000000" + name.substring(0, 32) + "00000000";
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String oneOf(String value, String... allowed) {
        return Arrays.asList(allowed).contains(value) ? value : null;
    }

    private static String band(Network n) {
        return n.freq > 5950 ? "6G" : n.freq > 5000 ? "5G" : "2G";
    }

    /** Channel as the driver's channel list writes it: 6 GHz channels negative. */
    private static int channel(Network n) {
        if (n.freq == 2484) {
            return 14;
        }
        return n.freq > 5950 ? (n.freq - 5950) / 5 : n.freq > 5000 ? (n.freq - 5000) / 5 : (n.freq - 2407) / 5;
    }

    private static boolean allowed(Network n) {
        String ch = (band(n).equals("6G") ? "-" : "") + channel(n);
        return bands.contains(band(n)) && (channelList.isEmpty() || channelList.contains(ch));
    }

    private static void associate(Network n) {
        current = n;
        networkId++;
        txGood = txBad = rxGood = rssiSum = rssiPolls = 0;
        countedAt = SystemClock.elapsedRealtime();
        n.seenAt = countedAt;
        bssTable.put(n.bssid, n);
    }

    private static void sendEvent0(String event) {
        pendingEvents.add(event);
        flushEvents();
    }

    private static void flushEvents() {
        if (app == null) {
            if (!binding && context != null) {
                binding = true;
                Intent intent = new Intent().setClassName(context.getPackageName(),
                        "com.welviro.slnkvqo.CheckStickyService");
                context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            }
            return;
        }
        while (!pendingEvents.isEmpty()) {
            Message msg = Message.obtain(null, 1);
            Bundle data = new Bundle();
            data.putString("event", pendingEvents.get(0));
            msg.setData(data);
            try {
                app.send(msg);
            } catch (RemoteException e) {
                app = null;
                return;
            }
            pendingEvents.remove(0);
        }
    }

    // ---- what a run asks of the device ----

    /** Forgets all state; events will go to the app that context belongs to. */
    public static void reset(Context appContext) {
        synchronized (lock) {
            inRange.clear();
            bssTable.clear();
            current = null;
            networkId = 0;
            bands = new HashSet<>(ALL_BANDS);
            channelList = new ArrayList<>();
            roamTrigger = 75;
            roamDelta = 10;
            ft = cckm = wpa3 = pmk = null;
            nstat = vqoConnected = false;
            received.clear();
            replyDelayMs = 0;
            down = false;
            context = appContext;
            app = null;
            binding = false;
            pendingEvents.clear();
        }
    }

    /** Puts a BSS in range. level and the BSS Load channel utilisation (0..255) as the air gives them. */
    public static void addNetwork(String ssid, String bssid, int freq, int level, String apName, int load) {
        synchronized (lock) {
            Network n = new Network(ssid, bssid, freq, level, apName, load);
            n.seenAt = SystemClock.elapsedRealtime();
            inRange.put(bssid, n);
            bssTable.put(bssid, n);
        }
    }

    /** Associates to a BSS in range and tells the app the link is up. */
    public static void connect(String bssid) {
        synchronized (lock) {
            associate(inRange.get(bssid));
            sendEvent0("200 L2ConnectedState");
        }
    }

    /**
     * Roams to a BSS: in range and allowed by the band and channel list it succeeds, otherwise it
     * fails and the link stays. Either way the app gets the 162 handoff event.
     */
    public static boolean roamTo(String bssid) {
        synchronized (lock) {
            Network to = inRange.get(bssid);
            Network from = current;
            boolean ok = to != null && from != null && allowed(to);
            if (ok) {
                associate(to);
            }
            Network shown = to != null ? to : from;
            sendEvent0(String.format(Locale.US, "162 %s Handoff, SSID: %s, To: %s, From: %s, Ch: %d, Freq: %d",
                    ok ? "Successful" : "Failed", shown.ssid, bssid, from == null ? "" : from.bssid,
                    channel(shown), shown.freq));
            return ok;
        }
    }

    /**
     * Changes a BSS's signal. When the associated one falls below the roam trigger, the driver
     * roams to the strongest allowed BSS of the same SSID that is at least the roam delta better.
     */
    public static void setLevel(String bssid, int level) {
        synchronized (lock) {
            inRange.get(bssid).level = level;
            if (current == null || current.level >= -roamTrigger) {
                return;
            }
            Network best = null;
            for (Network n : inRange.values()) {
                if (n != current && n.ssid.equals(current.ssid) && allowed(n)
                        && n.level >= current.level + roamDelta && (best == null || n.level > best.level)) {
                    best = n;
                }
            }
            if (best != null) {
                roamTo(best.bssid);
            }
        }
    }

    public static void setInCall(boolean on) {
        synchronized (lock) {
            sendEvent0("158 " + (on ? 1 : 0));
        }
    }

    public static void setInPtt(boolean on) {
        synchronized (lock) {
            sendEvent0("161 " + (on ? 1 : 0));
        }
    }

    /** Any event text, e.g. "200 ConnectModeState" or "201 ...". */
    public static void sendEvent(String event) {
        synchronized (lock) {
            sendEvent0(event);
        }
    }

    /** Every later reply comes this late (the app waits 2 s at most). */
    public static void setReplyDelay(long millis) {
        synchronized (lock) {
            replyDelayMs = millis;
        }
    }

    /** While down, the vendor call throws RemoteException. */
    public static void setDown(boolean isDown) {
        synchronized (lock) {
            down = isDown;
        }
    }

    // ---- what a run can read back ----

    public static List<String> received() {
        synchronized (lock) {
            return new ArrayList<>(received);
        }
    }

    public static void clearReceived() {
        synchronized (lock) {
            received.clear();
        }
    }

    public static List<String> channelList() {
        synchronized (lock) {
            return new ArrayList<>(channelList);
        }
    }

    public static Set<String> bands() {
        synchronized (lock) {
            return new HashSet<>(bands);
        }
    }

    public static int roamTrigger() {
        synchronized (lock) {
            return roamTrigger;
        }
    }

    public static int roamDelta() {
        synchronized (lock) {
            return roamDelta;
        }
    }

    public static boolean nstat() {
        synchronized (lock) {
            return nstat;
        }
    }

    public static boolean vqoConnected() {
        synchronized (lock) {
            return vqoConnected;
        }
    }

    /** FT, CCKM, WPA3 and PMK as last told ("0"/"1", "true"/"false", a number), null if never. */
    public static String ft() {
        synchronized (lock) {
            return ft;
        }
    }

    public static String cckm() {
        synchronized (lock) {
            return cckm;
        }
    }

    public static String wpa3() {
        synchronized (lock) {
            return wpa3;
        }
    }

    public static String pmk() {
        synchronized (lock) {
            return pmk;
        }
    }
}
