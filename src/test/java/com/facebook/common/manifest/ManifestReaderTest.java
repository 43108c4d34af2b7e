/*
 * Robolectric test that ManifestReader returns application meta-data values as strings, and null
 * for an absent key or for a package that is not installed.
 */
package com.facebook.common.manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestReaderTest {
    @Test
    public void readsMetaDataAsText() {
        Context context = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("name", "value");
        metaData.putInt("count", 5);
        // Robolectric's package manager shadow lets the test put this bundle in the app's manifest
        // meta-data.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;

        ManifestReader reader = new ManifestReader(context);
        assertEquals("value", reader.getMetaData("name"));
        // The int 5 is put with putInt yet comes back as the text "5".
        assertEquals("5", reader.getMetaData("count"));
        assertNull(reader.getMetaData("missing"));
        assertNull(reader.getMetaDataForPackage("name", "com.example.not.installed"));
    }
}
