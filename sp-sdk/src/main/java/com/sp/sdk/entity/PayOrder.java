/*
 * Mutable order record filled through setters and passed to PayCallback. The amount is kept as a
 * string rather than a number. result has a setter but no getter and appears only in toString.
 */
package com.sp.sdk.entity;

/**
 * 支付订单 (回调给游戏)
 */
public class PayOrder {
    private int status;
    private String msg;
    private String money;
    private String extendInfo;
    private String account;
    private String accountname;
    private String orderid;
    private String productid;
    private String productname;
    private String productdesc;
    /**
     * Defaults to false; nothing in this class ties it to status.
     */
    private boolean processing;
    private String result;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccountname() {
        return accountname;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getProductdesc() {
        return productdesc;
    }

    public void setProductdesc(String productdesc) {
        this.productdesc = productdesc;
    }

    public boolean isProcessing() {
        return processing;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // Leaves out account, accountname, productdesc and processing. Unset strings print as
        // 'null' inside the quotes, so a fresh order shows status=0, msg='null'.
        return "PayOrder{status=" + status + ", msg='" + msg + "', money='" + money + "', orderid='" + orderid
                + "', productid='" + productid + "', productname='" + productname + "', extendInfo='" + extendInfo
                + "', result='" + result + "'}";
    }
}
