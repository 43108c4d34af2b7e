package com.facebook.tools.dextr.bridge.sampling;

import com.facebook.debug.log.BLog;
import com.facebook.xconfig.core.XConfigReader;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import javax.annotation.Nullable;

public class XConfigSamplingManager {
    /**
     * The XConfig key whose string value holds the sampling JSON.
     */
    private static final String SAMPLING_CONFIGURATION_KEY = "dextr_sampling_configuration";

    private final XConfigReader configReader;
    private final ObjectMapper objectMapper;

    /**
     * The configuration is read afresh on each call, so a sync leaves nothing here to refresh.
     */
    public XConfigSamplingManager(XConfigReader configReader, ObjectMapper objectMapper, SamplingXConfigSyncListener syncListener) {
        this.configReader = configReader;
        this.objectMapper = objectMapper;
    }

    /**
     * The sampling configuration kept in XConfig, or null when there is none or it can't be read;
     * null gives a sampler that never traces.
     */
    @Nullable
    public SamplingConfiguration getSamplingConfiguration() {
        // An absent key gives null, so no parse is attempted.
        String json = this.configReader.getString(SAMPLING_CONFIGURATION_KEY);
        if (json == null) {
            return null;
        }
        try {
            // The "type" property picks the subclass. Malformed JSON or an unknown type throws
            // IOException, which is logged and becomes null.
            return this.objectMapper.readValue(json, SamplingConfiguration.class);
        } catch (IOException e) {
            BLog.warn("Dextr", "Bad sampling configuration: %s", e.getMessage());
            return null;
        }
    }
}
