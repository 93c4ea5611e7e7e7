package com.synovia.mycartracks.support;

/**
 * Compresses delegate's body while writing it.
 */
public final class GzipRequestBody extends q9.g_2 {
    public final q9.g_2 delegate;

    public GzipRequestBody(q9.g_2 delegate){
        this.delegate = delegate;
    }

    @Override
    public final ki.r_2 u() {
        return delegate.u();
    }

    @Override
    public final long t() {
        // The compressed size is unknown until writing finishes, so no fixed length is reported.
        return -1L;
    }

    @Override
    public final void j0(xi.g_2 sink) {
        xi.k_2 gzipSink = new xi.k_2(sink);
        xi.q_2 buffer = new xi.q_2(gzipSink);
        delegate.j0(buffer);
        // Closing pushes everything written through the buffer into the gzip sink before
        // returning.
        buffer.close();
    }
}
