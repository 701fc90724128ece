/*
 * Interface that declares no methods, so implementing it requires nothing.
 */
package com.sp.sdk.core.callback;

public interface RewardVideoCallback {
}
