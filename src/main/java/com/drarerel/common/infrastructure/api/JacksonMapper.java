package com.drarerel.common.infrastructure.api;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The one Jackson mapper of the service APIs. Fields the models don't know are skipped, so the
 * server may send more than a model holds.
 */
public final class JacksonMapper {
    public static final ObjectMapper INSTANCE = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JacksonMapper() {
    }
}
