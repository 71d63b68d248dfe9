package com.drarerel.common.infrastructure.response;

/**
 * Receives the outcome of a service call: its result (null when there is none) and whether the
 * call succeeded.
 */
public interface Response<T> {
    void onResult(T result, boolean successful);
}
