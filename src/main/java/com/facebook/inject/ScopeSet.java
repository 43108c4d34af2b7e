package com.facebook.inject;

/**
 * The scopes entered on the current thread, one bit each.
 */
public class ScopeSet {
    private static final ThreadLocal<ScopeSet> threadScopeSet = ThreadLocal.withInitial(ScopeSet::new);

    /**
     * One bit per scope, so a byte holds at most eight.
     */
    private byte scopes;

    public static ScopeSet getInstance() {
        return threadScopeSet.get();
    }

    /**
     * Clears the scopes for a build that must not see them, returning them for restore.
     */
    public byte save() {
        byte saved = this.scopes;
        this.scopes = 0;
        return saved;
    }

    public void restore(byte saved) {
        // Overwrites rather than merges: scopes entered since save are dropped.
        this.scopes = saved;
    }
}
