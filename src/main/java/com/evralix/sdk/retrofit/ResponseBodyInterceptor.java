/*
 * Base interceptor that reads the full response body as text without using it up, then hands the
 * text to checkResponse. The subclass either returns a response or throws. Gzip-encoded bodies are
 * decompressed from a copy first. When there is no body or the declared length is 0, the response
 * is returned without a check.
 */
package com.evralix.sdk.retrofit;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

import org.jetbrains.annotations.NotNull;

public abstract class ResponseBodyInterceptor implements Interceptor {

    @NotNull
    @Override
    public Response intercept(@NotNull Chain chain) throws IOException {
        Request request = chain.request();
        String uri = request.url().toString();
        Response response = chain.proceed(request);
        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            long contentLength = responseBody.contentLength();
            BufferedSource source = responseBody.source();
            // Buffers the whole body in memory. The later reads work on clones, so the original
            // buffer stays intact for the converter further down the chain.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.getBuffer();
            // Decompresses a clone into a new buffer, leaving the source's own buffer compressed.
            if ("gzip".equals(response.headers().get("Content-Encoding"))) {
                try (GzipSource gzippedResponseBody = new GzipSource(buffer.clone())) {
                    buffer = new Buffer();
                    buffer.writeAll(gzippedResponseBody);
                }
            }
            MediaType contentType = responseBody.contentType();
            // Uses the charset from the content type, and UTF-8 when there is no content type or
            // it names no charset.
            Charset charset = contentType == null ? StandardCharsets.UTF_8 : (contentType.charset(StandardCharsets.UTF_8) != null ? contentType.charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8);
            if (charset != null) {
                // A length of -1, meaning unknown, is still checked; only an explicit 0 skips the
                // check.
                if (contentLength != 0) {
                    String responseString = buffer.clone().readString(charset);
                    return checkResponse(response,uri, responseString);
                }
            }
        }
        return response;
    }

    abstract Response checkResponse(@NotNull Response response,String uri, String content) throws IOException;
}
