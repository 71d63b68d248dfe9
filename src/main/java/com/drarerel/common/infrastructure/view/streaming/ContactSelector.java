package com.drarerel.common.infrastructure.view.streaming;

/**
 * Lets the user pick whom to forward the stream to from the given source, and hands the pick to
 * the page's matching process...Forwarding method.
 */
public interface ContactSelector {
    void popUp(StreamingPage page, ColleagueSource source);
}
