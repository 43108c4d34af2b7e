// Stand-in for the native VM-internals library: the same calls, done with
// plain Java file operations; there is no Dalvik VM to reach or patch here.
package com.facebook.dalvik;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class DalvikInternals {
    public static void noop() {
    }

    public static void deleteRecursive(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                delete(child);
            }
        }
        if (!file.delete() && file.exists()) {
            throw new RuntimeException("cannot delete " + file);
        }
    }

    public static void link(String from, String to, boolean hard) throws IOException {
        Files.createLink(Paths.get(to), Paths.get(from));
    }

    /** An odex file's dependency table, whose offset and length sit at bytes 16 and 20 of its header. */
    public static byte[] readOdexDepBlock(String odexPath) throws IOException {
        RandomAccessFile file = new RandomAccessFile(odexPath, "r");
        try {
            byte[] header = new byte[24];
            file.readFully(header);
            ByteBuffer fields = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            byte[] deps = new byte[fields.getInt(20)];
            file.seek(fields.getInt(16) & 0xffffffffL);
            file.readFully(deps);
            return deps;
        } finally {
            file.close();
        }
    }

    public static void fixDvmForCrossDexHack() {
    }
}
