/*
 * Keeps a fixed name and a JSON object that starts empty. getCPData returns that same mutable
 * object, so callers add entries to it directly.
 */
package com.sp.sdk.entity;

import org.json.JSONObject;

/**
 * 联运方名称和登录/支付时一起上报的联运数据
 */
public class CPParams {
    private String cpName;
    private JSONObject cpData = new JSONObject();

    public CPParams(String cpName) {
        this.cpName = cpName;
    }

    public String getCpName() {
        return cpName;
    }

    public JSONObject getCPData() {
        return cpData;
    }
}
