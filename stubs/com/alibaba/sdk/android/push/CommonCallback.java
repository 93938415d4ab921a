/* Stand-in for the Aliyun push SDK's CommonCallback: how the push service answers a call. */
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
