/*
 * enterScope pushes the application injector onto the calling thread's stack and returns it;
 * exitScope pops that stack and must run on the same thread.
 */
package com.facebook.inject;

public class SingletonScope {
    private final InjectorLike applicationInjector;

    public SingletonScope(InjectorLike applicationInjector) {
        this.applicationInjector = applicationInjector;
    }

    public InjectorThreadStack enterScope() {
        InjectorThreadStack stack = InjectorThreadStack.get();
        stack.push(this.applicationInjector);
        return stack;
    }

    public static void exitScope(InjectorThreadStack stack) {
        stack.pop();
    }
}
