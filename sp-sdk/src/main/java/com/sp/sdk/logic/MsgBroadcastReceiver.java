package com.sp.sdk.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.ToastUtils;

/**
 * Receives Constant.MSG_RECEIVER ("com.sp.msg") on the game activity and shows the text of its
 * "msg" extra to the player.
 */
public class MsgBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = intent.getStringExtra("msg");
        LogUtil.d(Constant.TAG, "msg broadcast: " + msg);
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.clientToastLong(context, msg);
        }
    }
}
