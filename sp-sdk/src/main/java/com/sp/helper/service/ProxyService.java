/*
 * A bound service that gives each binding client a new SPServiceImpl. Its doLogin only logs the
 * received code under tag SPH and never calls the supplied callback.
 */
package com.sp.helper.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class ProxyService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {

        return new SPServiceImpl();
    }

    public class SPServiceImpl extends ISPService.Stub{

        @Override
        public void doLogin(int code, ISPHelperCallback callBack) throws RemoteException {
            Log.e("SPH","通讯成功2 CODE: "+code);
        }
    }
}
