/*
 * Exercises the settings content provider the way callers use it, through
 * RestrictionProviderClient and through the raw ContentResolver. Writes go through the client or
 * an update call. Reads are checked through the client and, in one test, through LocalPreferences.
 * Observers registered on the resolver record each URI that a change notified. JUnit creates a new
 * instance for each test, so each test starts with an empty notified list.
 */
package com.welviro.slnkcontentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.config.LocalPreferences;
import app.config.RestrictionProviderClient;

/** The typed settings provider, reached as its callers reach it. */
@RunWith(RobolectricTestRunner.class)
public class MultiProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final RestrictionProviderClient client = new RestrictionProviderClient(context);
    /**
     * Filled by the observers that observe registers; tests compare the whole list, so an extra or
     * missing notification fails them.
     */
    private final List<Uri> notified = new ArrayList<>();

    /**
     * Passing true also records changes to URIs below uri. With no Handler, onChange is called
     * directly rather than posted, so the assertions need no looper idling.
     */
    private void observe(Uri uri) {
        context.getContentResolver().registerContentObserver(uri, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri changed) {
                notified.add(changed);
            }
        });
    }

    @Test
    public void settingIsStoredInDeviceProtectedPreferencesAndNotifiesItsUri() {
        Uri uri = RestrictionProviderClient.buildUri(context, "integer", "vqo_low_rssi_threshold");
        observe(uri);

        // One setInt must update storage and send exactly one change for this key's URI.
        client.setInt("vqo_low_rssi_threshold", -72);

        assertEquals(-72, client.queryInt("vqo_low_rssi_threshold", 0));
        // Reading through LocalPreferences shows the value reached the preferences themselves, not
        // only what the client reads back.
        assertEquals(-72, new LocalPreferences(context).getInt("vqo_low_rssi_threshold", 0));
        assertEquals(List.of(uri), notified);
    }

    @Test
    public void eachTypeReadsBackAndAnAbsentKeyHasNoCursor() {
        String pkg = context.getPackageName();
        // An absent key gives a null cursor, not an empty one; the client turns that into false
        // for hasField and into the caller's default.
        assertNull(context.getContentResolver().query(MultiProvider.getContentUri(pkg, "absent", 4), null, null, null, null));
        assertFalse(client.hasField("absent"));
        assertEquals("fallback", client.queryString("absent", "fallback"));

        client.setString("servers+0+host", "a,b");
        client.setBoolean("vqo_channel_36", true);
        ContentValues values = new ContentValues();
        values.put("key", "big");
        // 1L << 40 is 1,099,511,627,776, past the int range, so only a long round trip keeps it
        // intact.
        values.put("value", 1L << 40);
        context.getContentResolver().update(MultiProvider.getContentUri(pkg, "big", 3), values, null, null);

        // The comma in the value and the plus signs in the key must survive storage unchanged.
        assertEquals("a,b", client.queryString("servers+0+host", null));
        assertTrue(client.queryBoolean("vqo_channel_36", false));
        assertTrue(client.hasField("vqo_channel_36"));
        assertEquals(1L << 40, client.queryLong("big", 0));
    }

    @Test
    public void aClientOfAnotherAuthorityFallsBackAndMayNotReadDefaults() {
        // No provider answers this authority: plain reads yield the caller's default, while
        // getDefaultInt throws.
        RestrictionProviderClient other = new RestrictionProviderClient(context, "com.example.absent");
        assertEquals(5, other.queryInt("vqo_low_rssi_threshold", 5));
        assertThrows(RuntimeException.class, () -> other.getDefaultInt("vqo_low_rssi_threshold"));
    }

    @Test
    public void deleteRemovesTheKeyAndNotifies() {
        // Set before observing, so this write's notification is not in the list that the delete is
        // checked against.
        client.setBoolean("vqo_channel_36", true);
        Uri uri = MultiProvider.buildUri(context.getPackageName(), "vqo_channel_36", 4);
        observe(uri);

        client.deleteValue("vqo_channel_36", uri);

        assertFalse(client.hasField("vqo_channel_36"));
        // True comes back only because the key is gone and the default applies.
        assertTrue(client.queryBoolean("vqo_channel_36", true));
        assertEquals(List.of(uri), notified);
    }
}
