/*
 * Downloads an update package from the URL in the launching intent into a fixed file on external
 * storage, then opens the system installer on it. onCreate records the URL and schedules
 * startDownload, which deletes the old file and issues a tagged GET through a lazily built
 * AsyncHttpClient. Most download callbacks reach the UI through mHandler messages: progress
 * updates the bar and label, and failure shows a dialog. Success calls setup, which makes the file
 * readable and launches the install intent. When SSL support is enabled in Config, the client gets
 * a socket factory that presents a client certificate from the app's assets.
 */
package com.LansaLix.plugins.MLNative;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.LansaLix.base.Config;
import com.LansaLix.plugins.MLNet.iNet.async.AsyncHttpClient;
import com.LansaLix.plugins.MLNet.iNet.implRespHandler.FileDownloadMessageHandler;
import com.LansaLix.utils.MLLog;
import com.LansaLix.utils.Utils;
import com.evtano.ydkj.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class InstallActivity extends Activity {

	/**
	 * Created on the main thread along with the activity, so messages from the download callbacks
	 * are handled where views can be touched.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			MyHandleMessage(msg);
		}
	};
	
	/**
	 * Any message shows a failure toast and closes the screen; the message content is not read.
	 */
	protected Handler errHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			Toast.makeText(InstallActivity.this, "下载失败", Toast.LENGTH_LONG).show();
			finish();
		}
	};

	private static final int CODE_OK = 1;
	private static final int CODE_ERROR = -1;
	public static final String TAG = InstallActivity.class.getName();
	public static final String INSTALL_DIR = "downloadtemp";
	public static final String EXTRA_URL = "url";
	private ProgressBar downloadbar;
	private String mDownloadUrl;
	private TextView resultView;
	private String dirPath;// 保存路径
	private AsyncHttpClient mClient;
	
	private Context mContext;
	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mlink_download_view);
		Utils.setScreenLandscape(this);

		downloadbar = (ProgressBar) findViewById(R.id.downloadbar);
		resultView = (TextView) findViewById(R.id.result);

		mDownloadUrl = getIntent().getStringExtra(EXTRA_URL);
		// The posted task runs after onCreate returns, so dirPath below is already set when
		// startDownload reads it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startDownload();
			}
		}, 50);

		dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + INSTALL_DIR + "/";
		File file = new File(dirPath);
		// mkdir creates only the last directory level; its result is ignored and the download goes
		// ahead either way.
		file.mkdir();
	}

	private void startDownload() {
		String fileName = "update.apk"; // 保存名
		File filePath = new File(dirPath + fileName);
		// Deletes any earlier update.apk; if no file exists, delete just returns false.
		filePath.delete();
		MLLog.i(TAG, "mDownloadUrl=" + mDownloadUrl);
		MLLog.i(TAG, "filePath=" + filePath);
		MLLog.i(TAG, "fileName=" + fileName);
		downloadOfUrl(mDownloadUrl, filePath, fileName);
	}

	/**
	 * Cancels every request tagged with TAG, the same tag downloadOfUrl uses, then closes the
	 * screen.
	 */
	private void cancleDownload() {
		MLLog.d(TAG, "cancleDownload");
		getHttpClient().cancelRequests(TAG, true);
		finish();
	}

	/**
	 * The dialog's only button closes the activity.
	 */
	public void showErrorMsg(final String text) {
		new AlertDialog.Builder(this).setTitle("升级提示").setMessage(text)
				.setNeutralButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						finish();
					}

				}).show();
	}

	public void showShortToast(final String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A null path or a missing file shows an error dialog; otherwise the file is made readable by
	 * other apps so the installer can open it, and the install screen is launched.
	 */
	private void setup(final String filepath) {

		if (filepath == null) {
			showErrorMsg("安装失败！");
		} else {

			final File file = new File(filepath);
			
			if (!file.exists()) {
				showErrorMsg("指定的文件不存在！");
			} else {
				try {
					// Mode 644 gives the owner read and write and everyone else read; waitFor
					// blocks until the command ends, and its exit status is not checked.
					String[] command = {"chmod", "644", file.getAbsolutePath()};
					MLLog.i("zyl", "command = " + Arrays.toString(command));
					Runtime runtime = Runtime.getRuntime();
					runtime.exec(command).waitFor();
				} catch (final IOException | InterruptedException e) {
					showErrorMsg(e.getMessage());
					return;
				}
				
				finish();
				
				MLLog.d(TAG, file.getAbsolutePath()+"len: " + file.length());
				final Uri uri = Uri.fromFile(file);
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				// NEW_TASK starts the installer in its own task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				
			}
		}
	}
	
	
	
	
	/**
	 * Handles both message kinds sent by the download callbacks and returns false in every case.
	 */
	public boolean MyHandleMessage(final Message msg) {
		switch (msg.what) {
		case CODE_ERROR:
			showErrorMsg("下载失败");
			break;
		case CODE_OK:
			// For example, a percent of 25 with a bar max of 100 shows 25%; the label is derived
			// from the bar's stored progress, which setProgress clamps to the range 0 to max.
			final int percent = msg.getData().getInt("percent");
			downloadbar.setProgress(percent);
			final float result = ((float) downloadbar.getProgress()) / downloadbar.getMax();
			int p = (int) (result * 100);
			resultView.setText("下载进度" + p + "%");
			if (downloadbar.getProgress() == downloadbar.getMax()) {
			}
			break;
		}


		return false;
	}
	
	/**
	 * Builds the client on first use; when Config.EN_SUPPORT_SSL is set, a new SSL factory is
	 * installed on every call.
	 */
	public AsyncHttpClient getHttpClient() {
		if (mClient == null)
			mClient = new AsyncHttpClient();
		if (Config.EN_SUPPORT_SSL) {
			setUpSslSocketFactory();
		}
		return mClient;
	}

	/**
	 * Loads a PKCS12 client key store from the asset client.p12 and an empty default-type trust
	 * store, wraps them in SSLSocketFactoryImp and installs it on mClient, which getHttpClient
	 * creates first. Any failure is only printed, and the client keeps its previous factory.
	 */
	public void setUpSslSocketFactory() {

		KeyStore keyStore;
		try {
			// 客户端秘钥
			keyStore = KeyStore.getInstance("PKCS12");
			InputStream is = mContext.getResources().getAssets()
					.open("client.p12");
			try {
				keyStore.load(is, "<keystore-password>".toCharArray());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (Exception e) {
				}
			}

			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			trustStore.load(null, null);
			SSLSocketFactory socketFactory = new SSLSocketFactoryImp(
					keyStore, "<keystore-password>", trustStore);
			socketFactory
					.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			mClient.setSSLSocketFactory(socketFactory);
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens TLS sockets from its own SSLContext instead of the parent's, then applies the parent's
	 * hostname verifier to them.
	 */
	public static class SSLSocketFactoryImp extends SSLSocketFactory {
		final SSLContext sslContext = SSLContext.getInstance("TLS");

		public SSLSocketFactoryImp(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			// Null managers make init fall back to the platform defaults.
			sslContext.init(null, null, null);
		}

		public SSLSocketFactoryImp(KeyStore keyStore, String keystorePassword,
				KeyStore truststore) throws NoSuchAlgorithmException,
				KeyManagementException, KeyStoreException,
				UnrecoverableKeyException {
			super(keyStore, keystorePassword, truststore);
			KeyManagerFactory keyManagerFactory = KeyManagerFactory
					.getInstance("X509");
			keyManagerFactory.init(keyStore, keystorePassword.toCharArray());
			// Client key managers come from the key store; null trust managers select the
			// platform's default trust.
			sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			// Layers TLS over an existing socket; on a hostname mismatch the TLS socket is closed
			// before the error is rethrown.
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory()
					.createSocket(socket, host, port, autoClose);
			try {
				getHostnameVerifier().verify(host, sslSocket);
			} catch (IOException e) {
				try {
					sslSocket.close();
				} catch (Exception ignored) {
				}
				throw e;
			}
			return sslSocket;
		}

		@Override
		public Socket createSocket() throws IOException {
			// Returns an unconnected socket from the same context.
			return sslContext.getSocketFactory().createSocket();
		}
	}

	// Progress is computed against the response's total size in bytes
	private void downloadOfUrl(final String httpurl, final File dstFilePath, final String saveName) {
		// Tagged with TAG so that cancleDownload can cancel it; failure and progress reach the UI
		// as mHandler messages, while onSuccess calls setup directly.
		getHttpClient().get(TAG, httpurl, new FileDownloadMessageHandler(saveName, dstFilePath) {

			@Override
			public void onStart() {
				MLLog.i("DOWNLAOD:", "onStart");
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Null content becomes an empty string before it is stored; the CODE_ERROR handler
				// shows a fixed message and does not read it.
				content = (content == null) ? "" : content;
				Message msg = new Message();
				msg.what = CODE_ERROR;
				msg.getData().putString("error", content);
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onSuccess(String filepath) {
				// 下载成功
				MLLog.i("DOWNLAOD", "onSuccess");
				setup(filepath);
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onProgress(final long downloadedSize, final long totalsize) {
				// For example, 512 of 2048 bytes gives 25; a total of 0 makes the float division
				// Infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
				onDownloadSize((int) (downloadedSize * 100f / totalsize));
			}
		});

	}
	
	/**
	 * Wraps a percent in a CODE_OK message for MyHandleMessage.
	 */
	public void onDownloadSize(final int progress) {
		final Message msg = new Message();
		msg.what = CODE_OK;
		msg.getData().putInt("percent", progress);
		mHandler.sendMessage(msg);
	}
}
