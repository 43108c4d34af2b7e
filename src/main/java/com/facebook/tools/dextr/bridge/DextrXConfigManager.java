/*
 * Keeps the config reader, object mapper and sampling sync listener taken from the injector, and
 * shares them between two products. Each createSamplingManager call builds a new
 * XConfigSamplingManager from all three. Each createUploadConfiguration call builds a new
 * UploadConfiguration from the reader alone. getInstance also creates a new manager on every call,
 * so only objects the injector itself reuses end up shared.
 */
package com.facebook.tools.dextr.bridge;

import com.facebook.common.json.FbObjectMapperMethodAutoProvider;
import com.facebook.inject.InjectorLike;
import com.facebook.tools.dextr.bridge.sampling.SamplingXConfigSyncListener;
import com.facebook.tools.dextr.bridge.sampling.XConfigSamplingManager;
import com.facebook.tools.dextr.bridge.upload.UploadConfiguration;
import com.facebook.xconfig.core.XConfigReader;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.inject.Inject;

public class DextrXConfigManager {
    private final XConfigReader configReader;
    private final ObjectMapper objectMapper;
    private final SamplingXConfigSyncListener syncListener;

    @Inject
    public DextrXConfigManager(XConfigReader xConfigReader, ObjectMapper objectMapper, SamplingXConfigSyncListener samplingXConfigSyncListener) {
        this.configReader = xConfigReader;
        this.objectMapper = objectMapper;
        this.syncListener = samplingXConfigSyncListener;
    }

    public static DextrXConfigManager getInstance(InjectorLike injectorLike) {
        return createInstance(injectorLike);
    }

    private static DextrXConfigManager createInstance(InjectorLike injectorLike) {
        return new DextrXConfigManager(XConfigReader.getInstance(injectorLike), FbObjectMapperMethodAutoProvider.getInstance(injectorLike), SamplingXConfigSyncListener.getInstance(injectorLike));
    }

    public final XConfigSamplingManager createSamplingManager() {
        return new XConfigSamplingManager(this.configReader, this.objectMapper, this.syncListener);
    }

    public final UploadConfiguration createUploadConfiguration() {
        return new UploadConfiguration(this.configReader);
    }
}
