/*
 * Registers a lazily evaluated "persisted_uid" custom-data entry with an error reporter, backed by
 * a user-id file reader.
 */
package com.facebook.common.errorreporting.persisteduid;

import android.content.Context;

import com.facebook.acra.ErrorReporter;

public final class PersistedUid {
    private PersistedUid() {
    }

    public static void putPersistedUid(Context context, ErrorReporter errorReporter) {
        errorReporter.putLazyCustomData("persisted_uid", new UserIdFileReader(context));
    }
}
