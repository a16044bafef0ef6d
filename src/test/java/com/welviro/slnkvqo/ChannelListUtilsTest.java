/*
 * Checks ChannelListUtils against the device's preference files. The channel set is empty when no
 * band is selected. Removing or adding a channel key changes both the saved set and the XML that
 * SharedPreferences writes. Both the credential-protected and device-protected data directories
 * are read and joined, so the checks hold whichever one holds the list.
 */
package com.welviro.slnkvqo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The saved channel list that the band and channel commands are built from. */
@RunWith(VendorApiRunner.class)
public class ChannelListUtilsTest {
  private Context app;

  @Before
  public void setUp() {
    app = TestDevice.app();
    TestDevice.boot();
  }

  @Test
  public void noBandGivesNoChannelsWhateverTheCallBefore() {
    // A call with one band comes first, so the empty result after it cannot be state left over
    // from the earlier call.
    assertFalse(ChannelListUtils.getChannelSetForBands(app, true, false, false).isEmpty());
    assertTrue(ChannelListUtils.getChannelSetForBands(app, false, false, false).isEmpty());
  }

  @Test
  public void removedAndAddedChannelsAreWrittenToStorage() throws Exception {
    ChannelListUtils.removeChannel(app, "vqo_channel_36");
    // Pending work runs before the files are read, so the write has reached disk.
    TestDevice.settle();
    assertFalse(ChannelListUtils.getSavedChannelSet(app).contains("36"));
    String stored = storedPreferences(app.getDataDir()) + storedPreferences(
        app.createDeviceProtectedStorageContext().getDataDir());
    // Channel 40 is still stored, showing the list was rewritten without 36 rather than cleared.
    assertTrue(stored.contains("<string>40</string>"));
    assertFalse(stored.contains("<string>36</string>"));

    ChannelListUtils.setChannel(app, "vqo_channel_36");
    TestDevice.settle();
    assertTrue(storedPreferences(app.getDataDir()).concat(storedPreferences(
        app.createDeviceProtectedStorageContext().getDataDir())).contains("<string>36</string>"));
  }

  private static String storedPreferences(File dir) throws Exception {
    StringBuilder text = new StringBuilder();
    File[] files = new File(dir, "shared_prefs").listFiles();
    // listFiles returns null when shared_prefs does not exist yet; the empty array then yields an
    // empty string.
    for (File f : files == null ? new File[0] : files) {
      text.append(new String(Files.readAllBytes(f.toPath())));
    }
    return text.toString();
  }
}
