// Stand-in for the native-library loader's file lock: an exclusive lock on the file, held until close().
package com.facebook.soloader;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

public final class FileLocker implements Closeable {
    private final FileOutputStream stream;
    private final FileLock lock;

    private FileLocker(File file) throws IOException {
        this.stream = new FileOutputStream(file);
        this.lock = this.stream.getChannel().lock();
    }

    public static FileLocker lock(File file) throws IOException {
        return new FileLocker(file);
    }

    @Override
    public void close() throws IOException {
        try {
            this.lock.release();
        } finally {
            this.stream.close();
        }
    }
}
