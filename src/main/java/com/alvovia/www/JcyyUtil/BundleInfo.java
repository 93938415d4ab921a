/*
 * Gives JS the SHA-256 of the bundle file stored in the app's internal files directory, and stores
 * a first-run flag in the 'jcyy' SharedPreferences file. The static helpers read and write
 * booleans in that same file, so native code can read back the flag that syncIsFirstStatus stores.
 */
package com.alvovia.www.JcyyUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * BundleInfo
 */

public class BundleInfo extends ReactContextBaseJavaModule {
    private static final String TAG = "BundleInfo";
    private ReactApplicationContext context;

    public BundleInfo(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    @Override
    public String getName() {
        return "BundleInfo";
    }

    @ReactMethod
    public void getHash(Promise promise) {
        // A missing bundle file makes opening it throw FileNotFoundException, so the promise is
        // rejected. A read or digest failure inside sha256Code instead resolves with an empty
        // string.
        try {
            String filesPath = context.getFilesDir().getAbsolutePath();
            String fileName = filesPath + "/index.android.bundle";
            String fileHash = sha256Code(new File(fileName));
            promise.resolve(fileHash);
        } catch (Exception e) {
            promise.reject(e.toString());
        }
    }

    @ReactMethod
    public void syncIsFirstStatus(String status) {
        Log.d("-->" + TAG + ",", "syncStatus:" + status);
        // Only the exact string '1' stores true; anything else, including null, stores false.
        if ("1".equals(status)) {
            saveSpBoolean(context, "isFirst", true);
        } else {
            saveSpBoolean(context, "isFirst", false);
        }
    }


    /**
     * 存储Boolean
     */
    public static void saveSpBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences("jcyy", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        // apply updates memory at once and writes to disk in the background, so no write failure
        // is reported.
        editor.apply();
    }


    /**
     * 取出boolean
     */
    public static boolean getSpBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sp = context.getSharedPreferences("jcyy", Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }


    /**
     * 获取指定文件的SHA-256，返回16进制字符串
     */
    private static String sha256Code(File file) throws FileNotFoundException {
        return sha256Code(new FileInputStream(file));
    }

    //获取sha-256的值
    private static String sha256Code(InputStream is) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[1024];
            int length = -1;
            // Reads in 1 KB blocks and feeds each block to the digest until read returns -1.
            while ((length = is.read(buffer, 0, 1024)) != -1) {
                messageDigest.update(buffer, 0, length);
            }
            is.close();
            byte[] bytes = messageDigest.digest();
            // Signum 1 keeps the number non-negative, and %064x pads it to 64 hex digits; a digest
            // starting with byte 0x00 would otherwise print only 62 digits.
            BigInteger bigInteger = new BigInteger(1, bytes);
            return String.format("%064x", bigInteger);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty string signals failure to callers.
        return "";
    }
}
