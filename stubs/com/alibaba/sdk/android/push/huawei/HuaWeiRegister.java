/* Stand-in for the Aliyun push SDK's HuaWeiRegister: registers the huawei channel with the push service. */
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

public class HuaWeiRegister {
    public static void register(Application context) {
        PushServiceFactory.getCloudPushService().addThirdChannel("huawei", context);
    }
}
