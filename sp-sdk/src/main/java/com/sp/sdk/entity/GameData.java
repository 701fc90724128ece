/*
 * Holds one player's role snapshot as a Parcelable, so it can be passed between Android
 * components: server, role, level, guild, VIP, currency, two timestamps and a data-type code.
 * Values come in through the no-arg constructor plus setters, or through the all-fields
 * constructor, and leave through writeToParcel. CREATOR rebuilds an instance with the protected
 * Parcel constructor, which reads ten strings, two longs and one int in exactly the order
 * writeToParcel writes them. The field initialisers last only with the no-arg constructor, because
 * both other constructors assign every field.
 */
package com.sp.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class GameData implements Parcelable {
    //当前游戏区服信息
    private String serverid = "1";  // 区服ID
    private String serverName = "1"; //区服名称
    private String roleId = "1";//角色id
    private String roleName = "猎人"; // 角色名称
    private String level = "1";// 角色等级
    private String partyName = "无帮派"; // 帮派
    private String gameName = ""; //游戏名称
    private String roleType = "1";//角色类型
    private String vip = "1";//vip信息
    private String gamemoney = "0";//游戏币数量

    /**
     * Stays 0 until it is set. No unit is enforced, so the value means whatever the caller
     * supplied.
     */
    private long roleCTime = 0;//角色创建时间

    private long rolechangeTime = 0; // 切换角色的时间
    /**
     * Parcelled as a plain int. Neither the setter nor the constructors check its range.
     */
    private int dataType = 2;// 数据类型

    public GameData() {
    }

    /**
     * Fields are restored by position only, so this read order must mirror writeToParcel.
     * readString gives back null where null was written, so after a round trip a field can be null
     * even though its default is non-null.
     */
    protected GameData(Parcel in) {
        serverid = in.readString();
        serverName = in.readString();
        roleId = in.readString();
        roleName = in.readString();
        level = in.readString();
        partyName = in.readString();
        gameName = in.readString();
        roleType = in.readString();
        vip = in.readString();
        gamemoney = in.readString();
        roleCTime = in.readLong();
        rolechangeTime = in.readLong();
        dataType = in.readInt();
    }

    /**
     * Assigns all thirteen values with no null or range checks. A null passed here replaces the
     * default and is carried through parcelling as null.
     */
    public GameData(String serverid, String serverName,
                    String roleId, String roleName, String level, String
                            partyName, String gameName,
                    String roleType, String vip, String gamemoney,
                    long roleCTime, long rolechangeTime, int dataType) {
        this.serverid = serverid;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.level = level;
        this.partyName = partyName;
        this.gameName = gameName;
        this.roleType = roleType;
        this.vip = vip;
        this.gamemoney = gamemoney;
        this.roleCTime = roleCTime;
        this.rolechangeTime = rolechangeTime;
        this.dataType = dataType;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getGamemoney() {
        return gamemoney;
    }

    public void setGamemoney(String gamemoney) {
        this.gamemoney = gamemoney;
    }

    public long getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(long roleCTime) {
        this.roleCTime = roleCTime;
    }

    public long getRolechangeTime() {
        return rolechangeTime;
    }

    public void setRolechangeTime(long rolechangeTime) {
        this.rolechangeTime = rolechangeTime;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the flattened form holds no file descriptors or other special
        // objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes ten strings, then roleCTime, rolechangeTime and dataType. The Parcel carries no
        // field names, so inserting or reordering a write without the same change in the Parcel
        // constructor shifts every later value into the wrong field.
        dest.writeString(serverid);
        dest.writeString(serverName);
        dest.writeString(roleId);
        dest.writeString(roleName);
        dest.writeString(level);
        dest.writeString(partyName);
        dest.writeString(gameName);
        dest.writeString(roleType);
        dest.writeString(vip);
        dest.writeString(gamemoney);
        dest.writeLong(roleCTime);
        dest.writeLong(rolechangeTime);
        dest.writeInt(dataType);
    }

    /**
     * Android's unmarshalling looks up this public static field by name to rebuild instances.
     * newArray returns a typed array whose slots are all null.
     */
    public static final Creator<GameData> CREATOR = new Creator<GameData>() {
        @Override
        public GameData createFromParcel(Parcel source) {
            return new GameData(source);
        }

        @Override
        public GameData[] newArray(int size) {
            return new GameData[size];
        }
    };

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and numbers are left bare. For example, a default
        // instance prints serverid='1', then the other fields, ending with roleCTime=0,
        // rolechangeTime=0, dataType=2.
        return "GameData{" +
                "serverid='" + serverid + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", level='" + level + '\'' +
                ", partyName='" + partyName + '\'' +
                ", gameName='" + gameName + '\'' +
                ", roleType='" + roleType + '\'' +
                ", vip='" + vip + '\'' +
                ", gamemoney='" + gamemoney + '\'' +
                ", roleCTime=" + roleCTime +
                ", rolechangeTime=" + rolechangeTime +
                ", dataType=" + dataType +
                '}';
    }
}
