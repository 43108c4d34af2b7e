package com.facebook.common.gcinitopt;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Keeps the GC init optimization decision as a marker file in the app's private files, which the
 * next cold start reads before gatekeepers load.
 */
public class GcOptimizer {
    public static void configure(Context context, boolean enabled) {
        File marker = new File(context.getFilesDir(), "gcopt_enabled");
        if (!enabled) {
            // The result of delete is ignored; a missing marker already means disabled.
            marker.delete();
            return;
        }
        try {
            // Returns false without error when the marker exists, so repeated enabling is
            // harmless.
            marker.createNewFile();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
