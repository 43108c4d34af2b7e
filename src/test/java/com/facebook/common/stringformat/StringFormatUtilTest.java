/*
 * Checks that StringFormatUtil.format gives String.format's output for integer types, null,
 * strings, %%, width, hex and a Formattable, and that formatWithArg throws on a missing argument.
 */
package com.facebook.common.stringformat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Formattable;
import java.util.MissingFormatArgumentException;

import org.junit.Test;

public class StringFormatUtilTest {
    @Test
    public void formatsAsStringFormatWould() {
        // A Formattable that writes "F", so "<%s>" should give "<F>".
        Formattable formattable = (formatter, flags, width, precision) -> formatter.format("F");
        Object[][] cases = {
            {"%d/%d/%d/%d/%d", 1, -2L, (short) 3, (byte) -4, null},
            {"%s and %s, 100%%", "a", new StringBuilder("b")},
            {"no specifier"},
            {"%5d|%x", 7, 255},
            {"<%s>", formattable},
        };
        for (Object[] c : cases) {
            // Each case is a format string followed by its arguments.
            Object[] args = Arrays.copyOfRange(c, 1, c.length);
            assertEquals(String.format((String) c[0], args.clone()), StringFormatUtil.format((String) c[0], args));
        }
        assertThrows(MissingFormatArgumentException.class, () -> StringFormatUtil.formatWithArg("%s %s", "a"));
    }
}
