/*
 * Each send… call packs its values into a Message with a what code. When the constructing thread
 * had a Looper, the Handler queues the message there; otherwise handleMessage runs at once on the
 * sender's thread. sendResponseMessage turns a status of 300 or more into a failure that carries
 * an HttpResponseException and the body text. The canced flag drops messages both when they are
 * sent and when they are handled.
 */
package com.LansaLix.plugins.MLNet.iNet.async;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

/**
 * Receives what an AsyncHttpRequest reports from its worker thread and hands it to the on… callbacks
 * on the thread that created the handler (or on the worker thread when that thread has no Looper).
 */
public abstract class AsyncAbsHttpResponseHandler {
    protected static final int SUCCESS_MESSAGE = 0;
    protected static final int FAILURE_MESSAGE = 1;
    protected static final int START_MESSAGE = 2;
    protected static final int FINISH_MESSAGE = 3;
    protected static final int PROGRESS_MESSAGE = 4;

    private Handler handler;
    /**
     * Volatile because setCanced may run on one thread while the worker thread and the handler's
     * thread read the flag.
     */
    private volatile boolean canced;

    public AsyncAbsHttpResponseHandler() {
        // A plain new Handler() binds to the current thread's Looper and throws when there is
        // none, so the handler is left null instead.
        if (Looper.myLooper() != null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    AsyncAbsHttpResponseHandler.this.handleMessage(msg);
                }
            };
        }
    }

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onSuccess(String content) {
    }

    public void onFailure(Throwable error, String content) {
    }

    public void onProgress(long downloadedSize, long totalSize) {
    }

    public void setCanced(boolean canced) {
        this.canced = canced;
    }

    public boolean isCanced() {
        return canced;
    }

    protected void sendStartMessage() {
        sendMessage(START_MESSAGE, null);
    }

    protected void sendFinishMessage() {
        sendMessage(FINISH_MESSAGE, null);
    }

    protected void sendSuccessMessage(String content) {
        sendMessage(SUCCESS_MESSAGE, content);
    }

    protected void sendFailureMessage(Throwable error, String content) {
        // handleMessage unpacks this array by position, error at 0 and content at 1, so the order
        // must match.
        sendMessage(FAILURE_MESSAGE, new Object[]{error, content});
    }

    protected void sendProgressMessage(long downloadedSize, long totalSize) {
        // Unpacked by position in handleMessage: downloaded size at 0, total size at 1.
        sendMessage(PROGRESS_MESSAGE, new long[]{downloadedSize, totalSize});
    }

    /**
     * Called on the worker thread with the body of a successful response; hands it on as text.
     */
    protected void sendSuccessMessage(HttpEntity entity) throws IOException {
        sendSuccessMessage(entity == null ? null : EntityUtils.toString(entity, "UTF-8"));
    }

    /**
     * Called on the worker thread with the server's response: an error status is a failure.
     */
    protected void sendResponseMessage(HttpResponse response) throws IOException {
        StatusLine status = response.getStatusLine();
        // A 404, for example, reaches onFailure with HttpResponseException(404, reason) and the
        // error body. Redirect codes 300 to 399 also count as failures. A 204 with no entity
        // reaches onSuccess(null).
        if (status.getStatusCode() >= 300) {
            HttpEntity entity = response.getEntity();
            String content = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
            sendFailureMessage(new HttpResponseException(status.getStatusCode(),
                    status.getReasonPhrase()), content);
        } else {
            sendSuccessMessage(response.getEntity());
        }
    }

    protected void handleMessage(Message msg) {
        // Checked again here because a message queued before the cancel still arrives afterwards.
        if (canced) {
            return;
        }
        switch (msg.what) {
            case SUCCESS_MESSAGE:
                onSuccess((String) msg.obj);
                break;
            case FAILURE_MESSAGE:
                Object[] failure = (Object[]) msg.obj;
                onFailure((Throwable) failure[0], (String) failure[1]);
                break;
            case START_MESSAGE:
                onStart();
                break;
            case FINISH_MESSAGE:
                onFinish();
                break;
            case PROGRESS_MESSAGE:
                long[] progress = (long[]) msg.obj;
                onProgress(progress[0], progress[1]);
                break;
        }
    }

    private void sendMessage(int what, Object obj) {
        if (canced) {
            return;
        }
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, obj));
        } else {
            // The message has no target, which is fine because handleMessage reads only what and
            // obj.
            handleMessage(Message.obtain(null, what, obj));
        }
    }
}
