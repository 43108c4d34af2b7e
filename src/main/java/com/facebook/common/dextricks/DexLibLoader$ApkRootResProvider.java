/*
 * Reads files at the APK's root, outside assets/, by calling AssetManager's hidden openNonAsset
 * through reflection.
 */
package com.facebook.common.dextricks;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class DexLibLoader$ApkRootResProvider extends DexLibLoader$ResProvider {
    private final AssetManager assets;
    // hidden platform method that opens a file at the APK root rather than under assets/
    private final Method openNonAsset;

    DexLibLoader$ApkRootResProvider(Context context, byte b) throws NoSuchMethodException {
        this.assets = context.getAssets();
        // The method is looked up once, here, so a platform without it fails in the constructor
        // with NoSuchMethodException before any open is attempted.
        this.openNonAsset = AssetManager.class.getMethod("openNonAsset", String.class);
    }

    @Override
    public InputStream open(String name) throws IOException {
        try {
            // Reflection wraps anything the hidden method throws. An IOException is unwrapped so a
            // missing file looks like it would with any other provider, and every other cause is
            // rethrown unchecked.
            return (InputStream) this.openNonAsset.invoke(this.assets, name);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
