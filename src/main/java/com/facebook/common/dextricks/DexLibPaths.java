package com.facebook.common.dextricks;

import java.io.File;

import javax.inject.Provider;

public final class DexLibPaths {
    private final Provider<File> dataDir;

    /**
     * Both paths are rebuilt from the provider on each call, never cached.
     */
    public DexLibPaths(Provider<File> dataDir) {
        this.dataDir = dataDir;
    }

    /** The extracted program-*.dex.jar files and the odex links that truncation leaves beside them. */
    public File getOdexDir() {
        return new File(this.dataDir.get(), "odex");
    }

    /** The optimized program-*.dex.dex files and primary_deps. */
    public File getDexDir() {
        return new File(this.dataDir.get(), "dex");
    }
}
