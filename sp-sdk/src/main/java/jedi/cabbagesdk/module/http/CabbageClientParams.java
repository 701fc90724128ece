/*
 * Builds the query of the start-up privacy request from the game and channel values in
 * CabbageSDKAPP and the device's model and Android release.
 */
package jedi.cabbagesdk.module.http;

import android.os.Build;

import com.belvino.cabbagesdk.base.CabbageSDKAPP;

import java.util.ArrayList;
import java.util.List;

public class CabbageClientParams {
    /** URL-encoded query of the first-activation (privacy config) request. */
    public static String firstActivation() {
        List<CabbageKVP> params = new ArrayList<>();
        params.add(new CabbageKVP("game_id", CabbageSDKAPP.gameID));
        params.add(new CabbageKVP("channel_id", CabbageSDKAPP.thirdChannelID));
        params.add(new CabbageKVP("channel_flag", CabbageSDKAPP.thirdChannelFlag));
        params.add(new CabbageKVP("model", Build.MODEL));
        params.add(new CabbageKVP("os_version", Build.VERSION.RELEASE));
        // Pairs keep the order they were added, each part is URL-encoded as UTF-8, and a null
        // value is sent as the text null.
        return CabbageOtherHttp.dataFormat(params, "UTF-8");
    }
}
