/*
 * Queries device task and package state: whether this app's manifest requests a permission, which
 * app or activity is in front, and whether a package is installed; it also opens a chat screen in
 * a messaging app. getTopActName and getTopPackageName both require GET_TASKS to be declared, take
 * the first entry of getRunningTasks, and on API levels above LOLLIPOP replace its package with
 * getCurrentPackageName, which scans running processes and reads processState by reflection.
 * callQQ checks isAppInstalled before building its chat URI.
 */
package com.sp.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取当前应用的activity。
 *
 */
public class TaskManagerUtils {


    /**
     * 判断自身是否具备Manifest.xml某个权限
     */
    public static boolean hasPermission(Context context, String targetPermission) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            // Only checks that the manifest declares the permission, not that it was granted; a
            // null array makes the loop throw, which is caught and gives false.
            String permissionArrays[] = packageInfo.requestedPermissions;
            for (String permission : permissionArrays) {
                if (permission.equals(targetPermission)) {
                    return true;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }
    /**
     * 获取系统最前端Activity Name
     */
    public static String getTopActName(Context context)
    {
        String activityName = "";
        if (hasPermission(context, "android.permission.GET_TASKS")) {
            ActivityManager activityManager= (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for at most one task, the most recent.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            if(runningTaskInfos != null) {
                ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
                String packageName = runningTaskInfo.topActivity.getPackageName();
                // The check is strictly greater than LOLLIPOP, so on API 21 itself the task's
                // package name is kept.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    packageName = getCurrentPackageName(context);
                }
                // The class name is returned only when this app is in front; otherwise the result
                // stays empty.
                boolean isTop = context.getPackageName().equals(packageName);
                if (isTop) {
                    activityName = runningTaskInfo.topActivity.getClassName();
                }
            }
        }
        return activityName;
    }

    /**
     * 获取系统最前端应用包名
     */
    public static String getTopPackageName(Context context)
    {
        String packageName = "";
        if (hasPermission(context, "android.permission.GET_TASKS")) {
            ActivityManager activityManager= (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            if(runningTaskInfos != null) {
                ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
                packageName = runningTaskInfo.topActivity.getPackageName();
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    packageName = getCurrentPackageName(context);
                }
            }
        }
        return packageName;
    }

    /**
     * 通过反射读取进程的processState字段，获取前台进程的包名
     */
    private static String getCurrentPackageName(Context context){

        ActivityManager.RunningAppProcessInfo currentInfo = null;
        Field processStateField = null;
        // Among processes at foreground importance, the first whose processState reads 2 is
        // chosen.
        int START_TASK_TO_FRONT = 2;
        String pName = null;

        try {
            processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo app : appList) {
            if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                Integer state = null;
                try {
                    // If the field lookup failed, processStateField is null and getInt throws here.
                    // state then stays null, nothing matches, and null is returned.
                    state = processStateField.getInt(app);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (state != null && state == START_TASK_TO_FRONT) {
                    currentInfo = app;
                    break;
                }
            }
        }
        if (currentInfo != null) {
            // The process name is returned as the package name; with no match the result is null.
            pName = currentInfo.processName;
        }

        return pName;
    }

    // 判断是否安装目标应用
    public static boolean isAppInstalled(Context context, String packageName){
        // Builds the full list of installed package names and then searches it for packageName.
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        List<String> packageNames = new ArrayList<String>();

        if(packageInfos != null){
            for(int i = 0; i < packageInfos.size(); i++){
                packageNames.add(packageInfos.get(i).packageName);
            }
        }
        return packageNames.contains(packageName);
    }

    /**
     * 跳转qq聊天页面
     * @param context
     * @param qq
     */
    public static void callQQ(Context context, String qq) {
        // The install check comes before the empty check, so an empty qq with the app installed
        // returns silently, while a missing app shows a toast.
        if (isAppInstalled(context, "com.tencent.mobileqq")) {
            if(TextUtils.isEmpty(qq)){
                return;
            }
            // qq is concatenated into the URI as given, without encoding.
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq + "&version=2";
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            ToastUtils.clientToastShort(context,"QQ未安装或版本不被支持");
        }
    }
}
