package com.sp.sdk.dsbridge;

/**
 * Answers an asynchronous JS call: setProgressData may be called any number of times, complete once.
 */
public interface CompletionHandler<T> {
    void complete(T retValue);

    void complete();

    void setProgressData(T value);
}
