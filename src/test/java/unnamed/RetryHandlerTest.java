/*
 * Checks the retry decisions of a RetryHandler built with the arguments 3 and 0, run under
 * Robolectric. Each test builds an HTTP context holding a request-sent flag and, if asked, a
 * request. It then asserts whether retryRequest allows another attempt for a given exception and
 * execution count.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.protocol.BasicHttpContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RetryHandlerTest {

    final RetryHandler handler = new RetryHandler(3, 0);

    /**
     * The sent flag is a Boolean, so a null flag is stored as a null attribute. Passing false for
     * withRequest leaves "http.request" absent, which is the case the last test relies on.
     */
    static BasicHttpContext context(Boolean sent, boolean withRequest) {
        BasicHttpContext context = new BasicHttpContext();
        context.setAttribute("http.request_sent", sent);
        if (withRequest) context.setAttribute("http.request", new BasicHttpRequest("GET", "/"));
        return context;
    }

    @Test
    public void retryableExceptionsRetryUntilTheCountLimit() {
        assertTrue(handler.retryRequest(new NoHttpResponseException("x"), 1, context(true, true)));
        // Count 3 is still retried and count 4 is refused, so the limit of 3 counts inclusively.
        assertTrue(handler.retryRequest(new UnknownHostException(), 3, context(true, true)));
        assertFalse(handler.retryRequest(new UnknownHostException(), 4, context(true, true)));
    }

    @Test
    public void nonRetryableExceptionsStopEvenWhenUnsent() {
        // These two exception types are refused even though the request was never sent and this is
        // the first attempt.
        assertFalse(handler.retryRequest(new InterruptedIOException(), 1, context(false, true)));
        assertFalse(handler.retryRequest(new SSLException("x"), 1, context(false, true)));
    }

    @Test
    public void otherErrorsRetrySentOrUnsent() {
        // A plain IOException is expected to be retried whether the sent flag is false, null or
        // true.
        assertTrue(handler.retryRequest(new IOException(), 1, context(false, true)));
        assertTrue(handler.retryRequest(new IOException(), 1, context(null, true)));
        assertTrue(handler.retryRequest(new IOException(), 1, context(true, true)));
    }

    @Test
    public void aMissingRequestIsNeverRetried() {
        // With no request in the context, even an exception that was retried above is refused at
        // the first attempt.
        assertFalse(handler.retryRequest(new NoHttpResponseException("x"), 1, context(true, false)));
    }
}
