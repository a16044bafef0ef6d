/*
 * ConfigReceiversTest covers the config collection and file grant broadcasts. COLLECT_CONFIGS
 * makes the app write FILE under configs in its files directory. A FILE_ACCESS_REQUEST naming that
 * file and a caller package is answered with a FILE_ACCESS_RESPONSE addressed to the caller,
 * carrying a content URI through the app's file provider. A path that climbs out of configs gets
 * no response, and collection is also checked when the manifest restriction lookup returns null.
 */
package com.welviro.slnkcontentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.RestrictionEntry;
import android.content.RestrictionsManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowRestrictionsManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import app.config.RestrictionProviderClient;

/** The configs file that a collector asks for, and the file URI it is granted. */
@RunWith(RobolectricTestRunner.class)
public class ConfigReceiversTest {
    private static final String FILE = "com_welviro_slnkvqo_configs.txt";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Keeps only responses, because the test's own request and collect broadcasts are recorded
     * too.
     */
    private List<Intent> responses() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "welviro.action.FILE_ACCESS_RESPONSE".equals(i.getAction())).collect(Collectors.toList());
    }

    private void requestFile(String fileName) {
        // setPackage limits the request to this app's receivers; "caller" names the package the
        // response should go to.
        app.sendBroadcast(new Intent("welviro.action.FILE_ACCESS_REQUEST").setPackage(app.getPackageName())
                .putExtra("fileName", fileName).putExtra("caller", "com.example.collector"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A device that finds no restrictions in the app's manifest. */
    @Implements(RestrictionsManager.class)
    public static class NoManifestRestrictions extends ShadowRestrictionsManager {
        @Implementation
        protected List<RestrictionEntry> getManifestRestrictions(String packageName) {
            // Returns null rather than an empty list, so collection has to cope with a null
            // manifest lookup.
            return null;
        }
    }

    /**
     * Collection finishes asynchronously, so the test polls until the file is non-empty, up to 500
     * rounds of an idle and a 10 ms sleep. The file is returned even if it is still empty, in
     * which case the content assertions fail.
     */
    private File collectConfigs() throws InterruptedException {
        File file = new File(app.getFilesDir(), "configs/" + FILE);
        app.sendBroadcast(new Intent("com.welviro.intent.action.COLLECT_CONFIGS").setPackage(app.getPackageName()));
        for (int i = 0; i < 500 && file.length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return file;
    }

    @Test
    public void collectedConfigsFileIsGrantedToTheCaller() throws Exception {
        // Writes a non-default value through the provider before collecting, so the file shows it.
        new RestrictionProviderClient(app).setBoolean("key_wifi_band_5GHz", false);
        collectConfigs();

        requestFile(FILE);

        Intent response = responses().get(0);
        assertEquals("com.example.collector", response.getPackage());
        assertEquals(FILE, response.getStringExtra("fileName"));
        // The "configs" path of the URI maps to the directory the collector writes into.
        assertEquals("content://com.welviro.slnkvqo.fileprovider/configs/" + FILE, response.getData().toString());
        String configs;
        // Reading through the content resolver checks that the granted URI resolves to the written
        // file.
        try (InputStream in = app.getContentResolver().openInputStream(response.getData())) {
            configs = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(configs.contains("key_wifi_band_5GHz: false\n"));
        // Keys the test never wrote are also expected to appear, one "key: value" line each.
        assertTrue(configs.contains("key_wifi_band_2_4GHz: true\n"));
        assertTrue(configs.contains("sam_enabled: false\n"));
    }

    @Test
    @Config(shadows = NoManifestRestrictions.class)
    public void configsAreCollectedWhenTheManifestDeclaresNoRestrictions() throws Exception {
        assertTrue(Files.readString(collectConfigs().toPath()).contains("sam_enabled: false\n"));
    }

    @Test
    public void aFileOutsideTheConfigsDirectoryIsRefused() {
        // "../" leaves the configs directory for shared_prefs, and no response of any kind is
        // expected.
        requestFile("../shared_prefs/preferences.xml");
        assertTrue(responses().isEmpty());
    }
}
