/*
 * Each thread gets its own stack on first get. SingletonScope pushes when a scope is entered and
 * pops when it is exited, so the two calls must come in pairs on the same thread.
 */
package com.facebook.inject;

import java.util.ArrayDeque;

/**
 * The injectors whose scopes the current thread is inside, innermost first.
 */
public class InjectorThreadStack {
    private static final ThreadLocal<InjectorThreadStack> threadStack = ThreadLocal.withInitial(InjectorThreadStack::new);

    private final ArrayDeque<InjectorLike> injectors = new ArrayDeque<InjectorLike>();

    static InjectorThreadStack get() {
        return threadStack.get();
    }

    void push(InjectorLike injector) {
        this.injectors.push(injector);
    }

    /**
     * Popping an empty stack throws NoSuchElementException.
     */
    void pop() {
        this.injectors.pop();
    }
}
