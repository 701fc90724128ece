/*
 * Callback that is handed one PayOrder holding status, amount and order identifiers.
 */
package com.sp.sdk.core.callback;

import com.sp.sdk.entity.PayOrder;

public interface PayCallback {
    void onResult(PayOrder order);
}
