/*
 * Binds ProxyService the way a client would, turns the returned binder into the ISPService proxy
 * and calls doLogin; the service must log the code it received under the SPH tag. It also writes
 * an empty HelperResult to a Parcel and reads it back through CREATOR.
 */
package com.sp.helper.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import com.sp.helper.entity.HelperResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ProxyServiceTest {
    @Test
    public void theBoundHelperServiceTakesALogin() throws Exception {
        ProxyService service = Robolectric.setupService(ProxyService.class);
        ISPService.Stub.asInterface(service.onBind(new Intent("com.sp.helper"))).doLogin(7, null);
        assertEquals("通讯成功2 CODE: 7", ShadowLog.getLogsForTag("SPH").get(0).msg);

        Parcel parcel = Parcel.obtain();
        new HelperResult().writeToParcel(parcel, 0);
        // The read position must be reset to 0 before createFromParcel, or reading would start at
        // the end of the written data.
        parcel.setDataPosition(0);
        assertTrue(HelperResult.CREATOR.createFromParcel(parcel) instanceof HelperResult);
    }
}
