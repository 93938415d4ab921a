/* Stand-in for ChinaUMS's UnifyPayPlugin (billing, not rebuilt): takes the pay request and pays nothing. */
package com.chinaums.pppay.unify;

import android.content.Context;
import android.util.Log;

public class UnifyPayPlugin {
    private final Context context;

    private UnifyPayPlugin(Context context) {
        this.context = context;
    }

    public static UnifyPayPlugin getInstance(Context context) {
        return new UnifyPayPlugin(context);
    }

    public void sendPayRequest(UnifyPayRequest request) {
        Log.i("UnifyPayPlugin", "unpaid request from " + context + ": payChannel=" + request.payChannel
                + " payData=" + request.payData);
    }
}
