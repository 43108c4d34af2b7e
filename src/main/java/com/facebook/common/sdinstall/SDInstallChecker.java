package com.facebook.common.sdinstall;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.StatFs;

public class SDInstallChecker {
    private final Context context;
    private final SDInstallCheckerDeps deps;

    public SDInstallChecker(Context context, SDInstallCheckerDeps deps) {
        this.context = context;
        this.deps = deps;
    }

    // Not eligible when the app is an updated system app, a system app, or already on external storage.
    private boolean isEligibleForSdInstall() {
        int flags = SDInstallCheckerDeps.getApplicationFlags(this.context);
        return (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 && (flags & ApplicationInfo.FLAG_SYSTEM) == 0 && (ApplicationInfo.FLAG_EXTERNAL_STORAGE & flags) == 0;
    }

    // True when internal storage has at most 30 MB free and the SD card has at least 100 MB free.
    public final boolean shouldInstallOnSd() {
        if (isEligibleForSdInstall()) {
            StatFs dataDirStats = SDInstallCheckerDeps.getStatFs(SDInstallCheckerDeps.getDataDirectory());
            // Block count times block size is widened to long first, because it can pass the int
            // range; 31457280 is 30 * 1024 * 1024.
            if (((long) dataDirStats.getAvailableBlocks()) * ((long) dataDirStats.getBlockSize()) <= 31457280) {
                StatFs sdDirStats = SDInstallCheckerDeps.getStatFs(SDInstallCheckerDeps.getSdDirectory());
                // 104857600 is 100 * 1024 * 1024.
                if (((long) sdDirStats.getAvailableBlocks()) * ((long) sdDirStats.getBlockSize()) >= 104857600) {
                    return true;
                }
            }
        }
        return false;
    }
}
