/*
 * Formats strings with a fast path for the %d, %s and %% specifiers and falls back to
 * String.format for anything else. Each call runs formatOrMeasure twice. The first pass has no
 * builder; it validates the pattern, estimates a capacity and replaces plain objects in args with
 * their string forms. The second pass writes into a builder sized from that estimate. It relies on
 * the first pass having returned -1 for every case in which it would throw.
 */
package com.facebook.common.stringformat;

import java.util.Formattable;

import javax.annotation.Nullable;

public class StringFormatUtil {
    // With a null builder only measures the output: returns -1 when String.format is needed,
    // -2 when the pattern has no format specifiers, otherwise the expected length.
    private static int formatOrMeasure(@Nullable StringBuilder out, String pattern, Object[] args) {
        boolean measureOnly = out == null;
        boolean inPattern = false;
        boolean hasPattern = false;
        int length = 0;
        // Arguments are consumed strictly in order; positional indexes are not supported.
        int argIndex = 0;
        int sz = pattern.length();
        for (int i = 0; i < sz; i++) {
            if (!inPattern) {
                char c1 = pattern.charAt(i);
                if (c1 == '%') {
                    // The next character is taken as the conversion, so flags, widths and "%n"
                    // (for example "%5d") reach the default branch and use String.format.
                    inPattern = true;
                    hasPattern = true;
                } else if (measureOnly) {
                    length++;
                } else {
                    out.append(c1);
                }
            } else {
                char conversionChar = pattern.charAt(i);
                // "%%" writes one '%' and consumes no argument.
                if (conversionChar == '%') {
                    if (measureOnly) {
                        length++;
                    } else {
                        out.append('%');
                    }
                } else {
                    // Having more specifiers than arguments sends the call to String.format, which
                    // throws for the missing argument.
                    if (args == null || argIndex >= args.length) {
                        if (measureOnly) {
                            return -1;
                        }
                        throw new AssertionError();
                    }
                    Object arg = args[argIndex];
                    switch (conversionChar) {
                        // %d accepts only a null or a boxed Integer, Short, Byte or Long; other
                        // types such as BigInteger or Double take the String.format path.
                        case 'd':
                            if (arg == null) {
                                if (measureOnly) {
                                    length += 4;
                                } else {
                                    out.append("null");
                                }
                            } else if (arg instanceof Integer) {
                                if (measureOnly) {
                                    // The numeric lengths are upper bounds used only as capacity:
                                    // 11 fits "-2147483648", 6 fits "-32768", 4 fits "-128" and 20
                                    // fits the longest long.
                                    length += 11;
                                } else {
                                    out.append(((Number) arg).intValue());
                                }
                            } else if (arg instanceof Short) {
                                if (measureOnly) {
                                    length += 6;
                                } else {
                                    out.append(((Number) arg).intValue());
                                }
                            } else if (arg instanceof Byte) {
                                if (measureOnly) {
                                    length += 4;
                                } else {
                                    out.append(((Number) arg).intValue());
                                }
                            } else if (arg instanceof Long) {
                                if (measureOnly) {
                                    length += 20;
                                } else {
                                    out.append(((Long) arg).longValue());
                                }
                            } else if (measureOnly) {
                                return -1;
                            } else {
                                throw new AssertionError();
                            }
                            break;
                        case 's':
                            // Formattable objects control their own %s output through formatTo, so
                            // only String.format renders them correctly.
                            if (arg instanceof Formattable) {
                                if (measureOnly) {
                                    return -1;
                                }
                                throw new AssertionError();
                            } else if (arg instanceof String) {
                                if (measureOnly) {
                                    length += ((String) arg).length();
                                } else {
                                    out.append(arg);
                                }
                            } else if (measureOnly) {
                                // A null argument and a toString that returns null both become the
                                // text "null".
                                String s = arg == null ? "null" : arg.toString();
                                if (s == null) {
                                    s = "null";
                                }
                                // Store the string form so the build pass appends the same text.
                                args[argIndex] = s;
                                length += s.length();
                            } else {
                                out.append(arg);
                            }
                            break;
                        default:
                            if (measureOnly) {
                                return -1;
                            }
                            throw new AssertionError();
                    }
                    argIndex++;
                }
                inPattern = false;
            }
        }
        // A trailing lone '%', as in "50%", is an incomplete specifier and goes to String.format.
        if (inPattern) {
            if (measureOnly) {
                return -1;
            }
            throw new AssertionError();
        }
        // When there are no specifiers, formatInternal returns the pattern unchanged, and any
        // extra arguments are ignored.
        if (!hasPattern) {
            return -2;
        }
        // Example: "id=%d" with 42 measures 3 + 11 = 14 as the capacity, although the built text
        // "id=42" has 5 characters.
        return length;
    }

    public static String format(String pattern, Object... args) {
        return formatInternal(pattern, args);
    }

    /**
     * The fixed-arity overloads pass their arguments in a fresh varargs array, so the measure pass
     * rewrites only that array.
     */
    public static String formatWithArg(String pattern, Object o) {
        return formatInternal(pattern, o);
    }

    public static String formatWithTwoArgs(String pattern, Object o1, Object o2) {
        return formatInternal(pattern, o1, o2);
    }

    public static String formatWithThreeArgs(String pattern, Object o1, Object o2, Object o3) {
        return formatInternal(pattern, o1, o2, o3);
    }

    public static String formatWithFourArgs(String pattern, Object o1, Object o2, Object o3, Object o4) {
        return formatInternal(pattern, o1, o2, o3, o4);
    }

    public static String formatWithArgs(String pattern, Object... args) {
        return formatInternal(pattern, args);
    }

    private static String formatInternal(String pattern, Object... args) {
        String result;
        int len = computeLength(pattern, args);
        if (len == -1) {
            // Passing a null Locale makes String.format apply no localization.
            result = String.format(null, pattern, args);
        } else if (len == -2) {
            result = pattern;
        } else {
            StringBuilder out = new StringBuilder(len);
            // The return value is ignored here because the measure pass has already rejected every
            // input that would make the build pass throw AssertionError.
            formatOrMeasure(out, pattern, args);
            result = out.toString();
        }
        return result;
    }

    private static int computeLength(String format, Object[] args) {
        return formatOrMeasure(null, format, args);
    }
}
