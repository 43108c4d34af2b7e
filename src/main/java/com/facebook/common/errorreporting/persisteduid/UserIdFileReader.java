/*
 * Supplies crash-report custom data by reading a user-id file's whole contents as UTF-8. The first
 * non-null result is cached for the life of the instance.
 */
package com.facebook.common.errorreporting.persisteduid;

import android.content.Context;

import com.facebook.acra.CustomReportDataSupplier;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class UserIdFileReader implements CustomReportDataSupplier {
    private String cachedUserId;
    private final Context context;

    public UserIdFileReader(Context context) {
        this.cachedUserId = null;
        this.context = context;
    }

    private static String readFile(File file) throws IOException {
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
        try {
            // The buffer is sized from the file length at open time, so readFully throws
            // EOFException if the file becomes shorter before it is read.
            byte[] buffer = new byte[((int) randomAccessFile.length())];
            randomAccessFile.readFully(buffer);
            return new String(buffer, "UTF-8");
        } finally {
            randomAccessFile.close();
        }
    }

    @Override
    public String getCustomData(Throwable exception) {
        synchronized (this) {
            // A missing file leaves the cache null, so each later report checks for the file
            // again.
            if (this.cachedUserId == null) {
                try {
                    File userIdFile = UserIdFileUtils.getUserIdFile(this.context);
                    if (userIdFile.exists()) {
                        this.cachedUserId = readFile(userIdFile);
                    } else {
                        this.cachedUserId = null;
                    }
                } catch (Exception ioex) {
                    // Read failures surface as unchecked exceptions because getCustomData declares
                    // no checked ones.
                    throw new RuntimeException(ioex);
                }
            }
            return this.cachedUserId;
        }
    }
}
