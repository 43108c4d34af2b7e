/*
 * Checks that the crash-report supplier is named "dextr" and reports DextrBridge's enabled flag as
 * "false" or "true". The flag is read on each call, because a supplier created while disabled
 * reports "true" after enable().
 */
package com.facebook.tools.dextr.bridge;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class DextrErrorReportDataSupplierTest {
    @Test
    public void reportsWhetherDextrIsEnabled() throws Exception {
        Field enabled = DextrBridge.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        ((AtomicBoolean) enabled.get(null)).set(false);
        DextrErrorReportDataSupplier supplier = DextrErrorReportDataSupplier.getInstance();
        assertEquals("dextr", supplier.getReportName());
        assertEquals("false", supplier.getCustomReportData(new Throwable()));
        DextrBridge.enable();
        assertEquals("true", supplier.getCustomReportData(new Throwable()));
    }
}
