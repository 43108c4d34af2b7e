// Stand-in for the crash-report library's lazy custom-data supplier.
package com.facebook.acra;

public interface CustomReportDataSupplier {
    String getCustomData(Throwable throwable);
}
