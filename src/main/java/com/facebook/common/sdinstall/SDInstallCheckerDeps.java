/*
 * Static pass-throughs to Android: the app's ApplicationInfo flags, a StatFs for a path, and the
 * data and external storage directories.
 */
package com.facebook.common.sdinstall;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SDInstallCheckerDeps {
    public SDInstallCheckerDeps() {
    }

    public static int getApplicationFlags(Context context) {
        return context.getApplicationInfo().flags;
    }

    public static StatFs getStatFs(File path) {
        return new StatFs(path.getPath());
    }

    public static File getDataDirectory() {
        return Environment.getDataDirectory();
    }

    public static File getSdDirectory() {
        return Environment.getExternalStorageDirectory();
    }
}
