/*
 * A single process-wide loader. configure swaps in a Configuration's prefixes and dexes, and
 * loadClass checks them before handing off to the parent.
 */
package com.facebook.common.dextricks;

import java.util.ArrayList;

import dalvik.system.DexFile;

/**
 * Serves the classes under the configured package prefixes from the secondary dex files, and
 * everything else from its parent.
 */
public final class MultiDexClassLoader extends ClassLoader {
    /**
     * Created lazily by getInstance under the class lock, with the loader of this class as its
     * parent.
     */
    private static MultiDexClassLoader instance;

    private volatile ArrayList<String> packagePrefixes = new ArrayList<String>();
    private volatile ArrayList<DexFile> dexFiles = new ArrayList<DexFile>();

    private MultiDexClassLoader(ClassLoader parent) {
        super(parent);
    }

    public static synchronized MultiDexClassLoader getInstance() {
        if (instance == null) {
            instance = new MultiDexClassLoader(MultiDexClassLoader.class.getClassLoader());
        }
        return instance;
    }

    public void configure(MultiDexClassLoader$Configuration configuration) {
        // Copies the lists, so later additions to the Configuration don't reach the loader.
        this.packagePrefixes = new ArrayList<String>(configuration.packagePrefixes);
        this.dexFiles = new ArrayList<DexFile>(configuration.dexFiles);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : this.packagePrefixes) {
            if (name.startsWith(prefix)) {
                // Holding the lock stops two threads from defining the same class at once;
                // findLoadedClass returns one that is already defined.
                synchronized (this) {
                    Class<?> clazz = findLoadedClass(name);
                    // Dexes are tried in the order they were added, and the first that defines the
                    // class wins.
                    for (int i = 0; clazz == null && i < this.dexFiles.size(); i++) {
                        clazz = this.dexFiles.get(i).loadClass(name, this);
                    }
                    if (clazz != null) {
                        if (resolve) {
                            resolveClass(clazz);
                        }
                        return clazz;
                    }
                }
                // Only the first matching prefix is tried; a class that no dex has falls through
                // to the parent.
                break;
            }
        }
        return super.loadClass(name, resolve);
    }
}
