/*
 * Returns the same Jackson ObjectMapper, built once at class load, to every caller, whatever
 * injector is passed.
 */
package com.facebook.common.json;

import com.facebook.inject.InjectorLike;
import com.fasterxml.jackson.databind.ObjectMapper;

public class FbObjectMapperMethodAutoProvider {
    private static final ObjectMapper objectMapper = new ObjectMapper();

    public static ObjectMapper getInstance(InjectorLike injector) {
        return objectMapper;
    }
}
