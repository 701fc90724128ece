/*
 * Gson fills the private fields by reflection; a missing key leaves data or text null, so getData
 * can return null.
 */
package com.sp.sdk.aotutest.bean;

import java.util.List;

/**
 * Gson shape of the dialog lists: {"data":[{"text":...}]}.
 */
public class AoTuBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String text;

        public String getText() {
            return text;
        }
    }
}
