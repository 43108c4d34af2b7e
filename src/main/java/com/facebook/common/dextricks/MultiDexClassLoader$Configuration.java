/*
 * Collects the prefixes and dexes that MultiDexClassLoader.configure copies; addDex opens each dex
 * immediately and fails then.
 */
package com.facebook.common.dextricks;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import dalvik.system.DexFile;

public final class MultiDexClassLoader$Configuration {
    final ArrayList<String> packagePrefixes = new ArrayList<String>();
    final ArrayList<DexFile> dexFiles = new ArrayList<DexFile>();

    public void addPackagePrefix(String prefix) {
        this.packagePrefixes.add(prefix);
    }

    public void addDex(File jar, File dexDir) throws IOException {
        String name = jar.getName();
        // Replaces the last four characters, the .jar, with .dex, so program-x.dex.jar is
        // optimized to dexDir/program-x.dex.dex; a name shorter than four characters throws.
        File optimized = new File(dexDir, name.substring(0, name.length() - 4) + ".dex");
        this.dexFiles.add(DexFile.loadDex(jar.getPath(), optimized.getPath(), 0));
    }
}
