/*
 * Supplies React Native with six native modules, covering app utilities, payment and push. Each
 * module is built around the one application context passed in, and StartTest checks that each
 * appears under its JS name.
 */
package com.alvovia.www.JcyyUtil;

import com.alvovia.www.UmsPay.UmsPayModule;
import com.alvovia.www.alipush.PushModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

/**
 * 注册原生模块：APKManager、BarStatus、BundleInfo、InvokeAppFromUrl、UMS、MPush
 */
public class JcyyPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The explicit type argument makes this a List of NativeModule rather than a list of the
        // narrowest common type.
        return Arrays.<NativeModule>asList(
                new APKManager(reactContext),
                new BarStatus(reactContext),
                new BundleInfo(reactContext),
                new InvokeAppFromUrl(reactContext),
                new UmsPayModule(reactContext),
                new PushModule(reactContext));
    }
}
