// Stand-in for the crash-report library's ErrorReporter: keeps lazy custom-data suppliers and
// asks each of them only when a report's custom data is built.
package com.facebook.acra;

import java.util.LinkedHashMap;
import java.util.Map;

public class ErrorReporter {
    private final Map<String, CustomReportDataSupplier> lazyCustomData = new LinkedHashMap<String, CustomReportDataSupplier>();

    public synchronized void putLazyCustomData(String key, CustomReportDataSupplier supplier) {
        this.lazyCustomData.put(key, supplier);
    }

    public synchronized Map<String, String> buildCustomData(Throwable throwable) {
        Map<String, String> customData = new LinkedHashMap<String, String>();
        for (Map.Entry<String, CustomReportDataSupplier> entry : this.lazyCustomData.entrySet()) {
            customData.put(entry.getKey(), entry.getValue().getCustomData(throwable));
        }
        return customData;
    }
}
