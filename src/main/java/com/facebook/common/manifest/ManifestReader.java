/*
 * Looks up a key in an installed package's manifest <meta-data> and returns its value as a string.
 * It returns null when the package, its metadata or the key is absent, or when the package service
 * has died. getMetaData applies this to the app's own package.
 */
package com.facebook.common.manifest;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.DeadObjectException;
import android.util.Log;

import javax.annotation.Nullable;
import javax.inject.Inject;

public class ManifestReader {
    private static void logError(Exception exception) {
        Log.e(ManifestReader.class.getName(), "Error reading <meta-data> from AndroidManifest.xml.", exception);
    }

    private final Context context;

    @Inject
    public ManifestReader(Context context) {
        this.context = context;
    }

    @Nullable
    public final String getMetaData(String key) {
        return getMetaDataForPackage(key, this.context.getPackageName());
    }

    @Nullable
    public final String getMetaDataForPackage(String key, String packageName) {
        ApplicationInfo info;
        try {
            // Without GET_META_DATA, info.metaData is left null.
            info = this.context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException nnfe) {
            logError(nnfe);
            return null;
        } catch (RuntimeException re) {
            // Only a RuntimeException caused by DeadObjectException is logged and turned into
            // null; any other runtime failure is rethrown to the caller.
            if (re.getCause() instanceof DeadObjectException) {
                logError(re);
                return null;
            }
            throw re;
        }
        String result = null;
        if (!(info == null || info.metaData == null)) {
            Object value = info.metaData.get(key);
            if (value != null) {
                // Non-string values such as integers or booleans are converted with toString, so
                // an integer 5 comes back as "5".
                result = value.toString();
            }
        }
        return result;
    }
}
