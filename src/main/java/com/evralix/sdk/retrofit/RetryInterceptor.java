/*
 * Interceptor that repeats a request while it fails or returns a non-2xx response, sleeping
 * between tries. Total attempts are at most maxRetries plus one. Every attempt except the last
 * swallows IOException, so only the final attempt's error reaches the caller. Built directly or
 * through Builder, which defaults to one retry and a 1000 ms delay.
 */
package com.evralix.sdk.retrofit;

import java.io.IOException;
import java.io.InterruptedIOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {

    private int maxRetries;
    private long retryDelay;

    public static class Builder {
        private int maxRetries = 1;
        private long retryDelay = 1000;

        public Builder setMaxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public Builder setRetryDelay(long retryDelay) {
            this.retryDelay = retryDelay;
            return this;
        }

        public RetryInterceptor build() {
            return new RetryInterceptor(maxRetries, retryDelay);
        }
    }

    public RetryInterceptor(int maxRetries, long retryDelay) {
        this.maxRetries = maxRetries;
        this.retryDelay = retryDelay;
    }

    /**
     * 安全地执行proceed，处理可能的IOException
     */
    private Response proceedSafely(Chain chain, Request request) {
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 执行请求并处理重试逻辑
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // With maxRetries below 1 the loop never runs, so there is one plain attempt and its
        // exceptions pass straight through.
        Response response = 1 > maxRetries ? chain.proceed(request) : proceedSafely(chain, request);

        int retryCount = 1;
        // Trace with maxRetries 2: the first try fails, retryCount becomes 2 and the safe retry
        // runs, then it becomes 3 and the last try runs. That is three attempts in all.
        while ((null == response || !response.isSuccessful()) && retryCount <= maxRetries) {
            retryCount++;
            if (null != response) {
                // Closes the failed response before the next try so its connection and body are
                // released.
                response.close();
            }
            try {
                // Sleeps on the calling thread. An interrupt stops the retries.
                Thread.sleep(retryDelay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                InterruptedIOException interrupted = new InterruptedIOException();
                interrupted.initCause(e);
                throw interrupted;
            }
            // Only the final try uses plain proceed, so its IOException is thrown instead of
            // ending as null.
            response = retryCount > maxRetries ? chain.proceed(request) : proceedSafely(chain, request);
        }
        // Returns the last attempt's response; an error thrown by that attempt is passed on.
        return response;
    }
}
