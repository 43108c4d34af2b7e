package com.facebook.debug.tracer;

import android.os.SystemClock;

import com.facebook.common.stringformat.StringFormatUtil;
import com.facebook.debug.log.BLog;

import java.util.ArrayDeque;

import javax.annotation.Nullable;

/**
 * Timed sections, nested per thread. A section's name is formatted only when it is read.
 */
public class Tracer {
    /**
     * Per thread, so sections on different threads never nest into each other.
     */
    private static final ThreadLocal<ArrayDeque<Section>> sections = ThreadLocal.withInitial(ArrayDeque::new);

    private static final class Section {
        @Nullable final String format;
        @Nullable final Object[] args;
        /**
         * uptimeMillis stops in deep sleep, so time asleep is not counted.
         */
        final long startTime = SystemClock.uptimeMillis();

        Section(@Nullable String format, @Nullable Object[] args) {
            this.format = format;
            this.args = args;
        }

        @Nullable
        String getName() {
            // With null args the format is used as the name verbatim, so a name containing % is
            // not formatted.
            return this.format == null || this.args == null ? this.format : StringFormatUtil.format(this.format, this.args);
        }
    }

    public static void beginSection(@Nullable String name) {
        beginSection(name, (Object[]) null);
    }

    public static void beginSection(@Nullable String format, @Nullable Object arg) {
        // Wrapped so a null arg is still formatted, as "null", rather than taken as no args.
        beginSection(format, new Object[] {arg});
    }

    public static void beginSection(@Nullable String format, @Nullable Object[] args) {
        sections.get().push(new Section(format, args));
    }

    public static void endSection() {
        endSectionWithDuration();
    }

    /**
     * Ends the innermost section and warns when it took at least minDurationMs.
     */
    public static void endSection(long minDurationMs) {
        // Peeked before ending, because ending pops the section.
        Section section = sections.get().peek();
        long duration = endSectionWithDuration();
        if (duration >= minDurationMs) {
            BLog.warn("Tracer", "%s took %d ms", section.getName(), duration);
        }
    }

    /**
     * Ends the innermost section and returns how long it took, in milliseconds.
     */
    public static long endSectionWithDuration() {
        // Popping with no open section throws NoSuchElementException.
        return SystemClock.uptimeMillis() - sections.get().pop().startTime;
    }
}
