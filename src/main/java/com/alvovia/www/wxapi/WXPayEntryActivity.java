/*
 * Receives WeChat's callback intents for payments and mini program launches. If no app id has been
 * registered through JcyyWxPayModule, the intent goes to WeChatModule, the same way
 * WXEntryActivity handles it. Otherwise an IWXAPI built with that id passes the intent to this
 * activity's onReq and onResp, and onResp returns the payment result to the JavaScript promise.
 */
package com.alvovia.www.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.theweflex.react.WeChatModule;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "WXPayEntryActivity";
	
    private IWXAPI api;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// In this branch the activity finishes right away. In the other branch it stays open until
		// onResp calls finish.
		if(JcyyWxPayModule.APP_ID==""){
			WeChatModule.handleIntent(getIntent());
			finish();
		}else{
			api = WXAPIFactory.createWXAPI(this, JcyyWxPayModule.APP_ID);
			// Incoming requests go to onReq, which ignores them, and responses go to onResp.
			api.handleIntent(getIntent(), this);
        }
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onResp, errCode = " + resp.errCode);

		// 微信支付结果
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			try {
				WritableMap params = Arguments.createMap();
				params.putInt("errCode", resp.errCode);
				// JavaScript receives a map that holds only errCode and has to read the payment
				// outcome from that value.
				JcyyWxPayModule.promise.resolve(params);
				finish();
			} catch (IllegalViewOperationException e) {
				JcyyWxPayModule.promise.reject(e);
			}
		}

		// 拉起小程序的返回
		if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
			WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
			// The mini program's returned extMsg is read but not passed on to JavaScript.
			String extraData = launchMiniProgramResp.extMsg; //对应小程序组件 <button open-type="launchApp"> 中的 app-parameter 属性
		}
		// This runs for every response type, so the activity always closes once a response has
		// been handled.
		finish();
	}
}
