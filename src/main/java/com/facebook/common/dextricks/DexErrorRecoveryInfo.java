/*
 * Accumulates error messages, caught exceptions and a rebuilt flag; the list references are final,
 * but the lists themselves change.
 */
package com.facebook.common.dextricks;

import java.util.ArrayList;
import java.util.List;

public final class DexErrorRecoveryInfo {
    public final List<String> errors = new ArrayList<String>();
    public final List<Exception> exceptions = new ArrayList<Exception>();
    public boolean rebuilt;
}
