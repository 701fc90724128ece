/*
 * Gets the device OAID asynchronously and caches it for getOaId. On Huawei ROMs it reads the
 * advertising id on a new single-thread executor; on other ROMs it calls MdidSdkHelper.InitSdk and
 * takes the OAID from the supplier callback. Both paths store the id before telling the
 * PluginListener, so getOaId is reliable only after that callback; before it, or on an unsupported
 * device, getOaId returns "". The J-library methods only set and read a flag.
 */
package com.plugin.oaid.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.plugin.interfaces.OaIdSystem;
import com.plugin.interfaces.PluginListener;
import com.plugin.utils.CommonUtils;
import com.plugin.utils.OAIDRom;

import java.util.concurrent.Executors;

public class OaIdManager implements OaIdSystem {

    private String oaid;

    private boolean isJbInit = false;

    @Override
    public void init(Context context, final PluginListener pluginListener) {
        if (OAIDRom.isHuawei()) {
            // Run off the calling thread, so init returns at once and the listener is called from
            // the executor thread.
            Executors.newSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    oaid = CommonUtils.getAdvertisingId(context);
                    Log.d("SPSDK", "huawei OID= " + oaid);

                    pluginListener.onOaIdInitResult("初始化成功");
                }
            });
        } else {
            MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier supplier) {

                    // An unsupported device or null supplier returns silently, so on this path the
                    // listener is never called and oaid stays unset.
                    if (supplier == null || !isSupport) {
                        return;
                    }

                    oaid = supplier.getOAID();
                    Log.d("SPSDK", "OID= " + oaid);
                    pluginListener.onOaIdInitResult("初始化成功");
                }
            });
        }
    }

    @Override
    public String getOaId() {
        // Both null and empty map to "", so callers never receive null.
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        return "";
    }

    @Override
    public boolean isJLibraryInit() {
        return isJbInit;
    }

    @Override
    public void initJLibrary(Context context) {
        isJbInit = true;
    }

}
