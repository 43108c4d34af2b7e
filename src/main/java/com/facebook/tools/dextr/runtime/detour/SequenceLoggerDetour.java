/*
 * Mirrors sequence-logger marker and sequence calls into the trace Logger. Each method first makes
 * the real call on a Sequence or SequenceLogger, then logs an entry of the matching type (start,
 * stop, fail, flag or cancel) with a label from createMarkName, and returns the real call's result
 * unchanged. Marker-level methods take a marker name on an existing Sequence, while
 * definition-level methods act on a SequenceLogger and take the label from definition.getName().
 * No state is kept; only label building depends on TraceManager's tracing flag.
 */
package com.facebook.tools.dextr.runtime.detour;

import com.facebook.common.stringformat.StringFormatUtil;
import com.facebook.sequencelogger.Sequence;
import com.facebook.sequencelogger.SequenceDefinition;
import com.facebook.sequencelogger.SequenceLogger;
import com.facebook.tools.dextr.runtime.logger.LogEntry;
import com.facebook.tools.dextr.runtime.logger.Logger;
import com.facebook.tools.dextr.runtime.logger.TraceManager;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nullable;

/**
 * Every member is static and the class holds no fields, so these methods can be called from any
 * thread without setup.
 */
public class SequenceLoggerDetour {
   public static Sequence startSequence(Sequence sequence, String name, int traceId) {
      // The real marker call runs before logging, so if it throws, no trace entry is written for
      // the failed attempt.
      Sequence result = sequence.startMarker(name);
      // With no instance key the label is "S" plus the name, e.g. name "feed_load" gives
      // "Sfeed_load"; it is null while tracing is off.
      Logger.log(LogEntry.EntryType.MARK_START, traceId, createMarkName(name, null));
      return result;
   }

   /**
    * Unlike most siblings this takes no trace id parameter.
    */
   public static Sequence cancelSequence(Sequence sequence, String name, long timeout) {
      // Passes a null instance key together with the timeout, so only the unkeyed marker of this
      // name is cancelled.
      Sequence result = sequence.cancelMarker(name, null, timeout);
      // The entry is logged with a fixed trace id, since the caller supplies none.
      Logger.log(LogEntry.EntryType.MARK_CANCEL, 1676069869, createMarkName(name, null));
      return result;
   }

   public static Sequence flagSequence(Sequence sequence, String name, ImmutableMap<String, String> params, long timeout, int traceId) {
      // Params and timeout go to the marker, but the label carries only the name.
      Sequence result = sequence.flagMarker(name, params, timeout);
      Logger.log(LogEntry.EntryType.MARK_FLAG, traceId, createMarkName(name, null));
      return result;

   }

   public static Sequence cancelNamedSequence(Sequence sequence, String name, String instanceKey, int traceId) {
      Sequence result = sequence.cancelMarker(name, instanceKey);
      // The instance key becomes part of the label: name "load" with key "42" gives "Sload:42".
      Logger.log(LogEntry.EntryType.MARK_CANCEL, traceId, createMarkName(name, instanceKey));
      return result;
   }

   public static Sequence startNamedSequence(Sequence sequence, String name, String instanceKey, ImmutableMap<String, String> params, int traceId) {
      Sequence result = sequence.startMarker(name, instanceKey, params);
      Logger.log(LogEntry.EntryType.MARK_START, traceId, createMarkName(name, instanceKey));
      return result;
   }

   public static Sequence startNamedSequenceWithTimeout(Sequence sequence, String name, String instanceKey, ImmutableMap<String, String> params, long timeout, int traceId) {
      Sequence result = sequence.startMarker(name, instanceKey, params, timeout);
      Logger.log(LogEntry.EntryType.MARK_START, traceId, createMarkName(name, instanceKey));
      return result;
   }

   /**
    * The Boolean flag is handed straight to startMarker, and, as no trace id is passed in, a fixed
    * id is logged below.
    */
   public static Sequence startSequenceWithFlag(Sequence sequence, String name, String instanceKey, ImmutableMap<String, String> params, long timeout, Boolean flag) {
      Sequence result = sequence.startMarker(name, instanceKey, params, timeout, flag);
      Logger.log(LogEntry.EntryType.MARK_START, 845622177, createMarkName(name, instanceKey));
      return result;
   }

