/*
 * ConfigLibraryTest runs against the Robolectric application context and checks three helpers.
 * ExposedPreferences writes only keys that already exist in the device-protected
 * "preferences_exposed" file. LocalPreferences tells a missing or wrongly typed boolean apart from
 * false. RestrictionUtils splits "+"-joined restriction keys and resolves them against a
 * RestrictionEntry tree.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.RestrictionEntry;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ExposedPreferences, LocalPreferences and the key rules of RestrictionUtils. */
@RunWith(RobolectricTestRunner.class)
public class ConfigLibraryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void exposedSettersUpdateOnlyKeysThatExist() {
        // "count" has not been written yet, so setIntIfPresent is expected to write nothing and
        // getInt falls back to -1.
        ExposedPreferences exposed = new ExposedPreferences(context);
        exposed.setIntIfPresent("count", 3);
        assertEquals(-1, exposed.getInt("count", -1));

        // Seeds the key straight into the device-protected file that ExposedPreferences is
        // expected to read; commit() writes synchronously, so the next call already sees 1.
        context.createDeviceProtectedStorageContext().getSharedPreferences("preferences_exposed", Context.MODE_PRIVATE)
                .edit().putInt("count", 1).commit();
        // The key exists now, so the same call overwrites 1 with 3.
        exposed.setIntIfPresent("count", 3);
        assertEquals(3, exposed.getInt("count", -1));
        // Reading an int key as a string is expected to return the default "d" instead of failing
        // on the type mismatch.
        assertEquals("d", exposed.getString("count", "d"));
    }

    @Test
    public void localBooleanOrNullTellsUnsetAndWrongTypeFromFalse() {
        LocalPreferences local = new LocalPreferences(context);
        assertNull(local.getBooleanOrNull("flag"));
        local.setString("flag", "yes");
        // A string stored under the key reads as null, not false.
        assertNull(local.getBooleanOrNull("flag"));
        local.setBoolean("flag", false);
        // A stored false comes back as Boolean.FALSE, so callers can tell it from an unset key.
        assertEquals(Boolean.FALSE, local.getBooleanOrNull("flag"));
        local.remove("flag");
        assertNull(local.getBooleanOrNull("flag"));
    }

    @Test
    public void flattenedKeysSplitIntoPrefixAndLastSegment() {
        // Keys are segments joined by "+". "servers+0+host" has the last segment "host" and the
        // parent prefix "servers+0+", trailing "+" included. A key with no "+" gives an empty
        // string for both.
        assertEquals("host", RestrictionUtils.getLastSegment("servers+0+host"));
        assertEquals("", RestrictionUtils.getLastSegment("servers"));
        assertEquals("servers+0+", RestrictionUtils.getParentPrefix("servers+0+net"));
        assertEquals("", RestrictionUtils.getParentPrefix("servers"));

        // The tree has a top-level boolean "net" and a bundle array "servers" whose item "server"
        // holds a bundle "net", which holds a string "ip".
        RestrictionEntry net = RestrictionEntry.createBundleEntry("net", new RestrictionEntry[]{new RestrictionEntry("ip", "")});
        RestrictionEntry servers = RestrictionEntry.createBundleArrayEntry("servers", new RestrictionEntry[]{
                RestrictionEntry.createBundleEntry("server", new RestrictionEntry[]{net})});
        RestrictionEntry[] all = {new RestrictionEntry("net", true), servers};
        // "servers+0+net" goes through element 0 of the array into the nested "net" bundle, not
        // the top-level boolean with the same name; assertSame checks for that exact instance.
        assertSame(net, RestrictionUtils.findEntry("servers+0+net", all));
        assertSame(servers, RestrictionUtils.findEntry("servers", all));
        // "ip" exists only nested, so a bare key does not find it at depth.
        assertNull(RestrictionUtils.findEntry("ip", all));
        // The selected strings of a multi-select entry are joined with "," and no spaces.
        assertEquals("a,b", RestrictionUtils.joinSelectedStrings(new RestrictionEntry("m", new String[]{"a", "b"})));
    }
}
