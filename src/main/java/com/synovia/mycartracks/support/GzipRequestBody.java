/*
 * Request body that gzip-compresses another body while writing it, and keeps the wrapped body's
 * content type.
 */
package com.synovia.mycartracks.support;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public final class GzipRequestBody extends RequestBody {
    public final RequestBody delegate;

    public GzipRequestBody(RequestBody delegate){
        this.delegate = delegate;
    }

    @Override
    public final MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public final long contentLength() {
        // The compressed size is unknown until writing ends, so -1 reports an unknown length to
        // OkHttp.
        return -1L;
    }

    @Override
    public final void writeTo(BufferedSink sink) throws IOException {
        GzipSink gzipSink = new GzipSink(sink);
        BufferedSink buffer = Okio.buffer(gzipSink);
        delegate.writeTo(buffer);
        // Closing finishes the gzip stream by writing its trailer; without it the output would be
        // incomplete.
        buffer.close();
    }
}
