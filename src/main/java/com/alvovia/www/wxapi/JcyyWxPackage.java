/*
 * Supplies React Native with two more native modules, one for app calls and one for payment calls,
 * each built around the application context passed in.
 */
package com.alvovia.www.wxapi;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

/**
 * 注册微信模块：JcyyWxpApp、JcyyWxpPay
 */
public class JcyyWxPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new JcyyWxAppModule(reactContext), new JcyyWxPayModule(reactContext));
    }
}
