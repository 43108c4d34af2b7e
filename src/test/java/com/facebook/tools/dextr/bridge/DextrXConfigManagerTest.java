/*
 * Writes a call-site sampling configuration as JSON into the "xconfig" shared preferences and
 * checks that the sampling manager built by DextrXConfigManager parses its start sites and
 * call-site kinds. A malformed value written later is expected to give null from the same manager.
 * This shows that the configuration is read again on each getSamplingConfiguration call, not once
 * at creation.
 */
package com.facebook.tools.dextr.bridge;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.inject.ApplicationInjector;
import com.facebook.tools.dextr.bridge.sampling.CallSiteSamplingConfiguration;
import com.facebook.tools.dextr.bridge.sampling.XConfigSamplingManager;
import com.google.common.collect.ImmutableSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DextrXConfigManagerTest {
    @Test
    public void readsTheSamplingConfigurationKeptInXConfig() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences xconfig = context.getSharedPreferences("xconfig", Context.MODE_PRIVATE);
        // The JSON is written with single quotes and turned into double quotes; commit() writes
        // synchronously, so the manager sees the value at once. Call-site kinds are keyed by the
        // site number as a string.
        xconfig.edit().putString("dextr_sampling_configuration", ("{'type':'call_site','start_call_sites':[1,4],"
                + "'call_site_kinds':{'2':'REQUIRED','3':'FINISH'},'main_timeout':1000,'required_timeout':100,"
                + "'finisher_timeout':10,'probability':0.5,'filter_types':['ASYNC']}").replace('\'', '"')).commit();
        DextrXConfigManager manager = DextrXConfigManager.getInstance(new ApplicationInjector(context));
        XConfigSamplingManager sampling = manager.createSamplingManager();
        CallSiteSamplingConfiguration config = (CallSiteSamplingConfiguration) sampling.getSamplingConfiguration();
        assertEquals(ImmutableSet.of(1, 4), config.getStartCallSites());
        assertEquals(CallSiteSamplingConfiguration.CallSiteKind.REQUIRED, config.getCallSiteKind(2));
        assertEquals(CallSiteSamplingConfiguration.CallSiteKind.FINISH, config.getCallSiteKind(3));
        // Site 1 is a start site but has no entry in call_site_kinds, so its kind is null.
        assertNull(config.getCallSiteKind(1));
        // "{" cannot be parsed, and no exception is expected to reach the caller.
        xconfig.edit().putString("dextr_sampling_configuration", "{").commit();
        assertNull(sampling.getSamplingConfiguration());
    }
}
