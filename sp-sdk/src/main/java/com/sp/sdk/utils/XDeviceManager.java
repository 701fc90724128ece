/*
 * Gathers device and app facts: a device identifier, operator name, screen size, SIM serial, the
 * host app's version and label, and InstallAppInfo records for installed packages. The identifier
 * comes from getImei on the shared instance, which uses the OAID handed to setOAID unless
 * MasterAPI reports a virtual device or the OAID fails its check. In that case the ID stored under
 * the "SPDeviceId" preference is reused, or getUUID makes a SHA-1 based one and saves it there.
 * setOAID must therefore run before getImei for the OAID to count. The static package helpers read
 * no fields.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.InstallAppInfo;
import com.sp.sdk.logic.Constant;

import java.security.MessageDigest;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * @description: Device manager
 **/
public class XDeviceManager{
    /**
     * Lazily created shared instance; getInstance is its only writer.
     */
    private static XDeviceManager deviceManager = null;

    /**
     * Telephony device ID read by getDId; the local deviceId variables in getImei shadow it and do
     * not touch this field.
     */
    private static String deviceId = "";

    /**
     * 获取单例对象
     *
     * @return
     */
    public static XDeviceManager getInstance() {

        // The check is repeated inside the lock so that two threads which both saw null cannot
        // each build an instance.
        if (deviceManager == null) {
            synchronized (XDeviceManager.class) {
                if (deviceManager == null) {
                    deviceManager = new XDeviceManager();
                }
            }
        }

        return deviceManager;
    }


    /**
     *
     * 获取IMEI
     */
    public String getImei(Context context) {
        // On a device that MasterAPI flags as virtual the OAID is ignored: the stored ID is
        // returned, or a new one is generated and saved, so later calls get the same value.
        if (MasterAPI.getInstance().isVirtualDevices()) {
            Log.d(Constant.TAG, "检测到您的设备可能为模拟器");
            String deviceId = (String) XPreferenceUtil.getPreference(context, "SPDeviceId", "");

            if(!TextUtils.isEmpty(deviceId)) {

                return deviceId;
            }
            return getUUID(context);
        }

        String result = oaid;
        // Falls back to the stored or a generated ID when no OAID has been set (the field starts
        // empty) or it matches the rejected constant checked here.
        if(TextUtils.isEmpty(result) || oaid.equals("00000000-0000-0000-0000-000000000000")){
            String deviceId = (String) XPreferenceUtil.getPreference(context, "SPDeviceId", "");

            if(!TextUtils.isEmpty(deviceId)) {

                return deviceId;
            }

            result = getUUID(context);
        }

        return result;
    }


    /**
     *
     * 获取IMEI
     */
    private static String getDId(Context context) {

        // The stored ID is checked first; only when none is stored is the telephony ID read, kept
        // in the static field and saved.
        String devId = (String) XPreferenceUtil.getPreference(context, "SPDeviceId", "");

        if (TextUtils.isEmpty(devId)) {

            Log.d("SPSDK", "不存在");

            try {

                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    XDeviceManager.deviceId = tm.getDeviceId();
                    XPreferenceUtil.savePreference(context, "SPDeviceId", XDeviceManager.deviceId);
                }
            } catch (Exception e) {
                // If the telephony lookup throws, the result comes from storage or getUUID rather
                // than from the static field.
                String storedDeviceId = (String) XPreferenceUtil.getPreference(context, "SPDeviceId", "");

                if(TextUtils.isEmpty(storedDeviceId)) {
                    return getUUID(context);
                }

                return storedDeviceId;
            }

        } else {
            Log.d("SPSDK", "已存在");
        }

