/*
 * Describes one program dex by its asset name, hash and class name.
 */
package com.facebook.common.dextricks;

import java.io.File;

public final class DexLibLoader$ProgramDexSpec {
    public final String assetName;
    public final String hash;
    public final String className;

    DexLibLoader$ProgramDexSpec(String assetName, String hash, String className, byte b) {
        this.assetName = assetName;
        this.hash = hash;
        this.className = className;
    }

    public File getFile(File dir) {
        // Only the hash picks the file name: for example, hash abc in dir odex gives
        // odex/program-abc.dex.jar.
        return new File(dir, "program-" + this.hash + ".dex.jar");
    }
}
