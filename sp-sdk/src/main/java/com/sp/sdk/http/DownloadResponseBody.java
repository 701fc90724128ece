/*
 * Wraps the body of a download Response so that reading it reports progress to a DownloadListener.
 * source() wraps the original source once in a ForwardingSource whose read adds each chunk to a
 * running total and calls loading with that total plus startsPoint. Content type and length come
 * straight from the original body.
 */
package com.sp.sdk.http;

import com.sp.sdk.okio.Buffer;
import com.sp.sdk.okio.BufferedSource;
import com.sp.sdk.okio.ForwardingSource;
import com.sp.sdk.okio.Okio;

import java.io.IOException;

/**
 * Wraps a download body and reports the bytes read so far, counted from the Range start.
 */
public class DownloadResponseBody extends ResponseBody {
    private final ResponseBody body;
    private final long startsPoint;
    private final DownloadListener listener;
    private BufferedSource source;

    public DownloadResponseBody(Response original, long startsPoint, DownloadListener listener) {
        this.body = original.body();
        this.startsPoint = startsPoint;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The source is built on the first call and reused, so the counter keeps growing across
        // reads and all callers share one buffered source.
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(body.source()) {
                long read;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long n = super.read(sink, byteCount);
                    // -1 marks the end of the stream, so it is neither counted nor reported.
                    if (n != -1) {
                        read += n;
                        if (listener != null) {
                            // Reports the position in the whole file: resuming at 1000 with 500
                            // bytes read gives loading(1500).
                            listener.loading((int) (startsPoint + read));
                        }
                    }
                    return n;
                }
            });
        }
        return source;
    }
}
