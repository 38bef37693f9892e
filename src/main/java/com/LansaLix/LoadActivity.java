/*
 * Shows a splash screen, prepares a working directory of scripts copied from the APK assets, and
 * hands startup over to BaseActivityCore. onCreate runs strictly in order: resolve workPath, build
 * the splash, prepare storage, load the manifest into debugInfo, start the engine thread, then ask
 * for storage permission. The engine thread copies scripts and optionally checks their integrity,
 * records display size in BaseActivityCore, then swaps in a view whose first layout pass measures
 * the window, starts the Lua state and finishes this activity. SDK license setup runs separately,
 * once write permission is known.
 */
package com.LansaLix;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.AbsoluteLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.LansaLix.base.BaseActivityCore;
import com.LansaLix.base.BaseApplication;
import com.LansaLix.base.Config;
import com.LansaLix.base.MainfestTools;
import com.LansaLix.base.ManifestModel;
import com.LansaLix.core.luajava.LuaJavaAPI;
import com.LansaLix.plugins.MLNative.MYNative;
import com.LansaLix.utils.BaseUtils;
import com.LansaLix.utils.ImageCache.ImageWorker;
import com.LansaLix.utils.MLLog;
import com.LansaLix.utils.ScreenUtils;
import com.LansaLix.utils.Utils;
import com.evtano.ydkj.R;
import com.linkface.liveness.LFLivenessSDK;
import com.linkface.liveness.network.LFLiDownloadManager;
import com.linkface.network.LFLicDownloadManager;
import com.linkface.ocr.bankcard.LFBankCardScan;
import com.linkface.ocr.idcard.LFIDCardScan;
import com.linkface.utils.LFSDCardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadActivity extends Activity {

	/**
	 * Directory the scripts are copied into and read from; initSDCard may replace it with the
	 * internal files directory, and it is copied into BaseActivityCore twice.
	 */
	private String workPath;
	/**
	 * Manifest loaded by initConfig; checkIntegrity reads its EN_UPGRADE and EN_RELEASE, so
	 * initConfig must run before the engine thread reaches init.
	 */
	private ManifestModel debugInfo;
	/**
	 * Display size in pixels from initRootView; the layout models scale design coordinates against
	 * it.
	 */
	private int mDw;
	private int mDh;
	boolean isSdCard = true;
	private AbsoluteLayout mRootView;
	private ProgressBar progressbar;
	/**
	 * Set by checkIntegrity on the engine thread; once true, that thread returns before scheduling
	 * the Lua start, and the posted toast finishes the activity.
	 */
	private volatile boolean integrityFailed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		workPath = Utils.getAppDir(this);
		BaseActivityCore.setSEQ(-100);
		// Runs while workPath still holds the Utils.getAppDir value, since initSDCard may reassign
		// it afterwards.
		initRootView();
		initSDCard();
		initConfig();
		startEngine();
		// Starts after the engine thread, so script copying does not wait for the permission
		// answer.
		requestPersmision();
	}

	/**
	 * True on API 23 and above, where storage permission must be requested at runtime.
	 */
	private static boolean isMarshmallow() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/**
	 * Calls initSDK at once below API 23 or when already granted; otherwise asks and leaves
	 * initSDK to onRequestPermissionsResult.
	 */
	private void requestPersmision() {
		if (isMarshmallow()) {
			int permission1 = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permission1 != PackageManager.PERMISSION_GRANTED) {
				if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				}
				String[] requestPermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
				requestPermissions(requestPermission, PERMISSION_REQUEST_WRITE);
			} else {
				initSDK();
			}
		} else {
			initSDK();
		}
	}

	private static final int PERMISSION_REQUEST_WRITE = 1;

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		// Only the single requested permission is checked; denial or an empty result after
		// cancellation leaves the SDKs uninitialised with no message.
		if (requestCode == PERMISSION_REQUEST_WRITE && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
			initSDK();
	}

	/**
	 * For the ID card scanner, the bank card scanner and the liveness SDK in turn, points each at
	 * a license file under the external storage base directory and starts a download when the
	 * license is invalid or fewer than 500 days remain; with 499 days left a still-valid license
	 * is downloaded again.
	 */
	private void initSDK() {
		LFIDCardScan.getInstance().initLicensePath(LoadActivity.this, LFSDCardUtils.getSDCardBaseDir() + File.separator + "lfOCRIDLicense" + File.separator + "LinkfaceID_OCR.lic", "LinkfaceID_OCR.lic");
		int remainingDays = LFIDCardScan.getInstance().getRemainingDays(LoadActivity.this);
		if (!LFIDCardScan.getInstance().checkLicenseValid(LoadActivity.this) || remainingDays < 500) {
			Log.i("download Lic==", "开始下载 身份证的lic-------");
			LFLicDownloadManager.getInstance().downLoadLic("https://cloud-license.linkface.cn/json/YOUR_LICENSE_ID.json", LFIDCardScan.getInstance().getLicSDCardPath());
		}
		// The bank card scanner is given the same license path and file name as the ID card
		// scanner.
		LFBankCardScan.getInstance().initLicensePath(LoadActivity.this, LFSDCardUtils.getSDCardBaseDir() + File.separator + "lfOCRIDLicense" + File.separator + "LinkfaceID_OCR.lic", "LinkfaceID_OCR.lic");
		int bankremainingDays = LFBankCardScan.getInstance().getRemainingDays(LoadActivity.this);
		if (!LFBankCardScan.getInstance().checkLicenseValid(LoadActivity.this) || bankremainingDays < 500) {
			Log.i("download Lic==", "开始下载 银行卡的lic-------");
			LFLicDownloadManager.getInstance().downLoadLic("https://cloud-license.linkface.cn/json/YOUR_LICENSE_ID.json", LFBankCardScan.getInstance().getLicSDCardPath());
		}

		LFLivenessSDK.getInstance(LoadActivity.this).initLicPath(LFSDCardUtils.getSDCardBaseDir() + File.separator + "liveness_license" + File.separator + "LinkfaceID_Liveness.lic", "LinkfaceID_Liveness.lic");
		int linremainingDays = LFLivenessSDK.getInstance(LoadActivity.this).getRemainingDays();
		if (!LFLivenessSDK.getInstance(LoadActivity.this).checkLicenseValid() || linremainingDays < 500) {
			Log.i("download Lic==", "开始下载 人脸识别的lic-------");
			LFLiDownloadManager.getInstance(LoadActivity.this).downLoadLic("https://cloud-license.linkface.cn/json/YOUR_LICENSE_ID.json");
		}
	}

	/**
	 * Worker thread: copies scripts, waits, stores display size, then returns to the UI thread to
	 * replace the content view; getWindowManager is called from this thread.
	 */
	private void startEngine() {
		new Thread(new Runnable() {
			public void run() {
				init();
				if (integrityFailed) {
					return;
				}
				try {
					// Delays the switch by half a second after copying finishes; an interrupt only
					// prints the trace and carries on.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				BaseActivityCore core = BaseActivityCore.getInstance();
				core.workPath = workPath;
				// Full display metrics; the usable screen size is taken later, in onLayout.
				core.deviceWidth = dm.widthPixels;
				core.deviceHeight = dm.heightPixels;

				runOnUiThread(new Runnable() {
					public void run() {
						// Its onLayout runs once the view is first laid out after setContentView,
						// the first point where the real window size is known, so the Lua state
						// starts there.
						View loading = new View(getApplicationContext()) {
							protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
								BaseActivityCore core = BaseActivityCore.getInstance();
								// Screen size is the view's own bounds, but when the visible frame
								// starts at top 0 the frame's right and bottom are used instead.
								core.screenWidth = right;
								core.screenHeight = bottom - top;
								Rect frame = new Rect();
								LoadActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
								if (frame.top == 0) {
									core.screenHeight = frame.bottom;
									core.screenWidth = frame.right;
								}//end if
								core.isPad = Config.EN_SUPPORT_PAD;

								core.mImageWorker = ImageWorker.newInstance(BaseApplication.mContext);

								//注册 Android接口列表
								LuaJavaAPI.initMethods();
								core.startLuaState();
								finish();
								super.onLayout(changed, left, top, right, bottom);
							}
						};

						// With a custom splash, the progress bar is removed and a bitmap of the
						// splash becomes this view's background, so the screen looks unchanged
						// while Lua starts; otherwise the bundled background image is used.
						if (mRootView != null) {
							mRootView.removeView(progressbar);
							loading.setBackgroundDrawable(ScreenUtils.viewToBitmap(mRootView));
						} else {
							loading.setBackgroundResource(R.mipmap.bg);
						}

						setContentView(loading);
					}
				});
			}
		}).start();
	}

	/**
	 * Reads res/layout/loading.layout as JSON text; when present it inflates the absolute layout,
	 * adds images and centres the progress bar, otherwise or on any exception it shows the fixed
	 * splash layout, and mRootView stays null unless the inflate was reached.
	 */
	private void initRootView() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mDw = dm.widthPixels;
		mDh = dm.heightPixels;
		String layout = BaseUtils.read("res/layout/loading.layout", workPath, LoadActivity.this, "UTF-8");
		try {
			if (layout != null && !layout.equals("")) {
				mRootView = (AbsoluteLayout) getLayoutInflater().inflate(R.layout.mlink_splash_mo, null);
				AbsoluteLayout bgView = (AbsoluteLayout) mRootView.findViewById(R.id.backgroundView_Loading);
				LayoutModel layoutModel = new LayoutModel(layout);
				// Only the background image of LayoutModel is used here; the view is pinned to
				// 0,0.
				bgView.setBackgroundDrawable(new BitmapDrawable(Utils.getSrc(layoutModel.imageStr, this)));
				LayoutParams lp = (LayoutParams) bgView.getLayoutParams();
				lp.x = 0;
				lp.y = 0;
				bgView.setLayoutParams(lp);

				if (layoutModel.items != null) {
					final int size = layoutModel.items.length();
					for (int i = 0; i < size; i++) {
						JSONObject item = layoutModel.items.getJSONObject(i);
						// Only items of type UIImageView become views; an item lacking "type"
						// throws and falls through to the fixed splash.
						if (item.getString("type").equals("UIImageView")) {
							ImageModel imageModel = new ImageModel(item);
							ImageView imageView = new ImageView(this);
							String imagePath = imageModel.imageStr;
							if (imagePath != null && !"".equals(imagePath)) {
								// Bare image names are looked up under res/image/; names starting
								// with "res" are used unchanged, and items with an empty image are
								// skipped.
								if (!imagePath.startsWith("res")) {
									imagePath = "res/image/" + imagePath;
								}
								imageView.setImageBitmap(Utils.getSrc(imagePath, this));
								imageView.setScaleType(ScaleType.FIT_CENTER);
								bgView.addView(imageView, new LayoutParams(imageModel.width, imageModel.height, imageModel.x, imageModel.y));
							}
						}
					}
				}

				//ProgressBar在LoadActivity中的位置
				progressbar = (ProgressBar) mRootView.findViewById(R.id.progressBar_Loading);

				LayoutParams barParams = (LayoutParams) progressbar.getLayoutParams();
				// A square one eighth of display width, centred horizontally with its top at
				// mid-height; on 1080x1920 that is 135 px at x 472, y 960.
				barParams.width = mDw / 8;
				barParams.height = mDw / 8;
				barParams.x = (mDw - barParams.width) / 2;
				barParams.y = mDh / 2;
				progressbar.setLayoutParams(barParams);
				setContentView(mRootView);

			} else {
				setContentView(R.layout.mlink_splash);
			}
		} catch (Exception e) {
			MLLog.e("PrintLua", "res/layout/loading.layout ImageModel JSONException:" + e.getMessage());
			setContentView(R.layout.mlink_splash);
		}
	}

	/**
	 * Checks three scripts in order and stops at the first failure; Application.lua is only
	 * checked for release manifests, and the work path is passed only when the manifest enables
	 * upgrade, null otherwise.
	 */
	private void checkIntegrity() {
		final String workbase = (debugInfo.EN_UPGRADE) ? workPath : null;
		if (!BaseUtils.check(getApplicationContext(), "MLink/MLNative.lua", workbase)) {
			integrityFailed = true;
			showToast("MLNative文件不完整！");
		} else if (!BaseUtils.check(getApplicationContext(), "MLink/Native/Json.lua", workbase)) {
			integrityFailed = true;
			showToast("Json文件不完整！");
		} else if (debugInfo.EN_RELEASE && !BaseUtils.check(getApplicationContext(), "src/Application.lua", workbase)) {
			integrityFailed = true;
			showToast("Application文件不完整！");
		}
	}

	/**
	 * Posts to the main looper because it is called from the engine thread; after the toast it
	 * finishes the activity.
	 */
	private void showToast(final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				finish();
			}
		}); // end Handler
	}

	/**
	 * With isSdCard true, needs mounted external storage and creates workPath; when unmounted it
	 * shows a toast and returns without publishing workPath to BaseActivityCore. With it false, it
	 * switches to the internal files directory and deletes the MLink and src folders there.
	 */
	private void initSDCard() {
		if (isSdCard) {
			//判断是否有外存卡
			String storageState = Environment.getExternalStorageState();
			if (storageState.equals(Environment.MEDIA_MOUNTED)) {
				new File(workPath).mkdirs();
			} else {
				Toast.makeText(getApplicationContext(), "请插入扩展卡", Toast.LENGTH_SHORT).show();
				return;
			}//end if
		} else {
			workPath = getFilesDir().getAbsolutePath();
			MYNative.deletefile(new File(workPath + "/MLink"));
			MYNative.deletefile(new File(workPath + "/src"));
		}//end if

		BaseActivityCore.getInstance().workPath = workPath;
	}//end initSDCard

	/**
	 * Loads the manifest from workPath, or the built-in one when workPath is null, then forces the
	 * debug flags: with integrity support they are the opposite of EN_RELEASE, without it debug is
	 * on, release off and network debug follows Config.EN_DEBUG_ECLIPSE.
	 */
	private void initConfig() {

		MainfestTools manifestTools = new MainfestTools();
		if (workPath != null) {
			debugInfo = manifestTools.getManifest(workPath, this);
		} else {
			debugInfo = manifestTools.loadInternalManifest(getApplicationContext());
		}

		if (Config.EN_SUPPORT_INTEGRITY) {
			if (debugInfo.EN_RELEASE) {
				debugInfo.EN_DEBUG = false;
				debugInfo.EN_DEBUG_NET = false;
			} else {
				debugInfo.EN_DEBUG = true;
				debugInfo.EN_DEBUG_NET = true;
			}
		} else {
			debugInfo.EN_DEBUG = true;
			debugInfo.EN_RELEASE = false;
			debugInfo.EN_DEBUG_NET = Config.EN_DEBUG_ECLIPSE;
		}

		manifestTools.setManifest(debugInfo);
		Utils.setScreenLandscape(this);
	}

	/**
	 * Chooses a copy strategy from Config: always-copy wipes and recopies, the Eclipse mode copies
	 * MLink only when missing, other debug builds and upgrade builds copy by app version, and the
	 * rest copy only res/data once; the integrity check follows the copy.
	 */
	private void init() {
		if (Config.EN_DEBUG) {
			if (Config.EN_DEBUG_ALWAYS_COPY) {
				MYNative.deletefile(new File(workPath + "/MLink"));
				MYNative.deletefile(new File(workPath + "/src"));
				copyScriptToSD();
			} else if (Config.EN_DEBUG_ECLIPSE) {
				File mFile = new File(workPath + "/MLink");
				if (!mFile.exists()) CopyAssetToSDCard("MLink");
			} else {
				copyScriptToSDOfVersion();
			}//end if
		} else if (Config.EN_UPGRADE) {
			copyScriptToSDOfVersion();
		} else {
			setResData();
		}//end if

		if (Config.EN_SUPPORT_INTEGRITY) {
			checkIntegrity();
		}
	}//end


	/**
	 * The LoadStatus flag makes res/data copy once; copyScriptToSDOfVersion resets it to "0" on a
	 * version change so the next call copies again.
	 */
	private void setResData() {
		String status = Utils.getSharedPreferences(getApplicationContext(), "LoadStatus", "status");
		if (!"1".equals(status)) {
			CopyAssetToSDCard("res/data");
			Utils.setSharedPreferences(getApplicationContext(), "LoadStatus", "status", "1");
		}
	}//end setResData

	/**
	 * Compares the versionName stored in preferences with the installed one; copies when src is
	 * missing or the names differ, and on a difference also wipes MLink and src first. Example:
	 * stored 1.0, installed 1.1, so wipe, recopy and store 1.1.
	 */
	void copyScriptToSDOfVersion() {
		SharedPreferences preferences = getSharedPreferences("CUR_LUA_CODE_VERSION", MODE_PRIVATE);
		String savedVersionName = preferences.getString("version", "");
		String versionCode = null;
		try {
			//这代码是为了获取版本号的字符串。
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		File mFile = new File(workPath + "/src");
		if (!mFile.exists()) {
			copyScriptToSD();
			SharedPreferences sp = getSharedPreferences("CUR_LUA_CODE_VERSION", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("version", versionCode);
			editor.commit();
		} else if (savedVersionName.equals(versionCode)) {
		} else {
			Utils.setSharedPreferences(getApplicationContext(), "LoadStatus", "status", "0");
			MYNative.deletefile(new File(workPath + "/MLink"));
			MYNative.deletefile(new File(workPath + "/src"));
			copyScriptToSD();
			SharedPreferences sp = getSharedPreferences("CUR_LUA_CODE_VERSION", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("version", versionCode);
			editor.commit();
		}
	}

	/**
	 * Copies nothing unless Config.EN_ALLSOURCE_COPY is set; res/data goes through setResData and
	 * so honours its flag.
	 */
	void copyScriptToSD() {

		if (Config.EN_ALLSOURCE_COPY) {
			setResData();
			CopyAssetToSDCard("MLink");
			CopyAssetToSDCard("src");
		}//end if
	}//end

	/**
	 * 从assets目录中复制整个文件夹内容
	 *
	 * @param path String 原文件路径  如：/aa
	 */
	private void CopyAssetToSDCard(String path) {
		try {
			// Any path with a dot after its first character is treated as a file, anything else as
			// a directory: "src/main.lua" is copied, "MLink" is listed and walked recursively.
			if (path.indexOf(".") > 0) {
				File outfile = new File(workPath + File.separator + path);
				outfile.getParentFile().mkdirs();
				if (!outfile.exists()) outfile.createNewFile();
				FileOutputStream fos = new FileOutputStream(outfile);
				InputStream is = null;
				try {
					is = getAssets().open(path);
					// Reads the whole asset with one read into a buffer sized by available().
					byte[] data = new byte[is.available()];
					is.read(data);
					fos.write(data);
				} finally {
					if (is != null)
						is.close();
					fos.close();
				}
			} else {
				File dir = new File(workPath + File.separator + path);
				dir.mkdirs();
				String[] files = getAssets().list(path);
				for (String s : files) {
					CopyAssetToSDCard(path + File.separator + s);
				}
			}
		} catch (IOException e) {
			// Each recursive call catches its own IOException, so one failing entry does not stop
			// its siblings.
			e.printStackTrace();
		}
	}

	/**
	 * 加载页面 参数模型
	 */
	private class LayoutModel {
		public int width;
		public int height;
		public int x;
		public int y;
		public String color;
		public String imageStr;
		public JSONArray items;


		/**
		 * Keys are read in order and parsing stops at the first missing one, leaving later fields
		 * at defaults and items possibly null.
		 */
		public LayoutModel(String layout) {
			try {
				JSONObject json = new JSONObject(layout);
				color = json.getString("color");
				width = json.getInt("width");
				height = json.getInt("height");
				x = json.getInt("x");
				y = json.getInt("y");
				imageStr = json.getString("image");
				items = json.getJSONArray("items");

			} catch (Exception e) {
				MLLog.e("PrintLua", "LoadActivity LayoutModel JSONException:" + e.getMessage());
			}
			// Scales from a 320x460 design size even after a parse failure; width 160 on a
			// 1080-wide display becomes 540.
			width = (int) (width / 320f * mDw);
			height = (int) (height / 460f * mDh);
		}
	}

	/**
	 * 控件models
	 */
	private class ImageModel {
		public int x;
		public int y;
		public int width;
		public int height;
		public String imageStr;
		public String id;
		public int scaleType = -1232531453;

		/**
		 * Parses like LayoutModel; id and scaleType come last, so missing them still keeps
		 * position, size and image. x and width scale by mDw/320, y and height by mDh/460: y 230
		 * on a 1920-high display becomes 960.
		 */
		public ImageModel(JSONObject json) {
			try {
				x = json.getInt("x");
				y = json.getInt("y");
				width = json.getInt("width");
				height = json.getInt("height");
				imageStr = json.getString("image");
				id = json.getString("id");
				scaleType = json.getInt("scaleType");
			} catch (JSONException e) {
				MLLog.e("PrintLua", "LoadActivity ImageModel JSONException:" + e.getMessage());
			}
			x = (int) (x / 320f * mDw);
			y = (int) (y / 460f * mDh);
			width = (int) (width / 320f * mDw);
			height = (int) (height / 460f * mDh);
		}
	}
}//end class
