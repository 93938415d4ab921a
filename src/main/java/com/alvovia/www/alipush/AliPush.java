/*
 * Wraps the cloud push service in a lazily created singleton. registerPush sets the SDK log level
 * and registers the stored context, then returns the same instance so calls can be chained.
 * initThirdChannel registers the vendor-specific push channels against the application object from
 * MainApplication.getApp().
 */
package com.alvovia.www.alipush;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MeizuRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.alvovia.MainApplication;

public class AliPush {

    private static final String TAG = "AliPush";
    private static AliPush mAliPush;
    private final Context mContext;
    private AliPush(Context context){
        mContext = context;
    }

    /**
     * Only the context from the first call is kept; contexts passed to later calls are ignored.
     */
    public static AliPush getInstance(Context appContext){
        if(mAliPush == null){
            mAliPush = new AliPush(appContext);
        }
        return  mAliPush;
    }

    public AliPush registerPush(final CommonCallback callback){
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.setLogLevel(2);
        // The callback is completed by the SDK with the registration outcome; this method returns
        // before that happens.
        pushService.register(mContext, callback);
        return  this;
    }


    /**
     * This uses MainApplication.getApp() rather than mContext, so it does not depend on which
     * context created the singleton.
     */
    public void initThirdChannel(){
        //注册小米推送
        MiPushRegister.register(MainApplication.getApp(), "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        //注册华为推送
        HuaWeiRegister.register(MainApplication.getApp());
        //注册 vivo 推送
        VivoRegister.register(MainApplication.getApp());
        //注册 oppo 推送
        OppoRegister.register(MainApplication.getApp(), "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");
        //注册魅族推送
        MeizuRegister.register(MainApplication.getApp(), "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
    }

}
