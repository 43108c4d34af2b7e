/*
 * Reads resources as entries of a zip file opened by path, keeping the ZipFile open until close.
 */
package com.facebook.common.dextricks;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class DexLibLoader$ZipResProvider extends DexLibLoader$ResProvider {
    private final ZipFile zip;

    DexLibLoader$ZipResProvider(String apkPath, byte b) throws IOException {
        this.zip = new ZipFile(apkPath);
    }

    @Override
    public InputStream open(String name) throws IOException {
        ZipEntry entry = this.zip.getEntry(name);
        // getEntry returns null for an absent name, so it is turned into FileNotFoundException,
        // the base class's rule for missing resources.
        if (entry == null) {
            throw new FileNotFoundException(name);
        }
        return this.zip.getInputStream(entry);
    }

    @Override
    public void close() throws IOException {
        // Closing the ZipFile also closes any entry streams still open from it.
        this.zip.close();
    }
}