        return XDeviceManager.deviceId;
    }

    //生成设备ID
    private static String getUUID(Context context) {

        // Fallback value: a random whole number below 10^15 as decimal text. It is returned,
        // without being saved, only if hashing yields an empty string.
        String result = ((long) (Math.random() * 1000000000000000d)) + "";

        UUID uuid = UUID.randomUUID();
        String uniqueId = uuid.toString();

        if (uniqueId.length() > 0) {
            try {
                // A random UUID string is hashed with SHA-1, giving 20 bytes and so 40 uppercase
                // hex characters, which are saved under "SPDeviceId" and returned.
                byte[] hash = getHashByString(uniqueId);
                String deviceId = bytesToHex(hash);
                if (deviceId != null && deviceId.length() > 0) {
                    XPreferenceUtil.savePreference(context, "SPDeviceId", deviceId);
                    return deviceId;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    private static byte[] getHashByString(String info) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA1");
            sha.reset();
            sha.update(info.getBytes("UTF-8"));
            return sha.digest();
        } catch (Exception e) {
            // On failure an empty array comes back, which bytesToHex turns into "", sending
            // getUUID to its fallback.
            return "".getBytes();
        }
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            // Java bytes are signed, so adding 256 maps -1 to 255. Values under 16 get a leading
            // zero so that every byte gives two characters: 10 becomes "0a", then "0A" after
            // uppercasing.
            digital = bytes[i];
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(digital));
        }
        return hex.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * str="yyyyMMdd HH:mm:ss"
     */
    public String getTime() {
        // Formats the current time in the default time zone with this pattern, using a new
        // formatter on each call.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        // 给定时间戳表示时间的时间格式
        Date curDate = new Date(System.currentTimeMillis());
        // 获取当前时间
        return formatter.format(curDate);
    }

    //运营商
    public String getOperators(Context context) {
        // Returns "" when no telephony service is available.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            return tm.getNetworkOperatorName();
        }
        return "";
    }

    //分辨率
    public String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (dm != null) {
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            // Width comes first: a 1080 by 2340 pixel display gives "1080*2340".
            return width + "*" + height;
        }
        return "";
    }

    /**
     *
     * 获取SIM
     */
    public String getSimSerialNumber(Context context, String imei) {
        String simSerial;
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // The imei argument is the default, kept when the SIM serial is null or empty or the
            // lookup throws.
            simSerial = imei;

            if (tm != null) {
                //很多时候返回null,也有可能返回空的字符串
                if (!TextUtils.isEmpty(tm.getSimSerialNumber())) {
                    simSerial = tm.getSimSerialNumber();
                }
            }
        } catch (Exception e) {
            simSerial = imei;
            e.printStackTrace();
        }

        return simSerial;
    }

    public static ApplicationInfo getApplicationInfo(Context context) {
        try {
            final PackageManager packageManager = context.getPackageManager();

            // GET_META_DATA fills the metaData bundle of the result. Any exception yields null,
            // which getAppName turns into an empty name.
            return packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

        } catch (Exception e) {

        }

        return null;
    }

    //获取版本名
    public static String getVersionName(Context context) {

        // Stays empty when the package cannot be found.
        String versionName = "";

        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    //获取版本号
    public static int getVersionCode(Context context) {

        // Defaults to 1 when the package lookup fails.
        int versionCode = 1;

        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    //获取应用名
    public static String getAppName(Context context) {
        ApplicationInfo ai = getApplicationInfo(context);
        String appName = "";
        if (ai != null) {
            appName = ai.loadLabel(context.getPackageManager()).toString();
        }

        return appName;
    }

    public static InstallAppInfo isHasAppInstall(Context context, String pkg) {

        boolean isInstall = false;

        // Every installed app is loaded with its label and icon before the scan, so the cost grows
        // with the number of apps. pkg must be non-null once the list has entries.
        List<InstallAppInfo> appInfos = queryFilterAppInfo(context.getPackageManager());

        InstallAppInfo info = null;

        for (InstallAppInfo ai : appInfos) { // 如果此包存在，则返回
            if (!TextUtils.isEmpty(ai.getPackageName())) {
                if (pkg.equals(ai.getPackageName())) {
                    isInstall = true;
                    info = ai;
                    info.setInstall(isInstall);
                    break;
                }
            }
        }

        // When nothing matched, a blank record flagged as not installed is returned, so callers
        // never receive null.
        if (!isInstall) {
            info = new InstallAppInfo();
            info.setInstall(isInstall);
        }
        return info;
    }

    public static InstallAppInfo getInstallAppInfo(Context context, String packageName) {

        InstallAppInfo myAppInfo = new InstallAppInfo();
        try {
            PackageManager pm = context.getPackageManager();
            // Looks the package up directly; if it is not found, the record comes back with only
            // the not-installed flag set.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);

            ApplicationInfo aInfo = packageInfo.applicationInfo;

            myAppInfo.setAppName((String) aInfo.loadLabel(pm));

            myAppInfo.setIcon(aInfo.loadIcon(pm));
            myAppInfo.setPackageName(aInfo.packageName);
            myAppInfo.setApplicationName(aInfo.name);

            myAppInfo.setFirstInstallTime(packageInfo.firstInstallTime);
            myAppInfo.setVersionCode(packageInfo.versionCode);
            myAppInfo.setVersionName(packageInfo.versionName);
            myAppInfo.setLastUpdateTime(packageInfo.lastUpdateTime);

            myAppInfo.setInstall(true);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            myAppInfo.setInstall(false);
        }

        return myAppInfo;
    }

    /**
     * 获取启动器应用列表并按名称排序
     */
    public static List<ResolveInfo> loadApps(PackageManager pm) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        // Sorting with DisplayNameComparator orders the launcher activities by their shown labels.
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));

        return apps;
    }


    /**
     * 返回已安装应用信息
     */
    private static List<InstallAppInfo> queryFilterAppInfo(PackageManager pm) {

        // Only apps installed now; an app uninstalled with its data kept is not listed.
        List<ApplicationInfo> applications = pm.getInstalledApplications(0);

        // Sorting by label fixes the order of the returned list.
        Collections.sort(applications, new ApplicationInfo.DisplayNameComparator(pm));

        List<InstallAppInfo> appInfos = new ArrayList<>();
        appInfos.clear();

        for (ApplicationInfo app : applications) {
            appInfos.add(getAppInfo(app, pm));
        }

        return appInfos;
    }

    private static InstallAppInfo getAppInfo(ApplicationInfo app, PackageManager pm) {

        InstallAppInfo appInfo = new InstallAppInfo();
        appInfo.setAppName((String) app.loadLabel(pm));
        appInfo.setIcon(app.loadIcon(pm));
        appInfo.setPackageName(app.packageName);
        appInfo.setApplicationName(app.name);

        // Version and install times are filled only when getPackageInfo succeeds; otherwise they
        // keep the defaults of InstallAppInfo.
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(app.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo != null) {
            appInfo.setFirstInstallTime(packageInfo.firstInstallTime);
            appInfo.setVersionCode(packageInfo.versionCode);
            appInfo.setVersionName(packageInfo.versionName);
            appInfo.setLastUpdateTime(packageInfo.lastUpdateTime);
        }

        return appInfo;
    }

    /**
     * 获取手机所有已安装应用包信息
     */
    public static List<InstallAppInfo> scanLocalInstallAppList(PackageManager packageManager) {
        List<InstallAppInfo> myAppInfos = new ArrayList<>();
        try {
            // Any exception ends the loop, and the entries gathered so far are returned.
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
            for (int i = 0; i < packageInfos.size(); i++) {
                InstallAppInfo myAppInfo = new InstallAppInfo();
                PackageInfo packageInfo = packageInfos.get(i);
                /* 首次安装时间 */
                long firstInstallTime = packageInfo.firstInstallTime;
                /* 版本代码 */
                int versionCode = packageInfo.versionCode;
                /* 版本名称 */
                String versionName = packageInfo.versionName;
                /* 最后升级时间 */
                long lastUpdateTime = packageInfo.lastUpdateTime;
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Logs install and update times as date-time text for every package, system ones
                // included.
                LogUtil.e(Constant.TAG, "firstInstallTime=" + format.format(firstInstallTime) + ",versionCode=" + versionCode + ",versionName=" + versionName + ", 最后更新时间=" + format.format(lastUpdateTime));
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                String applicationName = applicationInfo.name;
                String packageName = applicationInfo.packageName;
                /* 应用名称 */
                String appname = (String) packageManager.getApplicationLabel(applicationInfo);
                LogUtil.e(Constant.TAG, "ApkTool.scanLocalInstallAppList：应用名：" + appname + ",包名:" + packageName);
                // Only display the non-system app info
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    // Reached only for apps without FLAG_SYSTEM set. The entry is added only if
                    // its icon loads as non-null, and its app name then becomes the label rather
                    // than the package name.
                    myAppInfo.setAppName(packageInfo.packageName);
                    if (packageInfo.applicationInfo.loadIcon(packageManager) != null) {
                        myAppInfo.setFirstInstallTime(firstInstallTime);
                        myAppInfo.setVersionCode(versionCode);
                        myAppInfo.setVersionName(versionName);
                        myAppInfo.setLastUpdateTime(lastUpdateTime);
                        myAppInfo.setApplicationName(applicationName);
                        myAppInfo.setPackageName(packageName);
                        myAppInfo.setAppName(appname);
                        myAppInfo.setIcon(packageInfo.applicationInfo.loadIcon(packageManager));
                        /* 将获取的应用信息封装到自定义的对象中 */
                        myAppInfos.add(myAppInfo);
                    }

                }
            }
        } catch (Exception e) {
            LogUtil.e(Constant.TAG, "获取手机已安装应用包信息失败");

        }
        return myAppInfos;
    }

    /**
     * OAID given through setOAID and read by getImei; it stays empty until setOAID is called.
     */
    private String oaid = "";

    public void setOAID(String oaid) {
        this.oaid = oaid;
    }

}
