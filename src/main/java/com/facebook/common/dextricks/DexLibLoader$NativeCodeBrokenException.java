/*
 * An unchecked exception that only wraps and keeps a given cause.
 */
package com.facebook.common.dextricks;

public class DexLibLoader$NativeCodeBrokenException extends RuntimeException {
    public DexLibLoader$NativeCodeBrokenException(Throwable cause) {
        super(cause);
    }
}
