/*
 * Collects the lines from HttpLoggingInterceptor into one buffer, one line each. It starts a new
 * buffer at each POST or GET request line, so the buffer holds the latest such exchange.
 */
package com.evralix.sdk.retrofit;

import androidx.annotation.NonNull;

import okhttp3.logging.HttpLoggingInterceptor;

public class HttpLogBuffer implements HttpLoggingInterceptor.Logger {

    private StringBuffer buffer;

    public HttpLogBuffer() {
        buffer = new StringBuffer();
    }

    @Override
    public void log(@NonNull String message) {
        try {
            // Requests with other methods, such as PUT, do not reset the buffer, so their lines
            // are appended to the previous exchange.
            if (message.startsWith("--> POST")
                    || message.startsWith("--> GET")) {
                buffer = null;
                buffer = new StringBuffer();
            }
            buffer.append(message.concat("\n"));
            if (message.startsWith("<-- END HTTP")) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
