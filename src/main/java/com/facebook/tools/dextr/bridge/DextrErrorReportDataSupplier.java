/*
 * Error report supplier that adds, under the name dextr, the string "true" or "false" telling
 * whether DextrBridge has been enabled; the throwable is ignored.
 */
package com.facebook.tools.dextr.bridge;

import com.facebook.common.errorreporting.FbCustomReportDataSupplier;

import javax.inject.Inject;

public class DextrErrorReportDataSupplier implements FbCustomReportDataSupplier {
    @Inject
    public DextrErrorReportDataSupplier() {
    }

    /**
     * Each call creates a new supplier; the supplier holds no state of its own.
     */
    public static DextrErrorReportDataSupplier getInstance() {
        return createInstance();
    }

    private static DextrErrorReportDataSupplier createInstance() {
        return new DextrErrorReportDataSupplier();
    }

    public final String getCustomReportData(Throwable th) {
        return DextrBridge.isEnabled() ? "true" : "false";
    }

    @Override
    public final String getReportName() {
        return "dextr";
    }
}
