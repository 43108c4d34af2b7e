package com.facebook.tools.dextr.runtime.detour;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

import javax.annotation.Nullable;

/**
 * A weak reference that is a node of a circular chain hanging off a head node, and that can be
 * linked to one other reference. Callers guard a chain by synchronizing on its head.
 */
public class ChainedWeakReference<T> extends WeakReference<T> {
    /**
     * The reference this one is linked to; itself until link is called.
     */
    public ChainedWeakReference<?> linked = this;
    /**
     * A lone node points to itself both ways, so insert and remove need no null checks.
     */
    private ChainedWeakReference<?> previous = this;
    private ChainedWeakReference<?> next = this;

    public ChainedWeakReference(@Nullable T referent, ReferenceQueue<? super T> queue) {
        super(referent, queue);
    }

    public ChainedWeakReference(@Nullable T referent) {
        super(referent);
    }

    public static <T> ChainedWeakReference<T> createHead() {
        // The head holds no referent, and find never checks it because its loop starts at
        // head.next.
        return new ChainedWeakReference<T>(null);
    }

    /**
     * The node of head's chain that holds referent, or head when none does.
     */
    public static <T> ChainedWeakReference<T> find(ChainedWeakReference<T> head, T referent) {
        // The walk ends on coming back round to head. A cleared node's get() is null, so finding
        // null returns the first cleared node.
        for (ChainedWeakReference<?> node = head.next; node != head; node = node.next) {
            if (node.get() == referent) {
                @SuppressWarnings("unchecked")
                ChainedWeakReference<T> found = (ChainedWeakReference<T>) node;
                return found;
            }
        }
        return head;
    }

    public void link(ChainedWeakReference<?> other) {
        this.linked = other;
    }

    /**
     * Puts node in this chain, right after this one.
     */
    public void insert(ChainedWeakReference<?> node) {
        // node must be in no chain, or its old neighbours keep pointing at it. Its links are set
        // before this.next changes, because the next two lines read this.next.
        node.previous = this;
        node.next = this.next;
        this.next.previous = node;
        this.next = node;
    }

    /**
     * Takes this node out of its chain; a node in no chain stays as it is.
     */
    public void remove() {
        this.previous.next = this.next;
        this.next.previous = this.previous;
        // Linking back to itself makes a second remove do nothing.
        this.previous = this;
        this.next = this;
    }
}
