/*
 * Prepares and loads the app's secondary program dex files at startup. loadAllTraced holds a
 * class-wide monitor and a file lock, then picks a resource provider that holds metadata.txt and
 * parses it into specs. It then checks a one-byte state file and the odex and dex directories
 * against those specs. When they match, it configures MultiDexClassLoader from the existing files.
 * Otherwise it extracts the dexes, may run the odexdeps helper for cross-dex optimization or
 * truncate the extracted jars, loads one class per spec, syncs the files and stores a new state
 * byte; programSpecs keeps the configured specs for loadProgramClasses.
 */
package com.facebook.common.dextricks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.facebook.androidcompat.AndroidCompat;
import com.facebook.base.lwperf.DummyLightweightPerfEventsTracer;
import com.facebook.base.lwperf.LightweightPerfEventsTracer;
import com.facebook.dalvik.DalvikInternals;
import com.facebook.soloader.FileLocker;
import com.facebook.soloader.SoLoader;
import com.facebook.xzdecoder.XzInputStream;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@SuppressLint(value={"StringFormatUse", "BadMethodUse-android.util.Log.v", "BadMethodUse-android.util.Log.d", "BadMethodUse-android.util.Log.i", "BadMethodUse-android.util.Log.w", "BadMethodUse-android.util.Log.e"})
public final class DexLibLoader {
    // Specs of the last configured load; null until loadAllInternal configures the class loader,
    // so loadProgramClasses depends on a load having run first.
    private static Collection<DexLibLoader$ProgramDexSpec> programSpecs = null;

    // Opens the named .meta entry and parses an integer from its first line; for a first line
    // "x:1234 y" the field is "x:1234" and the result is 1234. A line without a space throws
    // StringIndexOutOfBoundsException, non-numeric text throws NumberFormatException, and an empty
    // entry yields a null line. Each of the three nested try blocks closes one reader layer and
    // attaches a close failure as suppressed to the primary error so it is not masked.
    private static int readEntryLength(DexLibLoader$ResProvider provider, String name) throws IOException {
        InputStream stream = provider.open(name);
        Throwable streamError = null;
        try {
            InputStreamReader streamReader = new InputStreamReader(stream);
            Throwable streamReaderError = null;
            try {
                BufferedReader reader = new BufferedReader(streamReader);
                Throwable readerError = null;
                try {
                    // the length sits between the first ':' and the first space of the first line
                    String line = reader.readLine();
                    String field = line.substring(0, line.indexOf(' '));
                    return Integer.parseInt(field.substring(field.indexOf(':') + 1));
                } catch (Throwable e) {
                    readerError = e;
                    throw e;
                } finally {
                    if (readerError != null) {
                        try {
                            reader.close();
                        } catch (Throwable closeError) {
                            AndroidCompat.addSuppressed(readerError, closeError);
                        }
                    } else {
                        reader.close();
                    }
                }
            } catch (Throwable e) {
                streamReaderError = e;
                throw e;
            } finally {
                if (streamReaderError != null) {
                    try {
                        streamReader.close();
                    } catch (Throwable closeError) {
                        AndroidCompat.addSuppressed(streamReaderError, closeError);
                    }
                } else {
                    streamReader.close();
                }
            }
        } catch (Throwable e) {
            streamError = e;
            throw e;
        } finally {
            if (stream != null) {
                if (streamError != null) {
                    try {
                        stream.close();
                    } catch (Throwable closeError) {
                        AndroidCompat.addSuppressed(streamError, closeError);
                    }
                } else {
                    stream.close();
                }
            }
        }
    }

    // Copies up to length bytes from input into file in 32 KiB chunks and returns how many were
    // written, stopping early at end of stream; a return below length tells the caller the source
    // ran short. For length 70000 the reads request 32768, 32768 and 4464 bytes. Only the output
    // file is closed, since the input stream continues with the next entry.
    private static int copyBytes(InputStream input, File file, int length) throws IOException {
        byte[] buffer = new byte[32768];
        FileOutputStream output = new FileOutputStream(file);
        Throwable error = null;
        int remaining = length;
        int copied = 0;
        try {
            while (remaining > 0) {
                int read = input.read(buffer, 0, Math.min(remaining, 32768));
                if (read == -1) {
                    break;
                }
                output.write(buffer, 0, read);
                remaining -= read;
                copied += read;
            }
        } catch (Throwable e) {
            error = e;
            throw e;
        } finally {
            if (error != null) {
                try {
                    output.close();
                } catch (Throwable closeError) {
                    AndroidCompat.addSuppressed(error, closeError);
                }
            } else {
                output.close();
            }
        }
        return copied;
    }

