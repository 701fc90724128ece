/*
 * Gathers device facts: model and OS version from Build, carrier from the SIM operator code, CPU
 * name from /proc/cpuinfo, network kind through XNetworkUtil, the first IPv4 address, the web user
 * agent and a cache folder. The methods are independent of one another, and those that catch
 * errors return a fallback (0, "", Build.HARDWARE or the system agent) instead of throwing.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device facts for requests and ad reports; activity list and app info come from SDKManagerUtils.
 */
public class XDevicesUtil extends SDKManagerUtils {

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    /** 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 other or no SIM. */
    public static int getCarrierType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        // The operator code is MCC plus MNC; 460 is China's country code, and at least five
        // characters are needed to hold a network code.
        if (op == null || op.length() < 5 || !op.startsWith("460")) {
            return 0;
        }
        // Example: 46001 gives "01", so 2; 46011 gives "11", so 3; 46020 and a six-character code
        // such as 460001 both fall to 0.
        switch (op.substring(3)) {
            case "00": case "02": case "04": case "07": case "08":
                return 1;
            case "01": case "06": case "09":
                return 2;
            case "03": case "05": case "11":
                return 3;
            default:
                return 0;
        }
    }

    /** The "Hardware" line of /proc/cpuinfo, else Build.HARDWARE. */
    public static String getCpuName() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Example: "Hardware : Qualcomm" gives "Qualcomm"; when no line matches or reading
                // fails, Build.HARDWARE is returned.
                if (line.startsWith("Hardware") && line.contains(":")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Build.HARDWARE;
    }

    /** "none", "wifi" or "mobile". */
    public static String buildNetworkState(Context context) {
        int type = XNetworkUtil.getAPNType(context);
        // Maps XNetworkUtil's -1, 1 and 2 to names; any value other than -1 and 1 counts as
        // mobile.
        return type == -1 ? "none" : type == 1 ? "wifi" : "mobile";
    }

    /** The first IPv4 address of the device other than loopback, "" when there is none. */
    public static String getPhoneIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Interfaces and addresses are taken in enumeration order, so with both wifi
                    // and mobile up the result depends on which is listed first.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getUserAgent(Context context) {
        try {
            // getDefaultUserAgent can throw, for example when WebView is unavailable; the
            // http.agent fallback may itself be null.
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            return System.getProperty("http.agent");
        }
    }

    /** External cache folder when storage is mounted, else the internal one. */
    public static String getDiskCacheDir(Context context) {
        // getExternalCacheDir can return null even when storage is mounted, so the internal cache
        // is used in that case too.
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? context.getExternalCacheDir() : null;
        return (dir != null ? dir : context.getCacheDir()).getPath();
    }

    public static boolean fileIsExists(String path) {
        return FileManagerUtils.exists(path);
    }

    public static boolean isInstall(Context context, String packageName) {
        return TaskManagerUtils.isAppInstalled(context, packageName);
    }
}
