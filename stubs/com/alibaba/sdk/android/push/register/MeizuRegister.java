/* Stand-in for the Aliyun push SDK's MeizuRegister: registers the meizu channel with the push service. */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

public class MeizuRegister {
    public static void register(Context context, String appId, String appKey) {
        PushServiceFactory.getCloudPushService().addThirdChannel("meizu", context);
    }
}
