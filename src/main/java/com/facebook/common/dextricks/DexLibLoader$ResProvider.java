package com.facebook.common.dextricks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

abstract class DexLibLoader$ResProvider {
    /** Throws FileNotFoundException when there is no resource of that name. */
    public abstract InputStream open(String name) throws IOException;

    /**
     * An existing out file is truncated; a failed copy can leave it partly written.
     */
    public void extract(String name, File out) throws IOException {
        InputStream input = open(name);
        try {
            FileOutputStream output = new FileOutputStream(out);
            try {
                // Copies in 32 KiB chunks.
                byte[] buffer = new byte[32768];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
            } finally {
                // Nested finally blocks pass the output, then the input, to access$300 even when
                // the copy throws.
                DexLibLoader.access$300(output);
            }
        } finally {
            DexLibLoader.access$300(input);
        }
    }

    /** Whether the dexes come from the installed APK, whose primary dex the system has optimized. */
    public boolean hasOdex() {
        return true;
    }

    public boolean isTruncatable() {
        return true;
    }

    /**
     * Nothing to release by default; providers holding an open file override it.
     */
    public void close() throws IOException {
    }
}
