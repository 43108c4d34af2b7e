package com.facebook.androidcompat;

import android.os.Build;

/**
 * Calls that exist only on newer API levels, skipped on older ones.
 */
public final class AndroidCompat {
    /** Throwable.addSuppressed exists from API 19; before that the suppressed error is dropped. */
    public static void addSuppressed(Throwable target, Throwable suppressed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            target.addSuppressed(suppressed);
        }
    }
}
