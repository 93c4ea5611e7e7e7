package com.synovia.mycartracks.support;

/**
 * Sends the bytes already held in source, reporting their count as the length. The content type
 * comes from delegate.
 */
public final class SizedRequestBody extends q9.g_2 {
    public final q9.g_2 delegate;
    public final xi.f_2 source;

    public SizedRequestBody(q9.g_2 delegate, xi.f_2 source) {
        this.delegate = delegate;
        this.source = source;
    }

    @Override
    public final ki.r_2 u() {
        return delegate.u();
    }

    @Override
    public final long t() {
        return source.t;
    }

    @Override
    public final void j0(xi.g_2 sink) {
        sink.o(source.v());
    }
}
