/*
 * Carries a game session's launch settings between Android components as a Parcelable: game and
 * server identifiers, referral and ad parameters, platform and orientation codes, a plugin path
 * and a channel code. Values are set through setters after the no-arg constructor and flattened by
 * writeToParcel. CREATOR rebuilds them through the Parcel constructor, which reads the same
 * thirteen strings and two ints in the same positions. Only the channel-code getter does more than
 * return its field: it warns with a toast when the code is missing.
 */
package com.sp.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sp.sdk.utils.ActivityManager;
import com.sp.sdk.utils.ToastUtils;

/**
 * No field has an initialiser, so a fresh instance has null strings and zero ints until its
 * setters run.
 */
public class GameParams implements Parcelable {
    private String gameId; 				//游戏ID
    private String referer;
    private String server; 				//当前服务器
    private String developerServer; //游戏方自定的sever参数
    /**
     * Stored as a plain int code, with no validation in the setter; screenOrientation is handled
     * the same way.
     */
    private int platform; 				//平台
    private String device_imei;         //用户设备id
    private String game; 				//游戏名
    /**
     * Separate from server: get_server and set_server read and write only this field.
     */
    private String _server; 			//服 id
    private String referer_param;
    private String ad_param;
    private String union; //联运信息
    private String game_alias; //游戏别名
    private int screenOrientation;
    private String pluginPath; //插件路径

    private String gsChannelCode;//中控渠道号

    public String getGsChannelCode() {
        // A null or empty code triggers a long toast on whatever activity ActivityManager reports
        // as top. The method then still returns the missing value, so callers must handle null or
        // empty themselves.
        if (gsChannelCode == null || TextUtils.isEmpty(gsChannelCode)) {
            ToastUtils.toastLong(ActivityManager.getInstance().getTopActivity(), "配置文件中未配置中控渠道参数");
        }
        return gsChannelCode;
    }
    public void setGsChannelCode(String gsChannelCode) {
        this.gsChannelCode = gsChannelCode;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getDeveloperServer() {
        return developerServer;
    }

    public void setDeveloperServer(String developerServer) {
        this.developerServer = developerServer;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getDevice_imei() {
        return device_imei;
    }

    public void setDevice_imei(String device_imei) {
        this.device_imei = device_imei;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String get_server() {
        return _server;
    }

    public void set_server(String _server) {
        this._server = _server;
    }

    public String getReferer_param() {
        return referer_param;
    }

    public void setReferer_param(String referer_param) {
        this.referer_param = referer_param;
    }

    public String getAd_param() {
        return ad_param;
    }

    public void setAd_param(String ad_param) {
        this.ad_param = ad_param;
    }

    public String getUnion() {
        return union;
    }

    public void setUnion(String union) {
        this.union = union;
    }

    public String getGame_alias() {
        return game_alias;
    }

    public void setGame_alias(String game_alias) {
        this.game_alias = game_alias;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public String getPluginPath() {
        return pluginPath;
    }

    public void setPluginPath(String pluginPath) {
        this.pluginPath = pluginPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes gameId through gsChannelCode in declaration order, with platform and
        // screenOrientation as ints. The Parcel constructor depends on this exact sequence, so a
        // new field must go into both methods at the same position.
        dest.writeString(gameId);
        dest.writeString(referer);
        dest.writeString(server);
        dest.writeString(developerServer);
        dest.writeInt(platform);
        dest.writeString(device_imei);
        dest.writeString(game);
        dest.writeString(_server);
        dest.writeString(referer_param);
        dest.writeString(ad_param);
        dest.writeString(union);
        dest.writeString(game_alias);
        dest.writeInt(screenOrientation);
        dest.writeString(pluginPath);
        dest.writeString(gsChannelCode);
    }

    public GameParams() {
    }

    /**
     * Reads back in the exact write order. It calls neither setters nor getGsChannelCode, so no
     * toast appears here when the channel code is empty.
     */
    protected GameParams(Parcel in) {
        gameId = in.readString();
        referer = in.readString();
        server = in.readString();
        developerServer = in.readString();
        platform = in.readInt();
        device_imei = in.readString();
        game = in.readString();
        _server = in.readString();
        referer_param = in.readString();
        ad_param = in.readString();
        union = in.readString();
        game_alias = in.readString();
        screenOrientation = in.readInt();
        pluginPath = in.readString();
        gsChannelCode = in.readString();
    }

    /**
     * Android looks up this public static field by name when unmarshalling. newArray returns a
     * typed array of nulls.
     */
    public static final Creator<GameParams> CREATOR = new Creator<GameParams>() {
        @Override
        public GameParams createFromParcel(Parcel source) {
            return new GameParams(source);
        }

        @Override
        public GameParams[] newArray(int size) {
            return new GameParams[size];
        }
    };

}
