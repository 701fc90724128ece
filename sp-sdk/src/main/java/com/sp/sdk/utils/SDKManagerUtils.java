/*
 * Reads app and SDK details: channel and other meta-data values, package version code and name,
 * label and icon, and the version number stored in the core package, either in assets or at
 * IOUtils.getDestPath. It also keeps a static list of activities that finishAllActivities closes
 * before ending the process. It builds AssetManager instances over given archive paths through
 * reflection. Most reads catch failures and return a fallback (null, 0, 100, the key itself or an
 * empty string) instead of throwing.
 */
package com.sp.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * 描述:SDK
 */

public class SDKManagerUtils {
	public static final String CORE_NAME = "spsdk_core";
	public static final String TAG = SDKManagerUtils.class.getSimpleName();
	/**
	 * Activities stay referenced here until removeActivity is called with the same object.
	 */
	private static List<Activity> activities = new ArrayList<>();

	public static ApplicationInfo getApplicationInfo(Context context) {
		ApplicationInfo applicationInfo = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			// GET_META_DATA is needed for metaData to be filled; any failure leaves the result
			// null.
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (Exception ex) {

		}
		return applicationInfo;
	}

	public static String getChannel(Context context) {
		ApplicationInfo applicationInfo = getApplicationInfo(context);
		// Fallback used only when the application info or its meta-data can't be read.
		String channel = "qr1024";
		if(applicationInfo!=null && applicationInfo.metaData!=null) {
			// Bundle.getString gives null for a value stored as a number, so getInt is tried next;
			// a missing key also ends up as getInt's default, giving "0".
			channel = applicationInfo.metaData.getString("SP_CHANNEL");
			if (channel == null) {
				channel = "" + applicationInfo.metaData.getInt("SP_CHANNEL");
			}
		}

		return channel;
	}
	/**
	 * 读取SDK核心版本号
	 * 
	 * @return SDK版本
	 */
	public static int getSDKVersion(Context context) {
		// Without an extracted core file the result is 100; otherwise the version entry inside
		// that file is read.
		int version;
		String path = IOUtils.getDestPath(context);
		File file = new File(path);
		if (!file.exists()) {
			version = 100;
		} else {
			version = getDestVersion(path);
		}
		return version;
	}

	/**
	 * 读取本app版本号
	 * 
	 * @param context
	 * @return
	 */
	public static int getVersionCode(Context context) {

		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 读取assets目录下的SDK核心版本号
	 * 
	 * @param ctx
	 * @return
	 */
	public static int getAssetsVersion(Context ctx) {
		ZipInputStream zs = null;
		int version = 0;
		try {
			// Scans the asset copy of the core as a zip for the entry res/raw/version.
			zs = new ZipInputStream(ctx.getAssets().open(CORE_NAME));
			ZipEntry ze;
			while ((ze = zs.getNextEntry()) != null) {
				if (ze.getName().equals("res/raw/version")) {
					byte buff[] = new byte[1024];
					// One read of at most 1024 bytes; unused buffer bytes decode as zero
					// characters, which trim strips, so "123\n" parses to 123.
					zs.read(buff);
					String versionStr = new String(buff, "UTF-8");
					// A non-numeric text throws here and is caught, leaving the result 0.
					version = Integer.valueOf(versionStr.trim());
					break;
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}finally {
			if(zs!=null){
				try {
					zs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return version;
	}

	/**
	 * 返回当前核心的版本号
	 * 
	 */
	private static int getDestVersion(String path) {
		ZipFile zf = null;
		try {
			zf = new ZipFile(path);
			// Any failure here, from a missing file or entry to text that is not a number, falls
			// through to return 100.
			ZipEntry entry = zf.getEntry("res/raw/version");
			InputStream ins = zf.getInputStream(entry);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// in2out closes both ins and os, so no separate close is needed.
			IOUtils.in2out(ins, os);
			byte buff[] = os.toByteArray();

			String ver = new String(buff, "UTF-8");
			return Integer.valueOf(ver.trim());
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (null != zf) {
				try {
					zf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return 100;
	}

	/**
	 * meta-data中读取参数，支持数字
	 * 
	 * @param context
	 * @return 失败时返回metaKey
	 */
	public static String getMetaValues(Context context, String metaKey) {
		String values = metaKey;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Numbers come back through toString, e.g. an int 20 gives "20"; a missing key throws
			// and the key itself is returned.
			values = ai.metaData.get(metaKey).toString();
		} catch (Exception e) {
			values = metaKey;
		}
		return values;
	}

	public static Map<String, String> getAssetPropConfig(Context context, String assetsPropertiesFile) {
		try {
			Properties pro = new Properties();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(context.getAssets().open(assetsPropertiesFile)));
			pro.load(bufferedReader);
			Map<String, String> result = new HashMap<String, String>();
			Iterator<Map.Entry<Object, Object>> iterator = pro.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Object, Object> entry = iterator.next();
				String key = entry.getKey().toString().trim();
				String val = entry.getValue().toString().trim();
				// When two keys become equal after trimming, the first met in iteration order is
				// kept; any read failure returns null.
				if (result.containsKey(key)) {
					continue;
				}
				result.put(key, val);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Drawable getAppIcon(Context context) {
		Drawable drawable = null;
		ApplicationInfo applicationInfo = getApplicationInfo(context);
		if(applicationInfo!=null){
			drawable = applicationInfo.loadIcon(context.getPackageManager());
		}
		return drawable;
	}

	/**
	 * 获取当前app名字
	 */
	public static String getAppName(Context context) {
		String appName = "";
		ApplicationInfo applicationInfo = getApplicationInfo(context);
		if(applicationInfo!=null){
			appName = applicationInfo.loadLabel(context.getPackageManager()).toString();
		}
		return appName;
	}

	/**
	 * 获取当前版本名
	 */
	public static String getVersionName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		String versionName = "";
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 添加Activity到管理一番
	 * 
	 * @param activity
	 */
	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * 移出Activity
	 * 
	 * @param activity
	 */
	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭所有Activities
	 * 
	 * @param activity
	 */
	public static void finishAllActivities(Activity activity) {
		// Finishes every registered activity except the given one, then that one, and
		// System.exit(0) ends the process, so no code after this call runs.
		for (Activity act : activities) {
			if (act != activity)
				act.finish();
		}
		activity.finish();
		System.exit(0);
	}

	public static AssetManager createAssetManager(String lib) throws Exception {

		AssetManager mAssetManager = AssetManager.class.newInstance();

		// addAssetPath is called through reflection with the given archive path; reflection errors
		// reach the caller.
		AssetManager.class.getDeclaredMethod("addAssetPath", String.class).invoke(mAssetManager, lib);

		return mAssetManager;

	}

	public static AssetManager createAssetManager(List<String> libs) throws Exception {

		AssetManager mAssetManager = AssetManager.class.newInstance();
		// Paths are added in list order to one AssetManager.
		for (String lib : libs) {
			AssetManager.class.getDeclaredMethod("addAssetPath", String.class).invoke(mAssetManager, lib);
		}
		return mAssetManager;

	}

}
