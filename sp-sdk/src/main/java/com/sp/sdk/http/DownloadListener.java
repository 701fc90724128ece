/*
 * Callbacks for one download: start with total size, progress, completion and failures.
 */
package com.sp.sdk.http;

public interface DownloadListener {
    void start(long max);

    void loading(int progress);

    void complete(String path);

    void fail(int code, String msg);

    void loadfail(String msg);
}