    // Returns the state file's modification time in milliseconds, or -1 if no state was ever
    // written; every writeState call refreshes it.
    public static long getStateTimestamp(Context context) {
        File file = getDataFile(context, "mdex_state");
        if (file.exists()) {
            return file.lastModified();
        }
        return -1L;
    }

    // Delegates with a tracer that records nothing; the class monitor is reentrant, so the nested
    // synchronized block in loadAllTraced does not deadlock.
    public static DexErrorRecoveryInfo loadAll(Context context, boolean allowExoPackage) {
        synchronized (DexLibLoader.class) {
            return loadAllTraced(context, allowExoPackage, new DummyLightweightPerfEventsTracer());
        }
    }

    // Serializes loads within the process through the class monitor; an IOException from loading
    // is wrapped unchecked, while runtime errors such as the native-code failure pass through
    // unchanged.
    public static DexErrorRecoveryInfo loadAllTraced(Context context, boolean allowExoPackage, LightweightPerfEventsTracer tracer) {
        synchronized (DexLibLoader.class) {
            long start = SystemClock.elapsedRealtime();
            try {
                return loadAllInternal(context, allowExoPackage, tracer);
            } catch (IOException e) {
                throw new RuntimeException(e);
            } finally {
                long end = SystemClock.elapsedRealtime();
                // timing message is built but not logged
                new StringBuilder("DexLibLoader.loadAll took ").append(end - start).append(" ms");
            }
        }
    }

