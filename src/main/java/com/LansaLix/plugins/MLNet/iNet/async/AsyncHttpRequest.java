/*
 * Runs one HTTP request on a worker thread and reports start, success or failure, and finish
 * through an AsyncAbsHttpResponseHandler. If a LocalResponseListner is set before run, no network
 * call is made. Instead the request's URL and POST body are passed to the listener, and its string
 * is delivered as a UTF-8 entity. Otherwise the client executes the request. Both paths copy the
 * configured cookie header into the static Config.HttpCookie, which other requests share. Any
 * exception is mapped to a user-facing message before sendFailureMessage is called.
 */
package com.LansaLix.plugins.MLNet.iNet.async;

import android.accounts.NetworkErrorException;
import android.util.Log;

import com.LansaLix.base.Config;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Internal class, representing the HttpRequest, done asynchronously
 */
class AsyncHttpRequest implements Runnable {
    private final AbstractHttpClient client;
    private final HttpContext context;
    private final HttpUriRequest request;
    /**
     * May be null; every send in run and makeRequest is guarded, but cancle is not.
     */
    private final AsyncAbsHttpResponseHandler responseHandler;
    /**
     * Counts failed attempts for the retry handler. It lives on the instance, so it keeps growing
     * if the same object is run again.
     */
    private int executionCount;
    /**
     * When non-null, run answers from this listener instead of the network.
     */
    private LocalResponseListner localResponseListner;

    public AsyncHttpRequest(AbstractHttpClient client, HttpContext context,
                            HttpUriRequest request,
                            AsyncAbsHttpResponseHandler responseHandler) {
        this.client = client;
        this.context = context;
        this.request = request;
        this.responseHandler = responseHandler;
    }

    /**
     * Must be called before run to take effect, since run reads the field once at its start.
     */
    public void setLocalResponseListner(LocalResponseListner response) {
        this.localResponseListner = response;
    }

    @Override
    public void run() {

        try {
            Log.d("AsyncHttpRequest", Thread.currentThread().getId() + "");
            if (responseHandler != null) {
                responseHandler.sendStartMessage();

            }
            // Local path: only HttpPost and HttpGet yield a URL. Any other request type reaches
            // the listener with a null url and null post.
            if (localResponseListner != null) {
                String url = null;
                String post = null;
                if (request instanceof HttpPost) {
                    HttpPost httppost = (HttpPost) request;
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    InputStream is = httppost.getEntity().getContent();
                    Header[] hs = httppost.getAllHeaders();
                    for (int i = 0; i < hs.length; i++) {
                        // Only the first header whose name equals Config.HttpHeadCookieName is
                        // copied. The break stops later duplicates from overwriting it.
                        if (Config.HttpHeadCookieName
                                .equals(hs[i].getName())) {
                            Config.HttpCookie = hs[i].getValue();
                            break;
                        }
                    }
                    Header contentHeader = httppost
                            .getFirstHeader("Content-Encoding");
                    // The body is gunzipped only when the request itself declares gzip
                    // Content-Encoding.
                    if (contentHeader != null
                            && contentHeader.getValue().equalsIgnoreCase("gzip")) {
                        is = new GZIPInputStream(new BufferedInputStream(is));
                    }
                    byte[] buffer = new byte[2048];
                    int bytesread = 0;
                    // Copies the entity in 2048-byte chunks until read returns -1, so a body of
                    // any length is fully buffered.
                    while (bytesread != -1) {
                        bytesread = is.read(buffer);
                        if (bytesread != -1) {
                            bos.write(buffer, 0, bytesread);
                        }
                    }
                    // ByteArrayOutputStream.toString() decodes with the platform default charset.
                    post = bos.toString();
                    url = httppost.getURI().toString();
                } else if (request instanceof HttpGet) {
                    url = request.getURI().toString();
                }
                String resString = localResponseListner.getResponse(url, post);
                // Wrapping the listener's string as a UTF-8 StringEntity gives the handler the
                // same entity type a real response would.
                StringEntity entity = new StringEntity(resString, "UTF-8");
                if (responseHandler != null) {
                    responseHandler.sendSuccessMessage(entity);
                }
            } else {
                makeRequestWithRetries(responseHandler);
            }
            // On success, finish follows success or the response message. On the failure path
            // below, finish is sent before the failure message instead.
            if (responseHandler != null) {
                responseHandler.sendFinishMessage();
            }
        } catch (final Exception e) {

            if (responseHandler != null) {
                responseHandler.sendFinishMessage();
                // Example: a ConnectException wrapping a SocketTimeoutException reports the
                // timeout as its cause. A bare exception with no cause reports itself.
                Throwable cause = e.getCause() == null ? e : e.getCause();
                String msg = "";
                if (e instanceof ConnectTimeoutException) {
                    msg = "连接服务器超时，请检查服务器设置或重试！";
                } else if (e instanceof SocketTimeoutException || e.getCause() instanceof SocketTimeoutException) {
                    msg = "连接服务器超时，请检查服务器设置或重试！";
                } else if (e instanceof ClientProtocolException) {
                    msg = "服务器地址错误，请检查后重试！";
                } else if (e instanceof IllegalStateException) {
                    // Only this specific client message gets the fixed text; other
                    // IllegalStateExceptions pass their own message through.
                    if (e.getMessage().indexOf("Target host must not be null") != -1) {
                        msg = "请求的目标地址为空，请检查设置！";
                    } else {
                        msg = e.getMessage();
                    }
                } else if (e instanceof ConnectException) {
                    // HttpHostConnectException extends ConnectException, so a wrapped connect
                    // refusal lands here and gets the fixed network message.
                    if (e.getCause() instanceof HttpHostConnectException) {
                        msg = "网络错误，请检查网络是否正常！";
                    } else {
                        msg = cause.getMessage();
                    }
                } else {
                    msg = cause.getMessage();
                }
                responseHandler.sendFailureMessage(cause, msg);
            }
        }

    }

