package com.sp.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * LBS定位权限
     */
    public static final int REQUEST_LOCATION = 101;
    /**
     * 存储卡权限
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 102;
    /**
     * 拨打电话权限
     */
    public static final int REQUEST_CALL_PHONE = 103;
    /**
     * 摄像头权限
     */
    public static final int REQUEST_CAMERA = 104;
    /**
     * 获取联系人权限
     */
    public static final int REQUEST_READ_CONTACTS = 105;
    /**
     * 录音权限
     */
    public static final int REQUEST_RECORD_AUDIO = 106;
    /**
     * 获取设备信息权限
     */
    public static final int REQUEST_READ_PHONE_STATE = 107;
    /**
     * 申请多个权限组视频权限
     */
    public static final int REQUEST_MORE_PERMISSIONS_CODE_VIDEO = 108;
    /**
     * 申请跳过不再询问权限
     */
    public static final int REQUEST_ASK_AGAIN_STATE = 109;
    /**
     * 申请摄像头权限请求码
     */
    public static final int REQUEST_PERMISSION_CAMERA = 110;

    /**
     * 需要检查的权限列表
     */
    public final static String[] PERMISSIONS = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.CALL_PHONE",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.READ_LOGS",
            "android.permission.SYSTEM_ALERT_WINDOW",
            "android.permission.READ_CONTACTS",
            "android.permission.CAMERA",
            "android.permission.CHANGE_NETWORK_STATE",
            "android.permission.RECORD_AUDIO",
            "android.permission.WAKE_LOCK",
            "android.permission.WRITE_SETTINGS",
            "android.permission.RECEIVE_BOOT_COMPLETED"
    };

    /**
     * 检测是否申请了权限
     *
     * @param permission permission
     * @return true, if successfully
     */
    public static boolean checkPermission(Context context, String permission) {
        boolean granted = false;
        // Checks the current runtime grant, not just the manifest declaration.
        if (ContextCompat.checkSelfPermission(context,
                permission) == PackageManager.PERMISSION_GRANTED) {
            granted = true;
        }
        return granted;
    }

    /**
     * 验证所有权限，如果没有，则申请缺失权限
     *
     * @param context     context
     * @param requestCode requestCode
     */
    public static void checkAllPermissionAndRequest(Activity context, int requestCode) {
        // Requests every missing permission in one go, so one the system never grants (READ_LOGS)
        // does not hold back the rest; the result arrives in the activity's
        // onRequestPermissionsResult with requestCode.
        checkMorePermissionAndRequest(context, PERMISSIONS, requestCode);
    }

    /**
     * 验证是否有该权限，如果没有，则申请权限
     *
     * @param context     context
     * @param reqPermission permission
     * @param requestCode  requestCode
     * @return true, if successfully
     */
    public static boolean checkPermissionAndRequest(Activity context, String reqPermission, int requestCode) {
        // Wraps the single permission so it follows the same return and request rules as the array
        // version.
        return checkMorePermissionAndRequest(context, new String[]{reqPermission}, requestCode);
    }

    /**
     * Overload for one permission. The request code comes back unchanged in the result callback.
     */
    public static void requestPermissions(Activity context, String permission, int requestCode) {
        ActivityCompat.requestPermissions(context, new String[]{permission}, requestCode);
    }

    /**
     * 验证是否有权限，如果没有，则申请权限
     *
     * @param context     context
     * @param permissions permission
     * @param requestCode requestCode
     * @return true, if successfully
     */
    public static boolean checkMorePermissionAndRequest(Activity context, String[] permissions, int requestCode) {
        // Collects only the missing permissions, so granted ones are never asked for again.
        List<String> missingPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (!checkPermission(context, permission)) {
                missingPermissions.add(permission);
            }
        }

        // Also true for an empty input array.
        if (missingPermissions.size() == 0) {     //未缺少权限
            return true;
        } else {
            // The list is non-empty here, so the result holds exactly the missing permissions; the
            // one-slot seed is either filled or replaced.
            requestPermissions(context, missingPermissions.toArray(new String[1]), requestCode);
            // False means a request was dispatched. The user's answer arrives later via
            // onRequestPermissionsResult, not through this return value.
            return false;
        }
    }

    public static void requestPermissions(Activity context, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(context, permissions, requestCode);
    }
}