   public static Sequence startDefinedSequence(SequenceLogger logger, SequenceDefinition definition, int traceId) {
      // Definition-level variant: the Sequence comes from the SequenceLogger, and the label is
      // built from the definition's name.
      Sequence sequence = logger.startSequence(definition);
      Logger.log(LogEntry.EntryType.MARK_START, traceId, createMarkName(definition.getName(), null));
      return sequence;
   }

   public static Sequence startDefinedSequenceWithTimeout(SequenceLogger logger, SequenceDefinition definition, long timeout, Boolean flag) {
      // Passes null for both instance key and params, so only the timeout and flag differ from
      // startDefinedSequence; a fixed trace id is logged.
      Sequence sequence = logger.startSequence(definition, null, null, timeout, flag);
      Logger.log(LogEntry.EntryType.MARK_START, 449661913, createMarkName(definition.getName(), null));
      return sequence;
   }

   public static Sequence startDefinedSequenceWithParams(SequenceLogger logger, SequenceDefinition definition, ImmutableMap<String, String> params, int traceId) {
      Sequence sequence = logger.startSequence(definition, params);
      Logger.log(LogEntry.EntryType.MARK_START, traceId, createMarkName(definition.getName(), null));
      return sequence;
   }

   public static Sequence startDefinedSequenceWithParamsAndTimeout(SequenceLogger logger, SequenceDefinition definition, ImmutableMap<String, String> params, long timeout, int traceId) {
      Sequence sequence = logger.startSequence(definition, params, timeout);
      Logger.log(LogEntry.EntryType.MARK_START, traceId, createMarkName(definition.getName(), null));
      return sequence;
   }

   public static Sequence startDefinedNamedSequence(SequenceLogger logger, SequenceDefinition definition, String instanceKey, ImmutableMap<String, String> params, long timeout, int traceId) {
      // The instance key reaches both the logger call and the label, so two keyed runs of one
      // definition get distinct labels.
      Sequence sequence = logger.startSequence(definition, instanceKey, params, timeout);
      Logger.log(LogEntry.EntryType.MARK_START, traceId, createMarkName(definition.getName(), instanceKey));
      return sequence;
   }

   // Builds the trace label "S<name>" or "S<name>:<instanceKey>"; null while tracing is off.
   @Nullable
   private static String createMarkName(String name, @Nullable String instanceKey) {
      // When tracing is disabled this returns null before any formatting, so no string is built
      // and Logger.log receives a null label.
      return TraceManager.isTracingDisabled()?null:(instanceKey == null?StringFormatUtil.format("S%s", name):StringFormatUtil.format("S%s:%s", name, instanceKey));
   }

   /**
    * Returns nothing because SequenceLogger.cancelSequence's result is not used.
    */
   public static void cancelDefinedNamedSequence(SequenceLogger logger, SequenceDefinition definition, String instanceKey, int traceId) {
      logger.cancelSequence(definition, instanceKey);
      Logger.log(LogEntry.EntryType.MARK_CANCEL, traceId, createMarkName(definition.getName(), instanceKey));
   }

   public static Sequence stopSequence(Sequence sequence, String name, int traceId) {
      // Stopping logs MARK_STOP after the marker is stopped, so the trace end follows the real
      // end.
      Sequence result = sequence.stopMarker(name);
      Logger.log(LogEntry.EntryType.MARK_STOP, traceId, createMarkName(name, null));
      return result;
   }

   public static Sequence stopNamedSequence(Sequence sequence, String name, String instanceKey, ImmutableMap<String, String> params, int traceId) {
      Sequence result = sequence.stopMarker(name, instanceKey, params);
      Logger.log(LogEntry.EntryType.MARK_STOP, traceId, createMarkName(name, instanceKey));
      return result;
   }

   public static Sequence stopNamedSequenceWithTimeout(Sequence sequence, String name, String instanceKey, ImmutableMap<String, String> params, long timeout, int traceId) {
      Sequence result = sequence.stopMarker(name, instanceKey, params, timeout);
      Logger.log(LogEntry.EntryType.MARK_STOP, traceId, createMarkName(name, instanceKey));
      return result;
   }

