/*
 * Provides the app's data directory as a File, looked up from ApplicationInfo on every get;
 * DexLibPaths builds its odex and dex directories on such a provider.
 */
package com.facebook.common.dextricks;

import android.content.Context;

import java.io.File;

import javax.inject.Provider;

final class DexLibLoader$1 implements Provider<File> {
    private final Context context;

    DexLibLoader$1(Context context) {
        this.context = context;
    }

    @Override
    public File get() {
        return new File(this.context.getApplicationInfo().dataDir);
    }
}
