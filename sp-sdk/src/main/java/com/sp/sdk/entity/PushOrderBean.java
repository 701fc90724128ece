/*
 * Read-only list-response shape: status, message and a list of entries, each with an order id,
 * send and first-pay flags, and a string amount. getData returns null, not an empty list, when
 * data was never set.
 */
package com.sp.sdk.entity;

import java.util.List;

public class PushOrderBean {
    private int status;
    private String msg;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String order_id;
        private boolean send;
        private boolean first_pay;
        private String amount;

        public String getOrderId() {
            return order_id;
        }

        public boolean isSend() {
            return send;
        }

        public boolean isFirstPay() {
            return first_pay;
        }

        public String getAmount() {
            return amount;
        }
    }
}
