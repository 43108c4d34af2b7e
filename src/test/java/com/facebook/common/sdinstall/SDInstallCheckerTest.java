/*
 * Robolectric tests of SDInstallChecker's choice to install on external storage, with the free
 * space of each directory faked through ShadowStatFs.
 */
package com.facebook.common.sdinstall;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class SDInstallCheckerTest {
    /**
     * One MiB in 4096-byte blocks: 1048576 / 4096 = 256.
     */
    private static final int MIB_BLOCKS = 1024 * 1024 / 4096;

    private final Context context = RuntimeEnvironment.getApplication();

    private boolean shouldInstallOnSd(int dataFreeBlocks, int sdFreeBlocks) {
        // 1000000 total blocks, with the free and the available block counts both set to the given
        // number.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, dataFreeBlocks, dataFreeBlocks);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, sdFreeBlocks, sdFreeBlocks);
        return new SDInstallChecker(context, new SDInstallCheckerDeps()).shouldInstallOnSd();
    }

    @Test
    public void installsOnSdWhenDataIsLowAndSdHasRoom() {
        assertTrue(shouldInstallOnSd(10 * MIB_BLOCKS, 500 * MIB_BLOCKS));
        assertFalse(shouldInstallOnSd(500 * MIB_BLOCKS, 500 * MIB_BLOCKS));
    }

    @Test
    public void edges() {
        // The bounds are inclusive: 30 MiB free on data and 100 MiB free on the SD card still
        // choose the card, while one block more on data or one block less on the card does not.
        assertTrue(shouldInstallOnSd(30 * MIB_BLOCKS, 100 * MIB_BLOCKS));
        assertFalse(shouldInstallOnSd(30 * MIB_BLOCKS + 1, 100 * MIB_BLOCKS));
        assertFalse(shouldInstallOnSd(30 * MIB_BLOCKS, 100 * MIB_BLOCKS - 1));
        // A system app is kept off the SD card even with little data space and a roomy card.
        context.getApplicationInfo().flags |= ApplicationInfo.FLAG_SYSTEM;
        assertFalse(shouldInstallOnSd(10 * MIB_BLOCKS, 500 * MIB_BLOCKS));
    }
}
