package com.synovia.mycartracks.support;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.GzipSource;
import okio.Okio;

/**
 * Interceptors of the sync client (ServerSync.createHttpClient). The app sets "Content-Encoding:
 * gzip" and "Accept-Encoding: gzip" on its requests itself, so OkHttp neither packs the body nor
 * unpacks the reply.
 * type 0: a body sent as gzip is compressed here, with its compressed length.
 * type 1: a reply that comes as gzip is unpacked here.
 */
public final class RequestInterceptor implements Interceptor {
    public final int type;

    public RequestInterceptor(int type) {
        this.type = type;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (type == 0) {
            RequestBody body = request.body();
            if (body == null || !"gzip".equalsIgnoreCase(request.header("Content-Encoding"))) {
                return chain.proceed(request);
            }
            GzipRequestBody gzipBody = new GzipRequestBody(body);
            Buffer buffer = new Buffer();
            gzipBody.writeTo(buffer);
            return chain.proceed(request.newBuilder()
                    .method(request.method(), new SizedRequestBody(gzipBody, buffer))
                    .build());
        }
        Response response = chain.proceed(request);
        ResponseBody body = response.body();
        if (body == null || !"gzip".equalsIgnoreCase(response.header("Content-Encoding"))) {
            return response;
        }
        ResponseBody unpacked = ResponseBody.create(Okio.buffer(new GzipSource(body.source())),
                body.contentType(), -1L);
        return response.newBuilder()
                .removeHeader("Content-Encoding")
                .removeHeader("Content-Length")
                .body(unpacked)
                .build();
    }
}
