/*
 * Robolectric tests of DexLibLoader's secondary-dex loading. Each test packs a metadata file and
 * dex jars into a temporary APK, registers it with the app's assets, runs loadAll or
 * loadAllTraced, and checks the jars copied into the odex directory, the rebuilt flag and the
 * stored state timestamp. The helpers share one DexLibPaths, so jars() and optimize() look at the
 * directories the loader writes. Cases cover plain assets, jars at the APK root, one xz archive
 * split by per-jar lengths, state reuse and its reset, and the exopackage fallback.
 */
package com.facebook.common.dextricks;

import static org.junit.Assert.*;

import android.content.Context;

import com.facebook.base.lwperf.LightweightPerfEventsTracer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DexLibLoaderTest {
    /**
     * The bytes are 9 and 10 long; jars() sorts by name, so a.dex.jar must hold A and b.dex.jar
     * must hold B.
     */
    private static final byte[] A = "first dex".getBytes(), B = "second dex".getBytes();
    // the JVM takes no dex: the named classes come from the test classpath
    private static final byte[] META = "a.dex.jar 0a java.lang.String\nb.dex.jar 0b java.util.ArrayList\n".getBytes();
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final DexLibPaths paths = new DexLibPaths(new DexLibLoader$1(ctx));

    // a ZIP whose assets/ entries the app's assets then show, as an APK's would; a name that starts
    // with "/" sits at the ZIP's root
    private void addApk(Object... entries) throws Exception {
        File apk = File.createTempFile("app", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // Arguments come in name and bytes pairs, so the loop steps by two; an odd count
            // throws on entries[i + 1].
            for (int i = 0; i < entries.length; i += 2) {
                String name = (String) entries[i];
                // "/a.dex.jar" becomes the root entry "a.dex.jar", while "metadata.txt" becomes
                // "assets/metadata.txt".
                zip.putNextEntry(new ZipEntry(name.startsWith("/") ? name.substring(1) : "assets/" + name));
                zip.write((byte[]) entries[i + 1]);
            }
        }
        ctx.getAssets().addAssetPath(apk.getPath());
    }

    private File[] jars() {
        // The order from listFiles is unspecified, hence the sort; listFiles returns null when the
        // directory does not exist, and the sort then throws.
        File[] files = paths.getOdexDir().listFiles();
        Arrays.sort(files);
        return files;
    }

    private void assertExtracted() throws Exception {
        File[] jars = jars();
        // Exactly two files, so a leftover or stray file in the odex directory fails the check.
        assertEquals(2, jars.length);
        assertArrayEquals(A, Files.readAllBytes(jars[0].toPath()));
        assertArrayEquals(B, Files.readAllBytes(jars[1].toPath()));
    }

    // a .meta file's first line: <kind>:<length> <more>
    private static byte[] meta(int length) {
        return ("jar:" + length + " x").getBytes();
    }

    // what the VM leaves in the dex directory once it has optimized each jar
    private void optimize() throws Exception {
        for (File jar : jars()) {
            // replace turns "a.dex.jar" into "a.dex.dex".
            new File(paths.getDexDir(), jar.getName().replace(".jar", ".dex")).createNewFile();
        }
    }

    @Test
    public void loadsSecondaryDexesFromApkAssets() throws Exception {
        assertEquals(-1, DexLibLoader.getStateTimestamp(ctx));
        addApk("metadata.txt", META, "a.dex.jar", A, "b.dex.jar", B);
        List<String> events = new ArrayList<>();
        DexErrorRecoveryInfo info = DexLibLoader.loadAllTraced(ctx, false, new LightweightPerfEventsTracer() {
            public void startEvent(String name) { events.add("+" + name); }
            public void endEvent(String name) { events.add("-" + name); }
        });
        assertTrue(info.rebuilt);
        assertExtracted();
        assertTrue(Math.abs(System.currentTimeMillis() - DexLibLoader.getStateTimestamp(ctx)) < 60000);
        assertNull(DexLibLoader.loadProgramClasses());
        // The tracer saw each phase open and close in this order.
        assertEquals(Arrays.asList("+DLL_checkstate", "-DLL_checkstate", "+DLL_clearstate", "-DLL_clearstate",
                "+DLL_extract", "-DLL_extract", "+DLL_load_fallback", "-DLL_load_fallback", "+DLL_fsync", "-DLL_fsync"),
                events);
    }

    @Test
    public void rootRelativeDexesAreReadFromTheApkRoot() throws Exception {
        // The ".root_relative" first line makes the loader look for the listed jars at the APK
        // root, where addApk puts names that start with "/".
        addApk("metadata.txt", (".root_relative\n" + new String(META)).getBytes(), "/a.dex.jar", A, "/b.dex.jar", B);
        assertTrue(DexLibLoader.loadAll(ctx, false).rebuilt);
        assertExtracted();
    }

    @Test
    public void extractsXzsArchiveByMetaLengths() throws Exception {
        ByteArrayOutputStream xzs = new ByteArrayOutputStream();
        try (XZOutputStream out = new XZOutputStream(xzs, new LZMA2Options())) {
            out.write(A);
            out.write(B);
        }
        // The xz stream holds A then B back to back, 19 bytes; the .meta lengths 9 and 10 tell
        // where a.dex.jar ends and b.dex.jar starts.
        addApk("metadata.txt", META, "secondary.dex.jar.xzs", xzs.toByteArray(),
                "a.dex.jar.meta", meta(A.length), "b.dex.jar.meta", meta(B.length));
        DexLibLoader.loadAll(ctx, false);
        assertExtracted();
        // A later APK supplies a b.dex.jar.meta claiming 11 bytes while only 10 remain after
        // a.dex.jar's 9, so extraction runs out of data.
        addApk("b.dex.jar.meta", meta(B.length + 1));
        try {
            DexLibLoader.loadAll(ctx, false);
            fail();
        } catch (RuntimeException e) {
            assertEquals("truncated xzs file", e.getMessage());
        }
    }

    @Test
    public void reusesValidStateUntilResetOrStray() throws Exception {
        addApk("metadata.txt", META, "a.dex.jar", A, "b.dex.jar", B);
        assertTrue(DexLibLoader.loadAll(ctx, false).rebuilt);
        optimize();
        // With each jar's optimized file present, the state recorded by the first load is reused.
        assertFalse(DexLibLoader.loadAll(ctx, false).rebuilt);
        DexLibLoader.resetState(ctx);
        assertTrue(DexLibLoader.loadAll(ctx, false).rebuilt);
        optimize();
        assertFalse(DexLibLoader.loadAll(ctx, false).rebuilt);
        // A file the loader did not write in the odex directory forces a rebuild, and
        // assertExtracted then shows it is gone.
        new File(paths.getOdexDir(), "stray").createNewFile();
        assertTrue(DexLibLoader.loadAll(ctx, false).rebuilt);
        assertExtracted();
    }

    @Test
    public void withoutApkMetadataOnlyExoPackageServes() throws Exception {
        assertNull(DexLibLoader.loadAll(ctx, false));
        String data = System.getenv("ANDROID_DATA"); // the build points it into target/ for tests
        assertNotNull(data);
        File exo = new File(data, "local/tmp/exopackage/" + ctx.getPackageName() + "/secondary-dex");
        exo.mkdirs();
        Files.write(new File(exo, "metadata.txt").toPath(), META);
        Files.write(new File(exo, "a.dex.jar").toPath(), A);
        Files.write(new File(exo, "b.dex.jar").toPath(), B);
        // The exopackage directory is ignored while the second argument is false.
        assertNull(DexLibLoader.loadAll(ctx, false));
        assertTrue(DexLibLoader.loadAll(ctx, true).rebuilt);
        assertExtracted();
    }
}
