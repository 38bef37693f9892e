package com.LansaLix.plugins.MLNet.iNet.async;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

/**
 * Runs HTTP requests on a thread pool and reports them to an AsyncAbsHttpResponseHandler; the requests
 * are remembered by tag so that they can be cancelled together.
 */
public class AsyncHttpClient {
    private static final int TIMEOUT = 15 * 1000;

    private final DefaultHttpClient httpClient;
    private final HttpContext httpContext;
    private final ExecutorService threadPool;
    private final Map<String, List<AsyncHttpRequest>> requestMap = new HashMap<String, List<AsyncHttpRequest>>();
    private final Map<AsyncHttpRequest, Future<?>> futureMap = new HashMap<AsyncHttpRequest, Future<?>>();

    public AsyncHttpClient() {
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        httpClient = new DefaultHttpClient(new PoolingClientConnectionManager(), params);
        httpContext = new SyncBasicHttpContext(new BasicHttpContext());
        threadPool = Executors.newCachedThreadPool();
    }

    public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        httpClient.getConnectionManager().getSchemeRegistry()
                .register(new Scheme("https", sslSocketFactory, 443));
    }

    public void get(String tag, String url, AsyncAbsHttpResponseHandler responseHandler) {
        sendRequest(tag, new HttpGet(url), responseHandler);
    }

    public void cancelRequests(String tag, boolean mayInterruptIfRunning) {
        List<AsyncHttpRequest> requests = requestMap.remove(tag);
        if (requests == null) {
            return;
        }
        for (AsyncHttpRequest request : requests) {
            request.cancle();
            futureMap.remove(request).cancel(mayInterruptIfRunning);
        }
    }

    private void sendRequest(String tag, HttpUriRequest uriRequest,
                             AsyncAbsHttpResponseHandler responseHandler) {
        AsyncHttpRequest request = new AsyncHttpRequest(httpClient, httpContext, uriRequest, responseHandler);
        List<AsyncHttpRequest> requests = requestMap.get(tag);
        if (requests == null) {
            requests = new ArrayList<AsyncHttpRequest>();
            requestMap.put(tag, requests);
        }
        requests.add(request);
        futureMap.put(request, threadPool.submit(request));
    }
}
