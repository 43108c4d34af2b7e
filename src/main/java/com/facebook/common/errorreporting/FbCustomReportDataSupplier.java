package com.facebook.common.errorreporting;

/**
 * A named field of an error report, computed for the reported Throwable.
 */
public interface FbCustomReportDataSupplier {
    String getReportName();

    String getCustomReportData(Throwable throwable);
}
