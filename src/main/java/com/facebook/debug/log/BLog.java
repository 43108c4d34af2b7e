/*
 * Logs a warning under the given tag after StringFormatUtil formats the message.
 */
package com.facebook.debug.log;

import android.util.Log;

import com.facebook.common.stringformat.StringFormatUtil;

public class BLog {
    public static void warn(String tag, String format, Object... args) {
        Log.w(tag, StringFormatUtil.format(format, args));
    }
}
