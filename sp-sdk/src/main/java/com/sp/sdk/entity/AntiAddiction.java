/*
 * greenDAO entity that holds one user's online tally. username is unique, so each user has at most
 * one row, and online_date records the day that row's seconds count toward. The two booleans
 * default to false when the object is built empty.
 */
package com.sp.sdk.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * Online time of one user on one day (seconds), and whether the offline report and the limit tip were done.
 */
@Entity
public class AntiAddiction {
    @Id(autoincrement = true)
    private Long id;
    /**
     * Unique on username alone, not username plus date, so a new day has to reuse the same row
     * rather than add one.
     */
    @Unique
    private String username;
    private String online_date;
    /**
     * Seconds as a long, starting at 0 until a value is set.
     */
    private long online_time;
    private boolean is_upoffline;
    private boolean is_tip;

    public AntiAddiction(Long id, String username, String online_date, long online_time,
            boolean is_upoffline, boolean is_tip) {
        this.id = id;
        this.username = username;
        this.online_date = online_date;
        this.online_time = online_time;
        this.is_upoffline = is_upoffline;
        this.is_tip = is_tip;
    }

    public AntiAddiction() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getOnline_date() {
        return this.online_date;
    }

    public void setOnline_date(String online_date) {
        this.online_date = online_date;
    }

    public long getOnline_time() {
        return this.online_time;
    }

    public void setOnline_time(long online_time) {
        this.online_time = online_time;
    }

    /**
     * Named getIs_upoffline, while the tip flag uses isIs_tip; callers must use these exact names.
     */
    public boolean getIs_upoffline() {
        return this.is_upoffline;
    }

    public void setIs_upoffline(boolean is_upoffline) {
        this.is_upoffline = is_upoffline;
    }

    public boolean isIs_tip() {
        return this.is_tip;
    }

    public void setIs_tip(boolean is_tip) {
        this.is_tip = is_tip;
    }
}
