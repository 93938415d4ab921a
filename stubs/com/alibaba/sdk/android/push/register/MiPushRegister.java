/* Stand-in for the Aliyun push SDK's MiPushRegister: registers the xiaomi channel with the push service. */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

public class MiPushRegister {
    public static void register(Context context, String appId, String appKey) {
        PushServiceFactory.getCloudPushService().addThirdChannel("xiaomi", context);
    }
}
