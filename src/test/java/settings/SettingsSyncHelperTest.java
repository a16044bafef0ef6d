/*
 * Exercises ConfigDataStore on a BasePreferenceActivity host in two modes. Built with true, its
 * puts become pending values on the host. Pressing Back saves them to PreferenceStore, broadcasts
 * their keys in SAVE_TASK_UPDATED_DATA to the app's own package, and finishes the activity. Built
 * with false, it writes straight to PreferenceStore and leaves nothing pending.
 */
package settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import preferences.BasePreferenceActivity;

/** Pending settings staged by a pushToHost ConfigDataStore are saved when Back is pressed. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSyncHelperTest {

    /**
     * Supplies the two hooks the base activity asks for: home-up enabled and the content view as
     * the snackbar anchor.
     */
    public static class Host extends BasePreferenceActivity {
        @Override
        protected boolean isHomeUpEnabled() {
            return true;
        }

        @Override
        public int getSnackbarAnchorId() {
            return android.R.id.content;
        }
    }

    @Before
    public void resetStore() {
        // The store is a process-wide singleton; each test has a new application.
        ReflectionHelpers.setStaticField(PreferenceStore.class, "instance", null);
    }

    /**
     * Up to 500 rounds of 10 ms (about 5 s), idling the main looper each round, until done holds
     * or time runs out.
     */
    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void backSavesPendingValuesSendsTheirKeysAndCloses() throws InterruptedException {
        Host host = Robolectric.setupActivity(Host.class);
        ConfigDataStore staged = new ConfigDataStore(host, true);
        staged.putInt("vqo_test_threshold", 72);
        staged.putString("vqo_test_name", "lab");
        PreferenceStore store = PreferenceStore.getInstance(host);
        // Staged values have not reached the store yet.
        assertFalse(store.hasKey("vqo_test_threshold"));

        // The save finishes only after later main-looper work, so the test waits for isFinishing
        // before checking the store.
        host.getOnBackPressedDispatcher().onBackPressed();
        waitUntil(host::isFinishing);

        assertEquals(72, store.getIntValue("vqo_test_threshold", 0));
        assertEquals("lab", store.getStringValue("vqo_test_name"));
        assertTrue(host.getPendingValues().isEmpty());
        assertTrue(host.isFinishing());
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent saved = sent.stream()
                .filter(i -> "com.welviro.intent.action.SAVE_TASK_UPDATED_DATA".equals(i.getAction()))
                .findFirst().get();
        String[] keys = saved.getStringArrayExtra("keys");
        // The keys are sorted because their order in the extra is not fixed.
        Arrays.sort(keys);
        assertArrayEquals(new String[]{"vqo_test_name", "vqo_test_threshold"}, keys);
        assertEquals(app.getPackageName(), saved.getPackage());
    }

    @Test
    public void directStoreWritesAtOnceAndReadsSetsBack() {
        Host host = Robolectric.setupActivity(Host.class);
        ConfigDataStore direct = new ConfigDataStore(host, false);
        // A LinkedHashSet keeps insertion order, so the store holds the comma-joined "36,40".
        // Reading it back gives a set again.
        direct.putStringSet("vqo_test_set", new java.util.LinkedHashSet<>(Arrays.asList("36", "40")));

        assertEquals("36,40", PreferenceStore.getInstance(host).getStringValue("vqo_test_set"));
        assertEquals(new java.util.HashSet<>(Arrays.asList("36", "40")), direct.getStringSet("vqo_test_set", null));
        // An empty set reads back as an empty set, not as the null default.
        direct.putStringSet("vqo_test_set", new java.util.HashSet<>());
        assertTrue(direct.getStringSet("vqo_test_set", null).isEmpty());
        assertTrue(host.getPendingValues().isEmpty());
    }
}
