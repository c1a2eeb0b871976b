/*
 * Converts a Retrofit response body to T in two passes over the same text. First the whole body is
 * read as a string and parsed as BaseCallbackBean to detect failure. Then the string is parsed
 * again with the target type's adapter.
 */
package com.evralix.sdk.retrofit;

import com.evralix.sdk.base.BaseCallbackBean;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Converter;

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final Gson gson;
    private final TypeAdapter<T> typeAdapter;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> typeAdapter) {
        this.gson = gson;
        this.typeAdapter = typeAdapter;
    }

    /**
     * Re-encodes the string using the body's declared charset, falling back to UTF-8, so the
     * adapter reads it as a stream. The body is closed in finally, whether parsing succeeds or
     * fails.
     */
    private T parseBody(ResponseBody body, String jsonStr) throws IOException{
        MediaType mediaType = body.contentType();
        Charset charset = mediaType != null ? mediaType.charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8;
        ByteArrayInputStream stream = new ByteArrayInputStream(jsonStr.getBytes(charset));
        InputStreamReader reader = new InputStreamReader(stream, charset);
        JsonReader jsonReader = gson.newJsonReader(reader);
        try {
            T result = typeAdapter.read(jsonReader);
            // Trailing content after the first value, for example "{}{}", is rejected instead of
            // being ignored.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonIOException("JSON document was not fully consumed.");
            } else {
                return result;
            }
        } finally {
            body.close();
        }
    }

    @Override
    public T convert(ResponseBody body) throws IOException {
        // The body can only be read once, so the string is kept and reused for both parses.
        String jsonStr = body.string();
        BaseCallbackBean baseCallbackBean = gson.fromJson(jsonStr, BaseCallbackBean.class);
        // An empty body has no envelope; as in ApiResultInterceptor, it goes on to the target
        // type's parse, which reports it as an IOException.
        if (baseCallbackBean == null || baseCallbackBean.isSuccess()) {
            return parseBody(body, jsonStr);
        } else {
            throw new ApiException(baseCallbackBean.getCode(), baseCallbackBean.getMsg());
        }
    }
}
