package com.drarerel.common.infrastructure.video;

/**
 * Implementations are passed to CycloneStreamer.InItGlobally and kept in its hearthbeat reference.
 */
public interface IRegularHearbeat {
    public void hearthBeat();
}
