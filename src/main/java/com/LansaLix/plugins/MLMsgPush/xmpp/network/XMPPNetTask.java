/*
 * Sends one packed protocol object to an HTTP server on a background thread and delivers the
 * outcome. run() packs the object and calls connect() until bytes arrive or the task is canceled.
 * It then decodes the body as UTF-8 and hands it to mHandResult, which reads an integer CODE field
 * and calls the subclass's onResponse only when that field is zero. The host and port come from
 * shared preferences written by setIP, and setContext supplies the context for that lookup, so it
 * belongs before send. A session cookie from the first successful reply is held in a static field
 * shared by every task.
 */
package com.LansaLix.plugins.MLMsgPush.xmpp.network;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.LansaLix.plugins.MLMsgPush.xmpp.jsonutil.Parse;
import com.LansaLix.plugins.MLMsgPush.xmpp.protocals.AbstractAppProtocal;
import com.LansaLix.utils.MLLog;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.DeflaterOutputStream;

public abstract class XMPPNetTask extends Thread {

	static int index = 0;
	private boolean mConnectFinish = false;
	/**
	 * Volatile so that a cancelTask call on another thread is seen by the worker's loop and by
	 * mHandResult.
	 */
	private volatile boolean mCanceled = false;

	public String retCode = "";

	public String retMsg = "";

	/**
	 * Non-null only when the constructing thread has a Looper; then the result callback runs on
	 * that thread instead of on the worker.
	 */
	private Handler mHandler;

	/**
	 * UTF-8 text of the response body; stays null if no data arrived.
	 */
	String mResult;

	AbstractAppProtocal protocal;
	private Object obj;
	private String appURL;
	private Context context;
	private static final String XMPSHAREPREFERENCE = "xmppregisterip";

