package com.belvino.cabbagesdk.base;

// Stand-in for the channel framework's shared settings (com.belvino.cabbagesdk.base.CabbageSDKAPP):
// the host fills in the game/channel ids; the privacy request (CabbageStartUp) updates the flags.

public class CabbageSDKAPP {
    public static String thirdChannelFlag = "";
    public static String gameID = "";
    public static String thirdChannelID = "";
    /** "1": show the privacy dialog before the game. */
    public static String isPrivacyOn = "1";
    public static String isShowPermission = "1";
    public static int versionCode = 0;
}
