/*
 * Static helpers that launch, install, look up and close Android apps, create a launcher shortcut
 * for this app, and shut this app down. Most of the helpers start activities through the shared
 * application context BaseApplication.mContext, so they add FLAG_ACTIVITY_NEW_TASK where they
 * build the intent themselves. The passed activity is used mainly for toasts, resources and
 * shortcut checks. The class keeps no state of its own: each installed-app check scans the full
 * package list again, and exitApp uses the BaseActivityCore singleton to reach the open
 * activities.
 */
package com.LansaLix.utils.MLUtils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.LansaLix.LoadActivity;
import com.LansaLix.base.BaseActivityCore;
import com.LansaLix.base.BaseApplication;
import com.LansaLix.base.Config;
import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.plugins.MLNative.InstallActivity;
import com.LansaLix.plugins.MLView.MLImage.MYImage;
import com.LansaLix.utils.phoneTools;
import com.evtano.ydkj.R;

import java.io.File;
import java.util.List;

import org.json.JSONArray;

public class MYApp {

	/**
	 * 应用开启
	 * 
	 * */
	public static void appStart(String appId, String jsonArr, MLinkBaseActivity ctx) {
		// Any exception in either branch, including a failed launch, ends in the catch below and
		// is shown as the JSON format error toast.
		try {
			if (jsonArr == null || "".equals(jsonArr)) {
				Intent mainIntent = BaseApplication.mContext.getPackageManager().getLaunchIntentForPackage(appId);
				BaseApplication.mContext.startActivity(mainIntent);
			} else {
				// jsonArr must be a two-element array of parallel arrays. For example,
				// [["k1","k2"],["v1","v2"]] puts the extras k1=v1 and k2=v2 on the intent.
				JSONArray pairs = new JSONArray(jsonArr);
				if (pairs.getJSONArray(0).length() != pairs.getJSONArray(1).length()) {
					Toast.makeText(ctx, "different length between two arrays!", Toast.LENGTH_SHORT).show();
				} else {
					JSONArray keys = pairs.getJSONArray(0);
					JSONArray values = pairs.getJSONArray(1);
					if (keys.length() == values.length()) {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Here appId is a fully qualified activity class name, and the package is
						// everything before its last dot. For example, "com.a.b.Main" gives the
						// component com.a.b/com.a.b.Main. A name with no dot makes lastIndexOf
						// return -1, so substring throws and the catch handles it.
						String packageName = appId.substring(0, appId.lastIndexOf("."));
						ComponentName cn = new ComponentName(packageName, appId);
						intent.setComponent(cn);
						for (int i = 0; i < keys.length(); i++) {
							String key = keys.getString(i);
							// getString turns non-string entries such as numbers into text, so
							// every extra arrives as a String.
							String value = values.getString(i);
							intent.putExtra(key, value);
						}
						BaseApplication.mContext.startActivity(intent);
					} else {
						Toast.makeText(ctx, "two arrays are not equals!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		} catch (Exception e) {
			Toast.makeText(ctx, "JSON format error!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 安装应用
	 * 
	 * **/
	public static void installApp(String url, MLinkBaseActivity ctx, String type) {
		// Any non-null type, even an empty one, opens the url with ACTION_VIEW in whichever app
		// handles it. A null type hands the url to InstallActivity as the "url" extra instead.
		if (type != null) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			BaseApplication.mContext.startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.putExtra("url", url);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(ctx, InstallActivity.class);
			BaseApplication.mContext.startActivity(intent);
		}
	}

	/**
	 * 判断应用是否安装
	 * */
	public static boolean appIsInstalled(String appId, MLinkBaseActivity ctx) {
		boolean result = false;
		List<PackageInfo> packages = BaseApplication.mContext.getPackageManager().getInstalledPackages(
				0);
		for (int j = 0; j < packages.size(); j++) {
			PackageInfo appTemp = packages.get(j);
			if (appId.equals(appTemp.packageName)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 打开应用
	 * */
	public static void appStart(String appId, MLinkBaseActivity ctx) {
		// getLaunchIntentForPackage returns null when the package is missing or has no launcher
		// entry, which is why NullPointerException is caught next to ActivityNotFoundException.
		Intent mainIntent = BaseApplication.mContext.getPackageManager().getLaunchIntentForPackage(appId);
		try {
			BaseApplication.mContext.startActivity(mainIntent);
		} catch (ActivityNotFoundException | NullPointerException e) {
			Toast.makeText(ctx, "Package not found!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 判断是否需要更新
	 * 
	 * **/
	public static boolean appIsUpgrade(String appId, String versionName, MLinkBaseActivity ctx) {
		List<PackageInfo> packages = BaseApplication.mContext.getPackageManager().getInstalledPackages(
				0);
		for (int j = 0; j < packages.size(); j++) {
			PackageInfo appTemp = packages.get(j);
			// The result is false only when appId is installed with exactly this versionName. An
			// absent app or any other version string gives true, and because the check is plain
			// string equality, "1.0" against "1.0.0" counts as needing an upgrade.
			if (appId.equals(appTemp.packageName) && versionName.equals(appTemp.versionName)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 退出整个应用
	 * 
	 * **/
	public static void exitApp() {
		// 调用应用关闭的函数
		BaseActivityCore.getInstance().callbackStatic("Application", 4, new Object[0]);
		if (BaseActivityCore.getInstance().mImageWorker != null) {
			BaseActivityCore.getInstance().mImageWorker.setOnScreen("ActivityConfig", false);
		}
		try {
			if (BaseActivityCore.getInstance().getNavCtrl() != null) {
				int length = BaseActivityCore.getInstance().getNavCtrl().list.size();
				// Activities are finished from the last in the navigation list back to the first,
				// using a size read once before the loop.
				for (int i = length - 1; i >= 0; i--) {
					BaseActivityCore.getInstance().getNavCtrl().list.get(i).finish();
				}
			}
			MYImage.clearAllImageCache();
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
			// The process still exits with status 0 when closing the activities or clearing the
			// image cache fails.
			System.exit(0);
		}
		System.exit(10);
	}

	public static void appOpenActivity(String path, String packageName, String className,
			MLinkBaseActivity ctx) {
		try {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("ClearBuffer", true);
			bundle.putBoolean("ClearTrace", true);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName(packageName, className);
			// path is resolved under workPath. The data URI is set only when that file exists;
			// otherwise the activity starts with no data. Exceptions are only printed.
			File file = new File(BaseActivityCore.getInstance().workPath + File.separator + path);
			if (file.exists()) {
				Uri uri = Uri.fromFile(file);
				intent.setData(uri);
			}

			ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void startShortcutToDesktop(MLinkBaseActivity context) {
		// No broadcast is sent when the launcher already lists a favorite titled with this app's
		// name. The "duplicate" extra set to false also asks the launcher not to add a second
		// copy.
		if (!hasInstallShortcut(context)) {
			Intent intent = new Intent();
			intent.setClass(context, LoadActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			Intent shortcut = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			shortcut.putExtra("duplicate", false);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					context.getString(R.string.app_name));
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(context, Config.icon));
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			context.sendBroadcast(shortcut);
		}
	}
	
	public static boolean hasInstallShortcut(Context context) {
		boolean hasInstall = false;
		String AUTHORITY = "com.android.launcher.settings";
		// Froyo and later query the launcher2 settings provider, and older releases query the
		// original launcher provider.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			AUTHORITY = "com.android.launcher2.settings";
		}
		final Uri CONTENT_URI = Uri
				.parse("content://" + AUTHORITY + "/favorites?notify=true");
		Cursor cursor = context.getContentResolver().query(CONTENT_URI,
				new String[] { "title" }, "title=?",
				new String[] { context.getString(R.string.app_name) }, null);
		// A null cursor, which happens when the provider is missing or not reachable, counts the
		// same as no matching row, so the result is false.
		if (cursor != null && cursor.getCount() > 0) {
			hasInstall = true;
		}
		if (cursor != null)
			cursor.close();
		return hasInstall;
	}

	public static String getVersion(){
		// Delegates to phoneTools.getClientName with the application context rather than an
		// activity.
		return phoneTools.getClientName(BaseApplication.mContext);
	}
}