	/**
	 * Stores host:port for later getIP calls; a null value leaves the saved one untouched, and
	 * commit writes synchronously.
	 */
	public static void setIP(Context c, String regip) {
		if (regip != null) {
			SharedPreferences share = c.getSharedPreferences(XMPSHAREPREFERENCE,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			editor.putString("registerIp", regip);
			editor.commit();
		}
	}

	/**
	 * Returns the saved host:port, or a built-in default when none was saved; a null context gives
	 * null.
	 */
	public static String getIP(Context c) {
		if (c == null) {
			return null;
		} else {
			SharedPreferences share = c.getSharedPreferences(XMPSHAREPREFERENCE,
					Context.MODE_PRIVATE);
			return share.getString("registerIp", "192.168.155.21:8080");
		}
	}

	public XMPPNetTask(AbstractAppProtocal protocal,
                       Object obj, String appurl) {
		this.protocal = protocal;
		this.obj = obj;
		this.appURL = appurl;
		Looper looper = Looper.myLooper();
		// new Handler() binds to the current thread's Looper and throws on a thread without one,
		// which is why the check comes first.
		if (looper != null)
			this.mHandler = new Handler();
	}

	public boolean isConnectFinish() {
		return this.mConnectFinish;
	}

	public void setContext(Context context, Application application) {
		protocal.setApplication(application);
		this.context = context;
	}

	public void run() {
		byte[] inData = null;
		// getBytes here uses the platform default charset, while the reply is decoded as UTF-8
		// below.
		String outStr = this.protocal.packData(this.obj);
		System.out.println("up Str:" + outStr);
		byte[] outData = outStr.getBytes();
		int count = 0;
		// Repeats until connect returns bytes or the task is canceled; exceptions and non-200
		// replies both end up in the catch and wait before the next attempt.
		while ((inData == null) && (!this.mCanceled))
			try {
				inData = connect(outData);
				System.out.println("out Data:" + new String(inData));
			} catch (Exception e) {
				// cancelTask disconnects the live connection, which makes connect throw; this
				// check leaves the loop without sleeping.
				if (this.mCanceled)
					break;
				System.out
						.println(Thread.currentThread().getId()
								+ " : IOException. May be time out.");
				// Wait 1s, then 2s, then 10s for every further retry
				++count;
				try {
					Thread.sleep(count < 3 ? count * 1000 : 10000L);
				} catch (InterruptedException e1) {
				}
			}
		this.mConnectFinish = true;
		if (inData != null) {
			try {
				this.mResult = new String(inData, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// A canceled task never reaches onResponse.
		if (this.mCanceled)
			return;
		// Posting hands the result to the thread that created the task; with no handler it is
		// processed on this worker thread.
		if (this.mHandler != null) {
			this.mHandler.post(this.mHandResult);
			return;
		}
		this.mHandResult.run();

	}

	/**
	 * A CODE of 0 calls onResponse with the string "0" rather than the body; any other value, or a
	 * parse failure, only logs through handleErr.
	 */
	private Runnable mHandResult = new Runnable() {
		@Override
		public void run() {
			try {
				if (XMPPNetTask.this.mCanceled)
					return;
				if (XMPPNetTask.this.mResult != null) {
					try {
						Parse parse = new Parse(XMPPNetTask.this.mResult);
						int code = parse.popInt("CODE");
						if (code == 0) {
							onResponse(XMPPNetTask.this, "0");
						} else {
							handleErr(1, XMPPNetTask.this.retMsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handleErr(-1, "服务器返回数据出错！");
					}
				} else {
					MLLog.i("HandResult:result is null");
				}

			} finally {
				if (XMPPNetTask.this.mHandler != null) {

				}
			}
		}
	};

	/**
	 * Runs on the handler's thread, or on the worker when there is none, and only after a reply
	 * whose CODE is 0.
	 */
	protected abstract void onResponse(XMPPNetTask task, Object data);

	private void handleErr(int respCode, String respMsg) {
		MLLog.i("respCode:" + respCode + ",respMsg:" + respMsg);
	}

	/**
	 * Sets the flag, drops the open connection and posts mHandResult, which returns at once
	 * because the flag is already set.
	 */
	public void cancelTask() {
		this.mCanceled = true;
		if (this.mCon != null)
			this.mCon.disconnect();
		if (this.mHandler != null)
			this.mHandler.post(this.mHandResult);
	}

	/**
	 * Makes one POST attempt: it returns the whole body on HTTP 200, null on any other status, and
	 * throws on network errors.
	 */
	private byte[] connect(byte[] outData)
			throws Exception {
		if (outData == null)
			throw new NullPointerException();
		byte[] data = null;
		HttpURLConnection conn = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		InputStream inputStream = null;
		try {
			URL serverUrl;
			String hostAndPort = getIP(this.context);
			String url = "http://" + hostAndPort + this.appURL;
			serverUrl = new URL(url);
			System.out.println("host url:" + serverUrl);
			conn = (HttpURLConnection) serverUrl
					.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);

			conn.setRequestProperty("Connection",
					"application/octet-stream");
			// Only the connect phase is limited, to 15 s.
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"octet-stream");
			conn.setRequestProperty("Content-Length", ""
					+ outData.length);
			// Replays the cookie from an earlier reply so that requests share one server session.
			if (mSession != null)
				conn.addRequestProperty("cookie",
						mSession);

			// Kept so that cancelTask can disconnect this attempt from another thread.
			this.mCon = conn;
			boolean isCompress = false;
			if (isCompress) {
				try {

					BufferedReader in = new BufferedReader(
							new InputStreamReader(new ByteArrayInputStream(
									outData), "UTF-8"));
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					BufferedOutputStream out = new BufferedOutputStream(
							new DeflaterOutputStream(bos));
					while (true) {
						int c = in.read();
						if (c == -1)
							break;
						out.write(String.valueOf(
								(char) c).getBytes("UTF-8"));
					}

					in.close();
					out.close();
					outData = bos
							.toByteArray();
				} catch (UnsupportedEncodingException e) {
					MLLog.e("network", "network compress part error");
					e.printStackTrace();
				} catch (IOException e) {
					MLLog.e("network", "network compress part error");
					e.printStackTrace();
				}

			}

			OutputStream os = conn
					.getOutputStream();
			if (os != null) {
				os.write(outData);
				os.flush();
				os.close();
			}
			// getResponseCode sends the request and waits for the status line.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				MLLog.i("network", "code:" + code);
				return null;
			}
			inputStream = conn.getInputStream();
			// Only the first successful reply's set-cookie is kept; later values are ignored.
			if (mSession == null)
				mSession = conn
						.getHeaderField("set-cookie");
			byteArrayOutputStream = new ByteArrayOutputStream();
			while (true) {
				int b = inputStream.read();
				if (b == -1)
					break;
				byteArrayOutputStream.write(b);
			}
			data = byteArrayOutputStream.toByteArray();
		} finally {
			// Disconnect runs on every path, including the null return for a non-200 status.
			if (conn != null)
				conn.disconnect();
			try {
				if (inputStream != null)
					inputStream.close();
				if (byteArrayOutputStream != null)
					byteArrayOutputStream.close();
			} catch (Exception ignored) {
			}
		}
		return data;
	}

	/**
	 * Static, so one cookie is shared by all tasks in the process; volatile so that worker threads
	 * see each other's writes.
	 */
	private static volatile String mSession = null;
	private HttpURLConnection mCon;

	/**
	 * A Thread can be started only once, so each task object sends once; a second call throws
	 * IllegalThreadStateException.
	 */
	public void send() {
		start();
	}
}
