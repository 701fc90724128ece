/*
 * Holds a voucher status and an availability flag; nothing here sets them.
 */
package com.sp.sdk.entity;

public class Voucher {
    private int status;
    private boolean is_had_available_voucher;

    public int getStatus() {
        return status;
    }

    public boolean isHadAvailableVoucher() {
        return is_had_available_voucher;
    }
}
