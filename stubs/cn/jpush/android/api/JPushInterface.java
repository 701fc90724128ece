package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/** Stand-in for the JPush (JIGUANG) push SDK: takes init and logs it. */
public class JPushInterface {

    public static void init(Context context) {
        Log.d("JIGUANG", "JPush init " + context.getPackageName());
    }
}
