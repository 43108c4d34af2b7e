/*
 * Mirrors Tracer section calls into the trace Logger. Begin methods open the Tracer section first
 * and then log MARK_PUSH, while end methods log MARK_POP before closing it. A label is formatted
 * only when a format string is given and tracing is on. No state is kept.
 */
package com.facebook.tools.dextr.runtime.detour;

import com.facebook.common.stringformat.StringFormatUtil;
import com.facebook.debug.tracer.Tracer;
import com.facebook.tools.dextr.runtime.logger.LogEntry;
import com.facebook.tools.dextr.runtime.logger.Logger;
import com.facebook.tools.dextr.runtime.logger.TraceManager;

import javax.annotation.Nullable;

public class TracerDetour {
   public static void endSection(int traceId) {
      Logger.log(LogEntry.EntryType.MARK_POP, traceId);
      Tracer.endSection();
   }

   public static void endSectionWithId(long id, int traceId) {
      Logger.log(LogEntry.EntryType.MARK_POP, traceId);
      Tracer.endSection(id);
   }

   /**
    * Logs the push without a label, even when a format string is present.
    */
   public static void beginSection(@Nullable String formatString, int traceId) {
      Tracer.beginSection(formatString);
      Logger.log(LogEntry.EntryType.MARK_PUSH, traceId);
   }

   public static void beginSectionWithArg(@Nullable String formatString, @Nullable Object arg, int traceId) {
      Tracer.beginSection(formatString, arg);
      // With format "load %s" and arg "feed" the label is "load feed"; otherwise it is null.
      String traceName = shouldFormatTrace(formatString, true)?StringFormatUtil.format(formatString, arg):null;
      Logger.log(LogEntry.EntryType.MARK_PUSH, traceId, traceName);
   }

   public static void beginSectionWithArgs(@Nullable String formatString, @Nullable Object[] args, int traceId) {
      Tracer.beginSection(formatString, args);
      String traceName = shouldFormatTrace(formatString, true)?StringFormatUtil.format(formatString, args):null;
      Logger.log(LogEntry.EntryType.MARK_PUSH, traceId, traceName);
   }

   private static boolean shouldFormatTrace(@Nullable String formatString, boolean flag) {
      // The boolean argument is not read; the result depends only on the format string and the
      // tracing flag.
      return formatString != null && !TraceManager.isTracingDisabled();
   }

   public static long endSectionWithDuration(int traceId) {
      Logger.log(LogEntry.EntryType.MARK_POP, traceId);
      // Returns the Tracer's measured duration, taken after the pop is logged.
      return Tracer.endSectionWithDuration();
   }
}