   public static Sequence stopSequenceWithFlag(Sequence sequence, String name, String instanceKey, ImmutableMap<String, String> params, long timeout, Boolean flag) {
      // Same as stopNamedSequenceWithTimeout plus the flag; with no trace id parameter a fixed id
      // is logged.
      Sequence result = sequence.stopMarker(name, instanceKey, params, timeout, flag);
      Logger.log(LogEntry.EntryType.MARK_STOP, 1629472096, createMarkName(name, instanceKey));
      return result;
   }

   public static void stopDefinedSequence(SequenceLogger logger, SequenceDefinition definition, int traceId) {
      // Void variant: the logger's stop has no returned Sequence to pass back.
      logger.stopSequence(definition);
      Logger.log(LogEntry.EntryType.MARK_STOP, traceId, createMarkName(definition.getName(), null));
   }

   public static void stopDefinedSequenceWithParams(SequenceLogger logger, SequenceDefinition definition, ImmutableMap<String, String> params, int traceId) {
      logger.stopSequence(definition, params);
      Logger.log(LogEntry.EntryType.MARK_STOP, traceId, createMarkName(definition.getName(), null));
   }

   public static void stopDefinedSequenceWithParamsAndTimeout(SequenceLogger logger, SequenceDefinition definition, ImmutableMap<String, String> params, long timeout, int traceId) {
      logger.stopSequence(definition, params, timeout);
      Logger.log(LogEntry.EntryType.MARK_STOP, traceId, createMarkName(definition.getName(), null));
   }

   public static void stopDefinedNamedSequence(SequenceLogger logger, SequenceDefinition definition, String instanceKey, ImmutableMap<String, String> params, long timeout, int traceId) {
      logger.stopSequence(definition, instanceKey, params, timeout);
      Logger.log(LogEntry.EntryType.MARK_STOP, traceId, createMarkName(definition.getName(), instanceKey));
   }

   public static Sequence failSequence(Sequence sequence, String name, int traceId) {
      // Failure is logged as MARK_FAIL, separate from stop and cancel entries.
      Sequence result = sequence.failMarker(name);
      Logger.log(LogEntry.EntryType.MARK_FAIL, traceId, createMarkName(name, null));
      return result;
   }

   public static Sequence failNamedSequence(Sequence sequence, String name, String instanceKey, ImmutableMap<String, String> params, int traceId) {
      Sequence result = sequence.failMarker(name, instanceKey, params);
      Logger.log(LogEntry.EntryType.MARK_FAIL, traceId, createMarkName(name, instanceKey));
      return result;
   }

   public static Sequence failNamedSequenceWithTimeout(Sequence sequence, String name, String instanceKey, ImmutableMap<String, String> params, long timeout, int traceId) {
      Sequence result = sequence.failMarker(name, instanceKey, params, timeout);
      Logger.log(LogEntry.EntryType.MARK_FAIL, traceId, createMarkName(name, instanceKey));
      return result;
   }

   public static void cancelDefinedSequence(SequenceLogger logger, SequenceDefinition definition, int traceId) {
      logger.cancelSequence(definition);
      Logger.log(LogEntry.EntryType.MARK_CANCEL, traceId, createMarkName(definition.getName(), null));
   }

   public static Sequence abandonSequence(Sequence sequence, String name, int traceId) {
      // Calls the one-argument cancelMarker and logs MARK_CANCEL, so in the trace this looks the
      // same as a cancel.
      Sequence result = sequence.cancelMarker(name);
      Logger.log(LogEntry.EntryType.MARK_CANCEL, traceId, createMarkName(name, null));
      return result;
   }

   public static Sequence flagSequenceSimple(Sequence sequence, String name, int traceId) {
      // Flags with no params or timeout, unlike flagSequence.
      Sequence result = sequence.flagMarker(name);
      Logger.log(LogEntry.EntryType.MARK_FLAG, traceId, createMarkName(name, null));
      return result;
   }
}
