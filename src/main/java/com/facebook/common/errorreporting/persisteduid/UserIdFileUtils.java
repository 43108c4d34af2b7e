/*
 * Builds the File for persisted_uid in the app's private files directory, without creating it.
 */
package com.facebook.common.errorreporting.persisteduid;

import android.content.Context;

import java.io.File;

public final class UserIdFileUtils {
    private UserIdFileUtils() {
    }

    public static File getUserIdFile(Context context) {
        return new File(context.getFilesDir(), "persisted_uid");
    }
}
