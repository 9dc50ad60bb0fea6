/*
 * Checks that a setting changed on a YAdSettings before it has a Context survives initialize,
 * overriding the same key already stored in the preferences file, while the file's other keys stay
 * readable and the change is written back to the file.
 */
package com.yahoo.yadsdk.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YAdSettingsTest {

    @Test
    public void settingsChangedBeforeAContextSurviveInitializeAndJoinTheKeptOnes() {
        Context context = RuntimeEnvironment.getApplication();
        // Seeds the preferences file before the settings object exists, so initialize finds
        // "false" for enableSSL and a value for yqlHost to merge with.
        context.getSharedPreferences("YAdSdkSettings.dat", Context.MODE_PRIVATE).edit()
                .putString("enableSSL", "false").putString("yqlHost", "kept.example").commit();
        YAdSettings settings = new YAdSettings();
        HashMap<String, String> change = new HashMap<String, String>();
        change.put("enableSSL", "true");
        // The change is made while the object has no Context yet, so it can only be held in memory
        // until initialize.
        settings.changeSettings(change);

        settings.initialize(context);

        assertEquals("true", settings.getValue("enableSSL"));
        assertEquals("kept.example", settings.getValue("yqlHost"));
        assertEquals(null, settings.getValue("unset"));
        // Reads the file directly to show that initialize wrote the early change to disk, not just
        // kept it in memory.
        assertEquals("true", context.getSharedPreferences("YAdSdkSettings.dat", Context.MODE_PRIVATE).getString("enableSSL", null));
    }
}
