package com.facebook.tools.dextr.bridge.upload;

import com.facebook.xconfig.core.XConfigReader;

/**
 * Where and how traces are uploaded, as kept in XConfig.
 */
public class UploadConfiguration {
    private final XConfigReader configReader;

    /**
     * The reader is only kept here; nothing is read at construction.
     */
    public UploadConfiguration(XConfigReader configReader) {
        this.configReader = configReader;
    }
}
