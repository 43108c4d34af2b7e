package com.facebook.common.dextricks;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** The secondary dexes that a development install pushes to the device beside the APK. */
final class DexLibLoader$ExoPackageResProvider extends DexLibLoader$ResProvider {
    private final File dir;

    DexLibLoader$ExoPackageResProvider(Context context) {
        // Environment's data directory is $ANDROID_DATA, /data unless set, the root that
        // DexLibLoader.getOdexPath also reads
        this.dir = new File(Environment.getDataDirectory(),
                "local/tmp/exopackage/" + context.getPackageName() + "/secondary-dex");
    }

    @Override
    public InputStream open(String name) throws IOException {
        // A missing file throws FileNotFoundException from FileInputStream, as open promises.
        return new FileInputStream(new File(this.dir, name));
    }

    @Override
    public boolean hasOdex() {
        // These files are not from the installed APK, so there is no system-optimized dex.
        return false;
    }

    @Override
    public boolean isTruncatable() {
        return false;
    }
}
