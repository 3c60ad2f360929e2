/*
 * Decides for the Apache HTTP client whether a failed request should run again. retryRequest
 * checks, in order, the attempt limit, a set of exception types that retry, a set that do not, and
 * whether the request was sent. It then refuses if the context holds no request. When it retries,
 * it sleeps for retryIntervalMillis on the calling thread before returning true.
 */
package unnamed;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.ssl.SSLException;

import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

class RetryHandler implements HttpRequestRetryHandler {

    // Retry Handler Settings
    private final int retryCount;
    private final int retryIntervalMillis;

    public RetryHandler(final int retryCount, final int retryIntervalMillis) {
        this.retryCount = retryCount;
        this.retryIntervalMillis = retryIntervalMillis;
    }

    /**
     * Membership is tested with isInstance, so subclasses match as well, and the retryable set is
     * checked first, so an exception matching both sets is retried.
     */
    private static final HashSet<Class<?>> retryableExceptions;
    private static final HashSet<Class<?>> nonRetryableExceptions;
    static {

        // Retryable Exceptions
        retryableExceptions = new HashSet<Class<?>>();
        retryableExceptions.add(NoHttpResponseException.class);
        retryableExceptions.add(UnknownHostException.class);
        retryableExceptions.add(SocketException.class);

        // Non-retryable Exceptions
        nonRetryableExceptions = new HashSet<Class<?>>();
        nonRetryableExceptions.add(InterruptedIOException.class);
        nonRetryableExceptions.add(SSLException.class);
    }

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        // Starts as true, so an exception that matches neither set is retried even after the
        // request was sent, as long as the count allows it.
        boolean retry = true;

        Boolean sent = (Boolean) context.getAttribute("http.request_sent");
        // A missing attribute counts as not sent.
        boolean sentRequest = ((sent != null) && (sent.booleanValue()));

        // executionCount counts attempts so far: with retryCount 3, failures of attempts 1 to 3
        // are retried and the fourth failure is final.
        if (executionCount > retryCount) {
            // Do not retry if over max retry count.
            retry = false;

        } else if (isInstanceOfAny(retryableExceptions, exception)) {
            // No response, unknown host or socket error
            retry = true;

        } else if (isInstanceOfAny(nonRetryableExceptions, exception)) {
            // Interrupted I/O or SSL error
            retry = false;

        } else if (!sentRequest) {
            // Retry if the request has not been sent
            retry = true;
        }

        if (retry) {
            final HttpRequest request = (HttpRequest) context.getAttribute("http.request");
            // Without a request there is nothing to retry
            if (request == null) {
                return false;
            }
        }

        if (retry) {
            // SystemClock.sleep blocks the calling thread and ignores interrupts, so each retry
            // holds the request's thread for the full interval.
            SystemClock.sleep(retryIntervalMillis);
        } else {
            exception.printStackTrace();
        }

        return retry;
    }
    protected boolean isInstanceOfAny(HashSet<Class<?>> classes, Throwable ex) {
        for (Class<?> classObj : classes) {
            if (classObj.isInstance(ex)) {
                return true;
            }
        }
        return false;
    }
}
