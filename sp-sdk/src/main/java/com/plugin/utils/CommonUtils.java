/*
 * Small static helpers for the SDK: they read a properties file from the app's assets into a map
 * of trimmed strings, store and read typed values in one private SharedPreferences file, count
 * calls per key, and fetch the advertising ID. Every preference method opens the same file named
 * by FILE_NAME, so values written by the savePreference overloads are the ones getPreference and
 * saveTimes read back. The typed getter picks its accessor from the runtime type of the default,
 * so read a value with a default of the type it was written with.
 */
package com.plugin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class CommonUtils {
    /**
     * Name of the single SharedPreferences file that every read and write in this class uses.
     */
    private final static String FILE_NAME = "share_date";

    /**
     * 读取 assets 下的 properties 配置文件
     */
    public static Map<String, String> getAssetPropConfig(Context context, String assetsPropertiesFile) {
        try {
            Properties pro = new Properties();
            // Throws if the asset is absent, and the catch below then makes the method return null
            // rather than an empty map.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetsPropertiesFile)));
            pro.load(bufferedReader);
            bufferedReader.close();
            Map<String, String> result = new HashMap<String, String>();
            Iterator<Map.Entry<Object, Object>> iterator = pro.entrySet().iterator();
            Map.Entry<Object, Object> entry;
            while (iterator.hasNext()) {
                entry = iterator.next();
                String keyStr = entry.getKey().toString().trim();
                String keyVal = entry.getValue().toString().trim();
                // Keys are trimmed, so entries such as "a" and "a " collapse to one; the one the
                // Properties iteration yields first is kept, which need not be file order.
                if (!result.containsKey(keyStr)) {
                    result.put(keyStr, keyVal);
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static void saveTimes(String key, Context context) {
        // The counter starts from the Integer default 0, so the first call for a key stores 1 and
        // the second stores 2.
        int active_times = (int) getPreference(context, key, 0);
        active_times += 1;
        savePreference(context, key, active_times);
    }

    public static void savePreference(Context context, String key, Object value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            editor.putString(key, String.valueOf(value));
        } else {
            // Null and unsupported types such as Double are dropped without writing anything or
            // reporting it.
            return;
        }
        // commit writes synchronously, so the value is persisted when this returns.
        editor.commit();
    }

    /**
     * Chosen over the Object overload when the argument is a primitive boolean; it stores the
     * value the same way.
     */
    public static void savePreference(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static Object getPreference(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // The runtime type of the default selects the getter; a null default matches no branch and
        // reaches the exception.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof String) {
            return sp.getString(key, String.valueOf(defaultObject));
        } else {
            throw new IllegalArgumentException("不能得到这种类型");
        }
    }

    /**
     * Returns the advertising ID. Returns "" when there is no info, when the user has limited ad
     * tracking, or when any exception occurs. It blocks, so callers run it off the main thread.
     */
    public static String getAdvertisingId(Context context) {
        try {
            final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info == null) {
                return "";
            }
            if (info.isLimitAdTrackingEnabled()) {
                return "";
            }
            return info.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Primitive-boolean overload, so callers get a boolean without casting an Object result.
     */
    public static boolean getPreference(Context context, String key, boolean defaultObject) {

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultObject);
    }

}