    /**
     * Only sets the handler's flag; any effect on delivery depends on the handler checking it.
     */
    public void cancle() {
        responseHandler.setCanced(true);
    }

    /**
     * Executes synchronously on the calling thread. It scans response headers for the cookie the
     * same way the local path scans request headers, then hands the whole response to the handler.
     */
    private void makeRequest() throws IOException, NetworkErrorException {

        final HttpResponse response = client.execute(request, context);

        //获取cookie
        Header[] hs = response.getAllHeaders();
        for (int i = 0; i < hs.length; i++) {
            if (Config.HttpHeadCookieName
                    .equals(hs[i].getName())) {
                Config.HttpCookie = hs[i].getValue();
                break;
            }
        }

        if (responseHandler != null) {
            responseHandler.sendResponseMessage(response);
        }
    }

    private void makeRequestWithRetries(
            AsyncAbsHttpResponseHandler absHttpResponseHandler)
            throws ConnectException, NetworkErrorException {
        boolean retry = true;
        IOException cause = null;
        HttpRequestRetryHandler retryHandler = client.getHttpRequestRetryHandler();
        // Every catch sets retry to false, so at most one attempt is made per call. The retry
        // handler is consulted with the incremented count, but its result is not used.
        while (retry) {
            try {
                makeRequest();
                return;
            } catch (IOException e) {
                cause = e;
                retryHandler.retryRequest(cause, ++executionCount,
                        context);
                retry = false;
            } catch (NullPointerException e) {
                // an NPE thrown inside the client is treated as an I/O failure
                cause = new IOException("NPE in HttpClient" + e.getMessage());
                retryHandler.retryRequest(cause, ++executionCount,
                        context);
                retry = false;
            }
        }
        // Any failure leaves here as a ConnectException whose cause is the IOException. Example: a
        // SocketTimeoutException from execute becomes the cause, and run then picks the timeout
        // message via e.getCause().
        ConnectException ex = new ConnectException();
        ex.initCause(cause);
        throw ex;
    }

}
