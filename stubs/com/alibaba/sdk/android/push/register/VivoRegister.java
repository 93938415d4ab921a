/* Stand-in for the Aliyun push SDK's VivoRegister: registers the vivo channel with the push service. */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

public class VivoRegister {
    public static void register(Context context) {
        PushServiceFactory.getCloudPushService().addThirdChannel("vivo", context);
    }
}