    // Reads metadata.txt as UTF-8, one spec per non-empty line of the form asset, hash and class
    // name separated by single spaces; a line with fewer than three fields throws
    // ArrayIndexOutOfBoundsException. The .root_relative line only sets a flag that makes the
    // caller reopen assets from the APK root. From LOLLIPOP on, entries whose asset name ends in
    // .dex are skipped, so they are neither extracted nor loaded.
    private static DexLibLoader$ParsedDexMetadata parseMetadata(DexLibLoader$ResProvider provider) throws IOException {
        ArrayList<DexLibLoader$ProgramDexSpec> specs = new ArrayList<DexLibLoader$ProgramDexSpec>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(provider.open("metadata.txt"), "UTF-8"));
        boolean rootRelative = false;
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.length() == 0) continue;
                if (line.equals(".root_relative")) {
                    rootRelative = true;
                    continue;
                }
                String[] parts = line.split(" ");
                String assetName = parts[0];
                String baseHash = parts[1];
                String className = parts[2];
                // the hash also covers the platform build so a system update invalidates the state
                String hash = baseHash + Integer.toHexString((Build.VERSION.INCREMENTAL + Build.VERSION.SDK_INT
                        + Build.VERSION.RELEASE).hashCode());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && assetName.endsWith(".dex")) continue;
                specs.add(new DexLibLoader$ProgramDexSpec(assetName, hash, className, (byte) 0));
            }
        } finally {
            closeQuietly(reader);
        }
        DexLibLoader$ParsedDexMetadata metadata = new DexLibLoader$ParsedDexMetadata((byte) 0);
        metadata.specs = specs;
        metadata.rootRelative = rootRelative;
        return metadata;
    }

    private static File getDataFile(Context context, String name) {
        return new File(context.getApplicationInfo().dataDir, name);
    }

    // Loads one class per stored spec again and returns the failure instead of throwing it, or
    // null on success; a NullPointerException from an unset programSpecs is returned the same way.
    public static RuntimeException loadProgramClasses() {
        try {
            loadClasses(programSpecs);
            return null;
        } catch (RuntimeException runtimeException) {
            return runtimeException;
        }
    }

    private static String getOdexPath(String path) {
        if (path.endsWith(".apk")) {
            String odexPath = path.substring(0, path.length() - 4) + ".odex";
            if (new File(odexPath).exists()) {
                return odexPath;
            }
        }
        String arch = System.getProperty("os.arch").toLowerCase();
        String archDir;
        if (arch.startsWith("arm")) {
            archDir = "arm";
        } else {
            // Names such as i686 pass this check and are treated as x86.
            if (!arch.startsWith("x86") && (!arch.startsWith("i") || !arch.endsWith("86"))) {
                throw new RuntimeException(new StringBuilder("unknown arch: ").append(arch).toString());
            }
            archDir = "x86";
        }
        String dataDir = System.getenv("ANDROID_DATA");
        if (dataDir == null) {
            dataDir = "/data";
        }
        String cacheDir = String.format("%s/dalvik-cache/%s", dataDir, archDir);
        if (!new File(cacheDir).isDirectory()) {
            cacheDir = String.format("%s/dalvik-cache", dataDir);
        }
        // Drops the leading slash of the path and turns the remaining slashes into @ to form the
        // cache file name.
        return String.format("%s/%s@classes.dex", cacheDir, path.substring(1).replace("/", "@"));
    }

    // Overwrites the state file with a single byte and syncs it to disk before returning, so a
    // crash right after this call still finds the new state on the next start.
    private static void writeState(Context context, byte state) throws IOException {
        FileOutputStream stream = new FileOutputStream(getDataFile(context, "mdex_state"));
        try {
            stream.write(state);
            stream.flush();
            stream.getFD().sync();
        } finally {
            closeQuietly(stream);
        }
    }

    // Logs the failure and keeps both message and exception in the recovery info handed back to
    // the caller, while loading goes on along a fallback path.
    private static void recordError(DexErrorRecoveryInfo info, String message, Exception exception) {
        Log.e("DexLibLoader", message, exception);
        info.errors.add(message);
        info.exceptions.add(exception);
    }

    // Fills dir with one file per spec: when the compressed bundle exists it rewrites all of them,
    // otherwise each asset is extracted on its own and files already present are kept, so a pruned
    // directory only gains the missing ones.
    private static void extractSpecs(DexLibLoader$ResProvider provider, ArrayList<DexLibLoader$ProgramDexSpec> specs, File dir) throws IOException {
        if (!extractSecondaryDexes(provider, specs, dir)) {
            for (DexLibLoader$ProgramDexSpec spec : specs) {
                File file = spec.getFile(dir);
                if (!file.exists()) {
                    provider.extract(spec.assetName, file);
                }
            }
        }
    }

    // Exposes closeQuietly to other classes of the package.
    static void access$300(Closeable closeable) {
        closeQuietly(closeable);
    }

    // Removes the path through the native recursive delete; also used on the single probe file in
    // checkFilesystemWritable.
    private static void deleteDir(File file) {
        DalvikInternals.deleteRecursive(file.getAbsolutePath());
    }

    // For program-abc.dex.jar the base name is program-abc.dex, so the native link helper is
    // called with dexDir/program-abc.dex.dex and program-abc.dex.odex next to the jar, after which
    // the jar is replaced by a manifest-only zip. It returns early for names not ending in .jar or
    // when that .odex already exists, and any failure is only logged as a warning.
    private static void truncateJar(File jarFile, File dexDir) {
        try {
            String name = jarFile.getName();
            if (!name.endsWith(".jar")) {
                return;
            }
            String baseName = name.substring(0, name.length() - 4);
            File dexFile = new File(dexDir, baseName + ".dex");
            File odexFile = new File(jarFile.getParentFile(), baseName + ".odex");
            if (odexFile.exists()) {
                return;
            }
            DalvikInternals.link(dexFile.getAbsolutePath(), odexFile.getAbsolutePath(), true);
            // replace the jar with one that only holds a manifest
            FileOutputStream stream = new FileOutputStream(jarFile);
            try {
                ZipOutputStream zipStream = new ZipOutputStream(new BufferedOutputStream(stream));
                zipStream.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
                PrintStream printStream = new PrintStream(zipStream);
                printStream.println("Manifest-Version: 1.0");
                printStream.println("Created-By: DexLibLoader");
                printStream.flush();
                // Closing the print stream finishes the zip and closes the chain down to the file
                // stream; the outer close matters on the failure path.
                printStream.close();
                new StringBuilder("truncated ").append(jarFile.getAbsolutePath());
            } finally {
                closeQuietly(stream);
            }
        } catch (Exception exception) {
            Log.w("DexLibLoader", "failed to truncate dex", exception);
        }
    }

    // Runs the odexdeps library file as an executable with compile, the APK path and both
    // directories, merging its stderr into stdout. All output is collected so a nonzero exit
    // status can be reported with each line in brackets. On any exception while reading or
    // waiting, the process is destroyed and waited for before rethrowing; an interruption restores
    // the thread's interrupt flag and is rethrown unchecked.
    private static void runOdexDeps(String apkPath, File odexDir, File dexDir) throws IOException {
        SoLoader.getLibraryFile("dexopthook");
        Process process = new ProcessBuilder()
                .command(SoLoader.getLibraryFile("odexdeps").getAbsolutePath(), "compile", apkPath, odexDir.getAbsolutePath(),
                        dexDir.getAbsolutePath())
                .redirectErrorStream(true).start();
        ArrayList<String> outputLines = new ArrayList<String>();
        int status;
        try {
            // Closes the child's stdin at once so it never waits on input from this side.
            closeQuietly(process.getOutputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                outputLines.add(line);
            }
            try {
                status = process.waitFor();
            } catch (InterruptedException interruptedException) {
                Thread.currentThread().interrupt();
                throw new RuntimeException(interruptedException);
            }
        } catch (Throwable throwable) {
            closeQuietly(process.getInputStream());
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException interruptedException) {
                Thread.currentThread().interrupt();
                throw new RuntimeException(interruptedException);
            }
            throw throwable;
        }
        closeQuietly(process.getInputStream());
        if (status == -1) {
            process.destroy();
        }
        try {
            process.waitFor();
        } catch (InterruptedException interruptedException) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(interruptedException);
        }
        if (status != 0) {
            String message = String.format("odexdeps failed with status %s. Output lines:", status);
            for (String outputLine : outputLines) {
                message = message + String.format(" [%s]", outputLine);
            }
            throw new RuntimeException(message);
        }
    }

    // Initializes each spec's class by name in spec order, so a dex the configured loader cannot
    // serve fails now rather than later; the first missing class ends the loop with an unchecked
    // error.
    private static void loadClasses(Collection<DexLibLoader$ProgramDexSpec> specs) {
        for (DexLibLoader$ProgramDexSpec spec : specs) {
            try {
                Class.forName(spec.className);
            } catch (ClassNotFoundException classNotFoundException) {
                throw new RuntimeException(classNotFoundException);
            }
        }
    }

    // Deletes files whose hash belongs to no current spec and keeps the rest for reuse. Every
    // entry must be named program-<hex>.dex.jar, .dex.dex or .dex.odex; any other name, such as
    // primary_deps in dexDir, throws IllegalStateException, which the caller answers by clearing
    // both directories.
    private static void pruneObsoleteFiles(Collection<DexLibLoader$ProgramDexSpec> specs, File dir) throws IOException {
        HashSet<String> hashes = new HashSet<String>();
        for (DexLibLoader$ProgramDexSpec spec : specs) {
            hashes.add(spec.hash);
        }
        Pattern pattern = Pattern.compile("program-([0-9a-f]+)\\.(?:dex\\.jar|dex\\.o?dex)");
        for (File file : dir.listFiles()) {
            Matcher matcher = pattern.matcher(file.getName());
            if (!matcher.matches()) {
                throw new IllegalStateException(new StringBuilder("unexpected file during pruning: ")
                        .append(file.getAbsolutePath()).toString());
            }
            if (!hashes.contains(matcher.group(1))) {
                if (!file.delete()) {
                    throw new IOException(new StringBuilder("could not delete \"").append(file.getAbsolutePath())
                            .append("\"").toString());
                }
                new StringBuilder("deleted obsolete file \"").append(file.getAbsolutePath()).append("\"");
            }
        }
    }

    // Returns true only when dir has no subdirectory, every file either matches ignoredPattern or
    // matches pattern with a hash from hashes, and each hash is seen exactly once. A copy of
    // hashes is consumed as files are seen, so a second file with the same hash counts as stale
    // and any hash left over means a spec's file is missing; each rejection logs its reason.
    private static boolean validateDirectory(File dir, Pattern pattern, Pattern ignoredPattern, HashSet<String> hashes) {
        HashSet<String> missingHashes = new HashSet<String>(hashes);
        for (File file : dir.listFiles()) {
            String name = file.getName();
            if (file.isDirectory()) {
                Log.w("DexLibLoader", String.format("unexpected subdir \"%s\" in \"%s\"", name, dir));
                return false;
            }
            if (ignoredPattern == null || !ignoredPattern.matcher(name).matches()) {
                Matcher matcher = pattern.matcher(name);
                if (!matcher.matches()) {
                    Log.w("DexLibLoader", String.format("unexpected file \"%s\" in \"%s\"", name, dir));
                    return false;
                }
                if (!missingHashes.remove(matcher.group(1))) {
                    Log.w("DexLibLoader", String.format("stale file \"%s\" in \"%s\"", name, dir));
                    return false;
                }
            }
        }
        if (!missingHashes.isEmpty()) {
            Log.w("DexLibLoader", String.format("directory \"%s\" missing hashes %s", dir, missingHashes));
            return false;
        }
        return true;
    }

    // Compares the dependency block of the APK's current odex with the copy saved in primary_deps;
    // the saved file must hold exactly those bytes and nothing after them. A missing primary_deps
    // throws FileNotFoundException, which the caller records as a failed state check.
    private static boolean isPrimaryDepsValid(String apkPath, File dexDir) throws IOException {
        String odexPath = getOdexPath(apkPath);
        DalvikInternals.readOdexDepBlock(odexPath);
        byte[] expected = DalvikInternals.readOdexDepBlock(odexPath);
        FileInputStream stream = new FileInputStream(new File(dexDir, "primary_deps"));
        try {
            byte[] saved = new byte[expected.length];
            stream.read(saved);
            if (stream.read() != -1) {
                return false;
            }
            return Arrays.equals(saved, expected);
        } finally {
            closeQuietly(stream);
        }
    }

    // Requires both directories to exist and to hold one file per spec hash:
    // program-<hash>.dex.jar in odexDir, where .dex.odex files are tolerated, and
    // program-<hash>.dex.dex in dexDir, where primary_deps is tolerated.
    private static boolean isStateValid(Collection<DexLibLoader$ProgramDexSpec> specs, File odexDir, File dexDir) {
        if (odexDir.isDirectory() && dexDir.isDirectory()) {
            HashSet<String> hashes = new HashSet<String>();
            for (DexLibLoader$ProgramDexSpec spec : specs) {
                hashes.add(spec.hash);
            }
            if (validateDirectory(odexDir, Pattern.compile("program-([0-9a-f]+)\\.dex\\.jar$"),
                    Pattern.compile("program-([0-9a-f]+)\\.dex\\.odex$"), hashes) && validateDirectory(dexDir,
                    Pattern.compile("program-([0-9a-f]+)\\.dex\\.dex$"),
                    Pattern.compile(Pattern.quote("primary_deps") + "$"), hashes)) {
                return true;
            }
            return false;
        }
        Log.w("DexLibLoader", "dex or odex directory does not exist: regenerating odex files");
        return false;
    }

    // Runs the whole load under the file lock and returns recovery info whose rebuilt flag tells
    // which path ran, or null when no provider holds metadata.txt. The stored state byte and the
    // directory checks choose between reusing the optimized files and rebuilding them. A rebuild
    // writes state 0 first and its final state only after syncing every file, so an interrupted
    // rebuild forces another on the next start.
    private static DexErrorRecoveryInfo loadAllInternal(Context context, boolean allowExoPackage, LightweightPerfEventsTracer tracer) throws IOException {
        DexErrorRecoveryInfo info = new DexErrorRecoveryInfo();
        DexLibPaths paths = new DexLibPaths(new DexLibLoader$1(context));
        File odexDir = paths.getOdexDir();
        File dexDir = paths.getDexDir();
        String packageCodePath = context.getPackageCodePath();
        // Cross-dex is possible only from GINGERBREAD on, and the boot class path check below can
        // still turn it off.
        boolean crossDexAllowed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
        boolean truncationAllowed = true;
        MultiDexClassLoader$Configuration configuration = new MultiDexClassLoader$Configuration();
        configuration.addPackagePrefix("com.facebook.");
        configuration.addPackagePrefix("com.fasterxml.");
        // neither cross-dex optimization nor truncation when core-libart.jar is on the boot class path
        if (System.getProperty("java.boot.class.path", "").contains("core-libart.jar")) {
            crossDexAllowed = false;
            truncationAllowed = false;
        }
        // Calls a native no-op to confirm the native helpers work; a failure becomes a
        // NativeCodeBrokenException thrown before any file is touched.
        try {
            DalvikInternals.noop();
        } catch (Throwable throwable) {
            DexLibLoader$NativeCodeBrokenException brokenException = new DexLibLoader$NativeCodeBrokenException(throwable);
            Log.w("DexLibLoader", "Acme applications require the ability to run native code", brokenException);
            throw brokenException;
        }
        // Held until the outer finally, so another loader using the same lock file waits here
        // before reading the state or touching the directories.
        FileLocker locker = acquireLock(context);
        DexLibLoader$ResProvider provider = null;
        try {
            provider = selectResProvider(context, allowExoPackage);
            if (provider == null) {
                return null;
            }
            // Cross-dex needs both a provider that reports odex support and the platform allowance
            // computed above.
            boolean useCrossDex = provider.hasOdex() && crossDexAllowed;
            DexLibLoader$ParsedDexMetadata metadata = parseMetadata(provider);
            ArrayList<DexLibLoader$ProgramDexSpec> specs = metadata.specs;
            // With the root-relative marker the metadata provider is closed and replaced by one
            // reading from the APK root; if that provider cannot be built because a method is
            // missing, the APK is read as a plain zip.
            if (metadata.rootRelative) {
                provider.close();
                provider = null;
                try {
                    provider = new DexLibLoader$ApkRootResProvider(context, (byte) 0);
                } catch (NoSuchMethodException noSuchMethodException) {
                    Log.w("DexLibLoader", "could not use fast extraction from APK root; treating APK as ZIP", noSuchMethodException);
                    provider = new DexLibLoader$ZipResProvider(context.getApplicationInfo().sourceDir, (byte) 0);
                }
            }
            // State 2 without cross-dex now possible becomes 0; state 3, left by a failed
            // cross-dex load, also becomes 0 and disables cross-dex for this run so the rebuild
            // takes a plain path.
            byte state = readState(context);
            if (state == 2 && !useCrossDex) {
                state = 0;
            }
            if (state == 3) {
                state = 0;
                useCrossDex = false;
            }
            boolean stateValid = false;
            try {
                tracer.startEvent("DLL_checkstate");
                try {
                    // State 0 is never valid; any other state except 4 also needs primary_deps to
                    // match the current odex. Example: state 1 with intact directories but a
                    // changed APK odex fails the deps check and triggers a rebuild.
                    stateValid = state != 0 && isStateValid(specs, odexDir, dexDir)
                            && (state == 4 || isPrimaryDepsValid(packageCodePath, dexDir));
                } finally {
                    tracer.endEvent("DLL_checkstate");
                }
            } catch (Exception exception) {
                // A failing check, such as a missing primary_deps, is recorded and treated as
                // state 0, which forces a full clear below.
                recordError(info, "checking current odex state failed, falling back to normal", exception);
                state = 0;
            }
            // Probes that the data directory accepts a synced write; an IOException here escapes
            // to the caller before any state is written.
            checkFilesystemWritable(context);
            if (!stateValid) {
                info.rebuilt = true;
                // Marking state 0 before changing files means a rebuild cut short is never taken
                // for a valid one.
                writeState(context, (byte) 0);
                boolean crossDex;
                boolean truncate;
                // With an armeabi ABI and /system/lib/libhoudini.so present, cross-dex and
                // truncation are both switched off for this rebuild.
                if ((Build.CPU_ABI.startsWith("armeabi") || Build.CPU_ABI2.startsWith("armeabi"))
                        && new File("/system/lib/libhoudini.so").exists()) {
                    crossDex = false;
                    truncate = false;
                } else {
                    crossDex = useCrossDex;
                    truncate = truncationAllowed;
                }
                // Incremental reuse is tried only for a non-cross-dex rebuild whose previous state
                // was 1 or 4; cross-dex and every other prior state wipe both directories.
                // Example: state 4 with one changed hash deletes the old file and extracts only
                // the new asset, unless the compressed bundle rewrites all of them.
                boolean clearState = crossDex || (state != 1 && state != 4);
                if (!clearState) {
                    tracer.startEvent("DLL_prunestate");
                    try {
                        try {
                            ensureDirectory(odexDir);
                            ensureDirectory(dexDir);
                            pruneObsoleteFiles(specs, odexDir);
                            pruneObsoleteFiles(specs, dexDir);
                            tracer.startEvent("DLL_extract");
                            try {
                                extractSpecs(provider, specs, odexDir);
                            } finally {
                                tracer.endEvent("DLL_extract");
                            }
                        } catch (Exception exception) {
                            // Any pruning or extraction error falls back to a full clear instead
                            // of failing the load.
                            Log.w("DexLibLoader", "error pruning odexes: starting over", exception);
                            clearState = true;
                        }
                    } finally {
                        tracer.endEvent("DLL_prunestate");
                    }
                }
                boolean crossDexOptimized = false;
                if (clearState) {
                    tracer.startEvent("DLL_clearstate");
                    try {
                        // Only odexDir is recreated before extraction; dexDir is recreated
                        // afterwards, just before anything writes into it.
                        deleteDir(odexDir);
                        deleteDir(dexDir);
                        ensureDirectory(odexDir);
                    } finally {
                        tracer.endEvent("DLL_clearstate");
                    }
                    tracer.startEvent("DLL_extract");
                    try {
                        extractSpecs(provider, specs, odexDir);
                    } finally {
                        tracer.endEvent("DLL_extract");
                    }
                    ensureDirectory(dexDir);
                    if (crossDex) {
                        try {
                            // primary_deps is saved before odexdeps runs so later starts can
                            // detect a changed odex; on any failure dexDir is wiped and recreated
                            // empty and loading continues without cross-dex.
                            writePrimaryDeps(packageCodePath, dexDir);
                            tracer.startEvent("DLL_odexdeps");
                            try {
                                runOdexDeps(packageCodePath, odexDir, dexDir);
                            } finally {
                                tracer.endEvent("DLL_odexdeps");
                            }
                            DalvikInternals.fixDvmForCrossDexHack();
                            crossDexOptimized = true;
                        } catch (Exception exception) {
                            recordError(info, "cross-dex optimization failed (falling back to normal)", exception);
                            deleteDir(dexDir);
                            ensureDirectory(dexDir);
                            crossDex = false;
                            crossDexOptimized = false;
                        }
                    }
                }
                // Truncation also needs a provider that allows it and a saved primary_deps, since
                // a truncated state is later checked against it; when cross-dex already wrote that
                // file it is not written again.
                if (!provider.isTruncatable()) {
                    truncate = false;
                }
                if (truncate && !crossDexOptimized) {
                    try {
                        writePrimaryDeps(packageCodePath, dexDir);
                    } catch (Exception exception) {
                        Log.w("DexLibLoader", "could not save primary odex dependency information: disabling truncation", exception);
                        truncate = false;
                    }
                }
                String loadEvent = crossDex ? "DLL_load_xdex" : "DLL_load_fallback";
                tracer.startEvent(loadEvent);
                try {
                    // Each extracted jar is registered with dexDir as its output directory before
                    // it may be truncated; the loader is configured only after all specs are
                    // added, and programSpecs is set before loadClasses so loadProgramClasses uses
                    // the same list.
                    for (DexLibLoader$ProgramDexSpec spec : specs) {
                        File file = spec.getFile(odexDir);
                        configuration.addDex(file, dexDir);
                        if (truncate) {
                            truncateJar(file, dexDir);
                        }
                    }
                    MultiDexClassLoader.getInstance().configure(configuration);
                    DexLibLoader.programSpecs = specs;
                    loadClasses(specs);
                } catch (Throwable throwable) {
                    tracer.endEvent(loadEvent);
                    // A failed cross-dex load stores state 3 so the next start rebuilds without
                    // cross-dex; the error is still rethrown.
                    if (crossDex) {
                        writeState(context, (byte) 3);
                    }
                    throw throwable;
                }
                tracer.endEvent(loadEvent);
                tracer.startEvent("DLL_fsync");
                try {
                    // Both trees are synced before the final state byte, so that state is written
                    // only once the files are on disk.
                    syncRecursively(odexDir);
                    syncRecursively(dexDir);
                    // state byte: 2 cross-dex, 1 truncated jars, 4 plain
                    writeState(context, (byte) (crossDex ? 2 : (truncate ? 1 : 4)));
                } finally {
                    tracer.endEvent("DLL_fsync");
                }
                return info;
            }
            // Reuse path: existing files are registered as they are. Any state other than 1 or 4,
            // such as 2, first needs the native cross-dex adjustment. If configuring throws, state
            // 0 is written so the next start rebuilds.
            boolean configured = false;
            try {
                if (state != 1 && state != 4) {
                    DalvikInternals.fixDvmForCrossDexHack();
                }
                for (DexLibLoader$ProgramDexSpec spec : specs) {
                    configuration.addDex(spec.getFile(odexDir), dexDir);
                }
                MultiDexClassLoader.getInstance().configure(configuration);
                DexLibLoader.programSpecs = specs;
                configured = true;
                info.rebuilt = false;
            } finally {
                if (!configured) {
                    writeState(context, (byte) 0);
                }
            }
            return info;
        } finally {
            // Closes whichever provider is current, including the replacement opened for
            // root-relative metadata, and releases the lock last.
            if (provider != null) {
                provider.close();
            }
            locker.close();
        }
    }

    // Prefers the APK's own resources when they contain metadata.txt; otherwise, only when
    // allowExoPackage is true, tries the exo-package provider, and returns null when neither has
    // it. Other I/O errors propagate to the caller.
    private static DexLibLoader$ResProvider selectResProvider(Context context, boolean allowExoPackage) throws IOException {
        DexLibLoader$ResProvider provider = new DexLibLoader$ApkResProvider(context, (byte) 0);
        try {
            provider.open("metadata.txt").close();
            return provider;
        } catch (Resources.NotFoundException notFoundException) {
            // no metadata in the APK resources
        } catch (FileNotFoundException fileNotFoundException) {
            // no metadata in the APK resources
        }
        if (allowExoPackage) {
            DexLibLoader$ResProvider exoProvider = new DexLibLoader$ExoPackageResProvider(context);
            try {
                exoProvider.open("metadata.txt").close();
                return exoProvider;
            } catch (FileNotFoundException fileNotFoundException) {
                return null;
            }
        }
        return null;
    }

    // Writes state 0 so the next loadAll rebuilds everything; an I/O error is rethrown as is
    // through sneakyThrow, without wrapping.
    public static void resetState(Context context) {
        try {
            writeState(context, (byte) 0);
        } catch (IOException e) {
            throw DexLibLoader.<RuntimeException>sneakyThrow(e);
        }
    }

    // Ignores null and only logs close failures, for cleanup paths where a close error must not
    // replace the real result.
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception exception) {
                Log.w("DexLibLoader", new StringBuilder("error closing: ").append(closeable).toString(), exception);
            }
        }
    }

    private static void ensureDirectory(File file) throws IOException {
        // mkdirs returns false both on failure and when the directory already exists, so the
        // second check tells the two apart.
        if (!file.mkdirs() && !file.isDirectory()) {
            throw new IOException(new StringBuilder("cannot mkdir: ").append(file).toString());
        }
    }

    // Saves the APK odex's dependency block for isPrimaryDepsValid to compare on later starts; in
    // the rebuild path syncRecursively over dexDir later puts it on disk.
    private static void writePrimaryDeps(String apkPath, File dexDir) throws IOException {
        byte[] depBlock = DalvikInternals.readOdexDepBlock(getOdexPath(apkPath));
        FileOutputStream stream = new FileOutputStream(new File(dexDir, "primary_deps"));
        try {
            stream.write(depBlock);
            stream.flush();
        } finally {
            closeQuietly(stream);
        }
    }

    // Returns false when secondary.dex.jar.xzs is absent, letting the caller extract asset by
    // asset. Otherwise every spec's length is read from its .meta entry before any byte is copied,
    // then the decompressed stream is cut into those lengths in spec order. Example: lengths 1000
    // and 2500 give the first file bytes 0 to 999 and the second bytes 1000 to 3499; a stream
    // ending sooner throws.
    private static boolean extractSecondaryDexes(DexLibLoader$ResProvider provider, ArrayList<DexLibLoader$ProgramDexSpec> specs, File dir) throws IOException {
        InputStream stream;
        try {
            stream = provider.open("secondary.dex.jar.xzs");
        } catch (FileNotFoundException fileNotFoundException) {
            return false;
        }
        InputStream xzStream = new XzInputStream(stream);
        try {
            List<Integer> lengths = new ArrayList<Integer>();
            List<File> files = new ArrayList<File>();
            for (int i = 0; i < specs.size(); i++) {
                DexLibLoader$ProgramDexSpec spec = specs.get(i);
                lengths.add(readEntryLength(provider, spec.assetName + ".meta"));
                files.add(spec.getFile(dir));
            }
            // the archive holds all dexes back to back, in spec order
            for (int i = 0; i < lengths.size(); i++) {
                int length = lengths.get(i);
                if (copyBytes(xzStream, files.get(i), length) < length) {
                    throw new RuntimeException("truncated xzs file");
                }
            }
            return true;
        } finally {
            xzStream.close();
        }
    }

    // Returns the stored byte, or 0 when the file is missing or empty, which the caller treats as
    // needing a full rebuild.
    private static byte readState(Context context) throws IOException {
        File file = getDataFile(context, "mdex_state");
        InputStream stream;
        try {
            stream = new FileInputStream(file);
        } catch (FileNotFoundException fileNotFoundException) {
            return 0;
        }
        try {
            int read = stream.read();
            return (byte) (read != -1 ? read : 0);
        } finally {
            closeQuietly(stream);
        }
    }

    // Walks a directory tree and syncs each file by reopening it in append mode, which leaves its
    // contents unchanged; files that cannot be written are skipped because opening them for
    // writing would fail.
    private static void syncRecursively(File file) throws IOException {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                syncRecursively(child);
            }
        } else if (!file.exists() || file.canWrite()) {
            FileOutputStream stream = new FileOutputStream(file, true);
            try {
                stream.getFD().sync();
            } finally {
                closeQuietly(stream);
            }
        }
    }

    // Writes, syncs and removes a one-byte probe file, so a data partition that is full or
    // read-only fails here with an IOException.
    private static void checkFilesystemWritable(Context context) throws IOException {
        File file = getDataFile(context, "filesystem_test");
        FileOutputStream stream = new FileOutputStream(file);
        try {
            stream.write(33);
            stream.flush();
            stream.getFD().sync();
            stream.close();
        } finally {
            closeQuietly(stream);
        }
        deleteDir(file);
    }

    // Takes the lock on the mdex_lock file in the data directory and returns its holder, which
    // loadAllInternal closes when done.
    private static FileLocker acquireLock(Context context) throws IOException {
        File file = getDataFile(context, "mdex_lock");
        long start = SystemClock.elapsedRealtime();
        new StringBuilder("about to lock: ").append(file);
        FileLocker locker = FileLocker.lock(file);
        long end = SystemClock.elapsedRealtime();
        new StringBuilder("locking ").append(file).append(" took ").append(end - start).append(" ms");
        return locker;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked at runtime, so the original exception is thrown unchanged;
        // the declared return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
