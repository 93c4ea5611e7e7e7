/*
 * Request body that replays bytes already held in a Buffer, so its length is known before sending;
 * the content type comes from another body.
 */
package com.synovia.mycartracks.support;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;

public final class SizedRequestBody extends RequestBody {
    public final RequestBody delegate;
    public final Buffer source;

    public SizedRequestBody(RequestBody delegate, Buffer source) {
        this.delegate = delegate;
        this.source = source;
    }

    @Override
    public final MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public final long contentLength() {
        return source.size();
    }

    @Override
    public final void writeTo(BufferedSink sink) throws IOException {
        // snapshot() copies the bytes without consuming the buffer, so writeTo can run more than
        // once with the same bytes.
        sink.write(source.snapshot());
    }
}
