/* Stand-in for the Aliyun push SDK's OppoRegister: registers the oppo channel with the push service. */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
        PushServiceFactory.getCloudPushService().addThirdChannel("oppo", context);
    }
}
