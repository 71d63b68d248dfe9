package com.drarerel.common.infrastructure.video;

/**
 * Implementations are passed to CycloneStreamer.initGlobally and kept in its heartbeat reference.
 */
public interface IRegularHearbeat {
    public void heartbeat();
}
