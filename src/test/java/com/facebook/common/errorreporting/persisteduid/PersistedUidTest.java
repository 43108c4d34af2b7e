/*
 * Robolectric tests of putting the persisted user id file's contents into error reports as custom
 * data under "persisted_uid", and of UserIdFileReader failing on an unreadable path.
 */
package com.facebook.common.errorreporting.persisteduid;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.facebook.acra.ErrorReporter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersistedUidTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File userIdFile = UserIdFileUtils.getUserIdFile(context);

    @Test
    public void reportCarriesPersistedUid() throws Exception {
        // The value comes back as written, as UTF-8 text with the é and the trailing newline kept,
        // so the reader neither trims nor uses another charset.
        Files.write(userIdFile.toPath(), "uid-é\n".getBytes(UTF_8));
        ErrorReporter reporter = new ErrorReporter();
        PersistedUid.putPersistedUid(context, reporter);
        assertEquals("uid-é\n", reporter.buildCustomData(new Throwable()).get("persisted_uid"));
    }

    @Test
    public void missingFileIsAskedAgainThenKept() throws Exception {
        ErrorReporter reporter = new ErrorReporter();
        PersistedUid.putPersistedUid(context, reporter);
        // While the file is missing a report gets no value, and the file is read again on the next
        // report; once a value is read, it stays after the file is deleted.
        assertNull(reporter.buildCustomData(new Throwable()).get("persisted_uid"));
        Files.write(userIdFile.toPath(), "42".getBytes(UTF_8));
        assertEquals("42", reporter.buildCustomData(new Throwable()).get("persisted_uid"));
        userIdFile.delete();
        assertEquals("42", reporter.buildCustomData(new Throwable()).get("persisted_uid"));

        // mkdirs turns the path into a directory, so reading it fails and getCustomData wraps the
        // IOException in a RuntimeException.
        userIdFile.mkdirs();
        RuntimeException e = assertThrows(RuntimeException.class, () -> new UserIdFileReader(context).getCustomData(new Throwable()));
        assertTrue(e.getCause() instanceof IOException);
    }
}
