package com.plugin.interfaces;

/**
 * EventBus message posted by the ad back ends; type names the report (upActive, upPay, ...).
 */
public class Event {
    private String type;
    private String msg;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
