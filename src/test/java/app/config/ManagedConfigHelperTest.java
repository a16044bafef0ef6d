/*
 * ManagedConfigHelperTest checks that ManagedConfigHelper copies app restrictions from
 * RestrictionsManager into the settings provider, which the test reads back through
 * RestrictionProviderClient. Restrictions are put on the shadow first, then the helper is started
 * with two validation keys. Later changes arrive by broadcasting APPLICATION_RESTRICTIONS_CHANGED
 * and idling the main looper, which delivers the broadcast and runs the helper's posted work
 * before the provider is queried. The assertions cover which keys are written, the "uiEditable"
 * flag, the broadcasts the helper sends, and the deletion of array elements beyond a shorter
 * array.
 */
package app.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.RestrictionEntry;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowRestrictionsManager;

import java.util.ArrayList;
import java.util.List;

/** App restrictions that a device-management app sets, copied into the settings provider. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedConfigHelperTest.DeviceRestrictionsManager.class)
public class ManagedConfigHelperTest {

    /** A device hands each caller its own copy of the restrictions. */
    @Implements(RestrictionsManager.class)
    public static class DeviceRestrictionsManager extends ShadowRestrictionsManager {
        /**
         * Restrictions that were never set come back as an empty Bundle rather than null.
         */
        @Implementation
        @Override
        protected Bundle getApplicationRestrictions() {
            Bundle restrictions = super.getApplicationRestrictions();
            return restrictions == null ? new Bundle() : new Bundle(restrictions);
        }
    }

    /** The same device, for an app whose restrictions also hold a bundle array "servers". */
    @Implements(RestrictionsManager.class)
    public static class ArrayRestrictionsManager extends DeviceRestrictionsManager {
        /**
         * Declares "vqo_channels" as a bundle holding the boolean "vqo_channel_36", and "servers"
         * as a bundle array whose item holds the string "host". The list is wrapped in an
         * ArrayList because List.of is immutable.
         */
        @Implementation
        protected List<RestrictionEntry> getManifestRestrictions(String packageName) {
            RestrictionEntry server = RestrictionEntry.createBundleEntry("server",
                    new RestrictionEntry[]{new RestrictionEntry("host", "")});
            return new ArrayList<>(List.of(
                    RestrictionEntry.createBundleEntry("vqo_channels", new RestrictionEntry[]{new RestrictionEntry("vqo_channel_36", false)}),
                    RestrictionEntry.createBundleArrayEntry("servers", new RestrictionEntry[]{server})));
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the same provider the helper writes to; it is created before any restrictions exist.
     */
    private final RestrictionProviderClient store = new RestrictionProviderClient(app);

    /**
     * Changes the stored restrictions without any broadcast, so a helper that is already running
     * is not told; used before startHelper.
     */
    private void setRestrictions(Bundle restrictions) {
        shadowOf(app.getSystemService(RestrictionsManager.class)).setApplicationRestrictions(restrictions);
    }

    /**
     * Idling the main looper delivers the broadcast to the helper's receiver before this method
     * returns.
     */
    private void changeRestrictions(Bundle restrictions) {
        setRestrictions(restrictions);
        app.sendBroadcast(new Intent("android.intent.action.APPLICATION_RESTRICTIONS_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void startHelper() {
        // STARTS_WITH matches any key beginning with "vqo_channel_"; EQUALS matches only
        // "key_wifi_band_auto".
        List<ManagedConfigHelper.ValidationKey> keys = List.of(
                new ManagedConfigHelper.ValidationKey(ManagedConfigHelper.MatchType.STARTS_WITH, "vqo_channel_"),
                new ManagedConfigHelper.ValidationKey(ManagedConfigHelper.MatchType.EQUALS, "key_wifi_band_auto"));
        new ManagedConfigHelper(RuntimeEnvironment.getApplication()).registerValidationKeys(keys);
        // Runs the work the helper posts while registering, including its first read of the
        // current restrictions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lists the action of every broadcast the application has sent so far, in order, including the
     * test's own.
     */
    private List<String> sentActions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /**
     * "vqo_channel_1" is always false; only "vqo_channel_36" varies, so two calls with different
     * arguments differ in exactly that one key.
     */
    private static Bundle channels(boolean channel36) {
        Bundle channels = new Bundle();
        channels.putBoolean("vqo_channel_36", channel36);
        channels.putBoolean("vqo_channel_1", false);
        Bundle restrictions = new Bundle();
        restrictions.putBundle("vqo_channels", channels);
        return restrictions;
    }

    @Test
    public void restrictionsAreCopiedIntoTheProviderAndLockTheUi() {
        Bundle restrictions = channels(false);
        Bundle bands = new Bundle();
        bands.putBoolean("key_wifi_band_5GHz", false);
        restrictions.putBundle("vqo_bands", bands);
        restrictions.putInt("vqo_low_rssi_threshold", -75);
        setRestrictions(restrictions);

        // The helper starts after the restrictions are set, so its first read copies them.
        startHelper();

        // Values inside nested bundles are stored under their own leaf keys, without the bundle
        // name.
        assertFalse(store.queryBoolean("vqo_channel_1", true));
        assertFalse(store.queryBoolean("key_wifi_band_5GHz", true));
        // "key_wifi_band_2_4GHz" is never set in the restrictions, yet it is expected to read true
        // against a default of false.
        assertTrue(store.queryBoolean("key_wifi_band_2_4GHz", false));
        assertEquals(-75, store.queryInt("vqo_low_rssi_threshold", 0));
        assertFalse(store.queryBoolean("uiEditable", true));
        assertTrue(sentActions().contains(ManagedConfigHelper.UPDATE_UI_ACTION));

        // Only "vqo_channel_36" differs from the stored state, so the UPDATED_DATA broadcast is
        // expected to list just that key and leave out the unchanged "vqo_channel_1".
        changeRestrictions(channels(true));
        assertTrue(store.queryBoolean("vqo_channel_36", false));
        Intent updated = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.welviro.intent.action.UPDATED_DATA".equals(i.getAction())).findFirst().get();
        assertArrayEquals(new String[]{"vqo_channel_36"}, updated.getStringArrayExtra("keys"));

        // Empty restrictions make the UI editable again.
        changeRestrictions(new Bundle());
        assertTrue(store.queryBoolean("uiEditable", false));
        // Writing "sam_enabled" true through the provider locks the UI once more after the looper
        // runs, so the helper is expected to react to that key as well.
        store.setBoolean("sam_enabled", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(store.queryBoolean("uiEditable", true));
    }

    /**
     * Here the only key that matches a validation key is "key_wifi_band_auto", and it is false, so
     * the threshold is not copied and reads as its default 0. "uiEditable" is still expected to be
     * false.
     */
    @Test
    public void restrictionsWithoutATrueValidationKeyAreNotApplied() {
        Bundle restrictions = new Bundle();
        restrictions.putInt("vqo_low_rssi_threshold", -60);
        Bundle bands = new Bundle();
        bands.putBoolean("key_wifi_band_auto", false);
        restrictions.putBundle("vqo_bands", bands);
        setRestrictions(restrictions);

        startHelper();

        assertEquals(0, store.queryInt("vqo_low_rssi_threshold", 0));
        assertFalse(store.queryBoolean("uiEditable", true));
    }

    @Test
    @Config(shadows = ArrayRestrictionsManager.class)
    public void aShorterArrayDeletesTheEntriesBeyondIt() {
        // The helper starts before any restrictions exist, so the array arrives through the change
        // broadcast.
        startHelper();
        Bundle restrictions = channels(true);
        Bundle first = new Bundle();
        first.putString("host", "0x1F");
        Bundle second = new Bundle();
        second.putString("host", "0xZZ");
        // Two elements, expected to be stored under "servers+0+host" and "servers+1+host".
        restrictions.putParcelableArray("servers", new Parcelable[]{first, second});
        changeRestrictions(restrictions);
        // a lowercase hex value is stored in decimal; one that is no int is kept as it is
        assertEquals("0xZZ", store.queryString("servers+1+host", null));

        // After the array shrinks to one element, "servers_length" is expected to be 1, the first
        // host to read "31", and "servers+1+host" to be deleted from the provider rather than left
        // behind.
        restrictions.putParcelableArray("servers", new Parcelable[]{first});
        changeRestrictions(restrictions);

        assertEquals(1, store.queryInt("servers_length", 0));
        assertEquals("31", store.queryString("servers+0+host", null));
        assertFalse(store.hasField("servers+1+host"));
    }
}
