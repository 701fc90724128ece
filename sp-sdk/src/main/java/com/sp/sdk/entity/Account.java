/*
 * greenDAO entity for a remembered login, with at most one row per user name because of the unique
 * constraint. The full constructor sets every field. The empty constructor leaves numbers at zero
 * and strings and the id null.
 */
package com.sp.sdk.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * A saved login account. status 0 = deleted from the list, 1 = shown; type "1" = real-name checked.
 */
@Entity
public class Account {
    /**
     * Null on a new object; because autoincrement is set, greenDAO assigns it on insert.
     */
    @Id(autoincrement = true)
    private Long id;
    /**
     * Unique, so a plain insert of a second row with an existing name violates the database
     * constraint.
     */
    @Unique
    private String userName;
    /**
     * Stored exactly as set; no method in this class transforms or hashes it.
     */
    private String password;
    private int status;
    private String type;
    /**
     * A numeric long, kept separately from loginTime, which is free text.
     */
    private long timesTamp;
    private String loginTime;
    private String gameName;
    /**
     * A primitive, so it reads as 0 when never set.
     */
    private int gameId;

    public Account(Long id, String userName, String password, int status, String type,
            long timesTamp, String loginTime, String gameName, int gameId) {
        this.id = id;
        this.userName = userName;
        this.password = password;
        this.status = status;
        this.type = type;
        this.timesTamp = timesTamp;
        this.loginTime = loginTime;
        this.gameName = gameName;
        this.gameId = gameId;
    }

    public Account() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTimesTamp() {
        return this.timesTamp;
    }

    public void setTimesTamp(long timesTamp) {
        this.timesTamp = timesTamp;
    }

    public String getLoginTime() {
        return this.loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getGameName() {
        return this.gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public int getGameId() {
        return this.gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }
}
