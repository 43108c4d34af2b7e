package com.facebook.common.dextricks;

import java.io.File;
import java.util.ArrayList;

public final class MultiDexClassLoader$Configuration {
    final ArrayList<String> packagePrefixes = new ArrayList<String>();
    final ArrayList<File> jars = new ArrayList<File>();
    final ArrayList<File> dexDirs = new ArrayList<File>();

    public void addPackagePrefix(String prefix) {
        this.packagePrefixes.add(prefix);
    }

    public void addDex(File jar, File dexDir) {
        this.jars.add(jar);
        this.dexDirs.add(dexDir);
    }
}
