/*
 * Plain mutable holder for a role's face image, nickname and id. All three are strings that stay
 * null until set, and the setters apply no validation.
 */
package com.sp.sdk.entity;

/**
 * 个人中心的角色信息
 */
public class GameRoleData {
    private String faceImage;
    private String nickName;
    private String roleId;

    public String getFaceImage() {
        return faceImage;
    }

    public void setFaceImage(String faceImage) {
        this.faceImage = faceImage;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
