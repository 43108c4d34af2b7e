/*
 * Routes Android service binding through a wrapper connection so that bind, connect and disconnect
 * events are written to the trace Logger. bindService logs an ASYNC_CALL, fetches or creates the
 * single detour registered for the caller's connection, stores the connection and ids in it, and
 * binds the detour in its place. The system then calls the detour's callbacks, which log around
 * forwarding to the original connection. unbindService looks up that same detour, because Android
 * matches an unbind to the object passed at bind time. The registry, reference queue and counter
 * are static and shared across threads, with registry changes synchronized on its head node.
 */
package com.facebook.tools.dextr.runtime.detour;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.facebook.tools.dextr.runtime.logger.LogEntry;
import com.facebook.tools.dextr.runtime.logger.Logger;
import com.facebook.tools.dextr.runtime.logger.TraceManager;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

public class ServiceConnectionDetour implements ServiceConnection {
   /**
    * Head of the registry chain; each entry is a weak reference to an original connection, linked
    * to a weak reference to its detour.
    */
   private static final ChainedWeakReference<ServiceConnection> registry = ChainedWeakReference.createHead();
   /**
    * Only connection references are registered here, so a collected connection's entry can be
    * polled and unlinked.
    */
   private static final ReferenceQueue<ServiceConnection> referenceQueue = new ReferenceQueue();
   /**
    * Counts lookups since the last cleanup pass.
    */
   private static final AtomicInteger callCounter = new AtomicInteger(0);
   private ServiceConnection delegate;
   private int parentEventId;
   private int eventId;

   private ServiceConnectionDetour() {}

   // Looks up the detour registered for a connection, optionally creating one;
   // entries whose detour was collected are dropped and the lookup retried.
   @Nullable
   private static ServiceConnectionDetour obtainDetour(ServiceConnection connection, boolean create) {
      releaseStaleRefs();
      ServiceConnectionDetour result;
      synchronized(registry) {
         ChainedWeakReference node = ChainedWeakReference.find(registry, connection);
         // A find result equal to the head means no entry exists for this connection.
         if(node == registry) {
            if(create) {
               ChainedWeakReference connectionRef = new ChainedWeakReference(connection, referenceQueue);
               ServiceConnectionDetour detour = new ServiceConnectionDetour();
               connectionRef.link(new ChainedWeakReference(detour));
               registry.insert(connectionRef);
               result = detour;
            } else {
               result = null;
            }
         } else {
            ChainedWeakReference detourRef = node.linked;
            // A link back to the node itself means no detour is attached; a null get() means the
            // detour was collected.
            if(detourRef != node && detourRef.get() != null) {
               result = (ServiceConnectionDetour)detourRef.get();
            } else {
               detourRef.remove();
               node.remove();
               // Recursion happens while still holding the lock, which Java locks allow; the retry
               // no longer finds the removed entry, so with create it builds a new detour,
               // otherwise it returns null.
               result = obtainDetour(connection, create);
            }
         }

         return result;
      }
   }

   // Every few calls, off the main thread, unlinks entries whose connections were collected.
   private static void releaseStaleRefs() {
      // Cleanup starts once the counter reaches 5; on thread id 1 it keeps climbing, so the next
      // call from another thread drains the queue.
      if(callCounter.incrementAndGet() >= 5 && Thread.currentThread().getId() != 1L) {
         synchronized(registry) {
            Reference staleRef;
            while((staleRef = referenceQueue.poll()) != null) {
               ((ChainedWeakReference)staleRef).remove();
            }
         }

         callCounter.set(0);
      }
   }

   public static void unbindService(Context context, ServiceConnection connection, int traceId) {
      // Unbinding never creates a detour; it only reuses one made by a traced bind.
      ServiceConnectionDetour detour = obtainDetour(connection, false);
      if(detour == null) {
         context.unbindService(connection);
      } else {
         int eventId = Logger.log(LogEntry.EntryType.ASYNC_CALL, traceId);
         // Note the argument order: the new event id fills parentEventId, and traceId fills
         // eventId.
         detour.initialize(connection, eventId, traceId);
         context.unbindService(detour);
      }

   }

   private void initialize(ServiceConnection connection, int parentEventId, int eventId) {
      this.delegate = connection;
      this.parentEventId = parentEventId;
      this.eventId = eventId;
   }

   public static boolean bindService(Context context, Intent intent, ServiceConnection connection, int flags, int traceId) {
      boolean bound;
      // With tracing off the original connection is bound directly, and no detour is registered
      // for it.
      if(TraceManager.isTracingDisabled()) {
         bound = context.bindService(intent, connection, flags);
      } else {
         int eventId = Logger.log(LogEntry.EntryType.ASYNC_CALL, traceId);
         // Binding the same connection again returns the same detour, whose delegate and ids are
         // overwritten.
         ServiceConnectionDetour detour = obtainDetour(connection, true);
         detour.initialize(connection, eventId, traceId);
         bound = context.bindService(intent, detour, flags);
      }

      return bound;
   }

   @Override
   public void onServiceConnected(ComponentName name, IBinder binder) {
      // SERV_CONN uses the stored ids, and the returned call id ties the SERV_END to it; if the
      // delegate throws, no SERV_END is logged.
      int callId = Logger.log(LogEntry.EntryType.SERV_CONN, this.eventId, this.parentEventId);
      this.delegate.onServiceConnected(name, binder);
      Logger.log(LogEntry.EntryType.SERV_END, this.eventId, callId);
   }

   @Override
   public void onServiceDisconnected(ComponentName name) {
      int callId = Logger.log(LogEntry.EntryType.SERV_DISCONN, this.eventId, this.parentEventId);
      this.delegate.onServiceDisconnected(name);
      Logger.log(LogEntry.EntryType.SERV_END, this.eventId, callId);
   }
}
