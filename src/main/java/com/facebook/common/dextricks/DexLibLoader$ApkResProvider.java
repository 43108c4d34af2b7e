/*
 * Reads named resources from the APK's assets/ directory through the Context's AssetManager, so
 * names are relative to assets/ rather than the APK root.
 */
package com.facebook.common.dextricks;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

final class DexLibLoader$ApkResProvider extends DexLibLoader$ResProvider {
    private final AssetManager assets;

    DexLibLoader$ApkResProvider(Context context, byte b) {
        this.assets = context.getAssets();
    }

    @Override
    public InputStream open(String name) throws IOException {
        return this.assets.open(name);
    }
}
