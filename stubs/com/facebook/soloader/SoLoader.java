// Stand-in for the native-library loader: finds a native library or executable where the JVM
// looks for native libraries (java.library.path).
package com.facebook.soloader;

import java.io.File;
import java.io.FileNotFoundException;

public final class SoLoader {
    public static File getLibraryFile(String name) throws FileNotFoundException {
        for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
            for (String fileName : new String[] {System.mapLibraryName(name), name}) {
                File file = new File(dir, fileName);
                if (file.isFile()) {
                    return file;
                }
            }
        }
        throw new FileNotFoundException("no native library or executable " + name);
    }
}
