/*
 * Exposes a React Native module named APKManager that downloads an APK into the app's external
 * Downloads folder on a background thread and then opens the system installer for it.
 * downloadAPKKKK stores the file name and streams the HTTP body to disk in 1 KB chunks. It emits
 * an APKMANAGE_STATUS event after each read, carrying byte counts and a percentage, or a single
 * event carrying an error message. installApk uses the path that the download thread left in
 * pathstr, so it depends on a download having started first; it chmods the file and launches an
 * ACTION_VIEW intent.
 */
package com.alvovia.www.APKManager;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class APKManagerModule extends ReactContextBaseJavaModule {
    private static final String TAG = "APKManagerModule";
    private ReactApplicationContext mContext;

    /**
     * Stops the read loop when true; each download resets it, and the loop sets it itself once the
     * stream ends.
     */
    private Boolean mIsCancel = false;
    private DownloadManager downloadManager;
    private long downloadId;
    /**
     * Absolute path of the last resolved download target, read later by installAPK.
     */
    private String pathstr;
    private int mProgress;
    /**
     * File name given to the last download, reused by installAPK's pre-N branch.
     */
    private String name;



    public APKManagerModule (ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }


    @Override
    public String getName() {
        return "APKManager";
    }


    /**
     * Returns at once; results reach JS only as events. A second call while a download runs starts
     * another thread that shares mIsCancel, pathstr and mProgress with the first.
     */
    @ReactMethod
    public void downloadAPKKKK(final String url, String name) {
        this.name = name;
        mIsCancel = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Names that resolve outside the Downloads directory throw here and are
                    // reported by the catch below as an error event.
                    File file = resolveDownloadFile(APKManagerModule.this.name);
                    pathstr = file.getAbsolutePath();
                    // 构造URL
                    URL url1 = new URL(url);
                    // 打开连接
                    HttpURLConnection con = (HttpURLConnection) url1.openConnection();
                    con.connect();
                    // 输入流
                    InputStream is = con.getInputStream();
                    // -1 when the response carries no Content-Length header.
                    int total = con.getContentLength();
                    // 1K的数据缓冲
                    byte[] bs = new byte[1024];
                    // 读取到的数据长度
                    int len;
                    int received = 0;
                    FileOutputStream os = new FileOutputStream(file);
                    // 开始读取
                    while (!mIsCancel) {
                        WritableMap event = Arguments.createMap();
                        len = is.read(bs);
                        // read returns -1 at end of stream, and Math.max keeps that -1 out of the
                        // running count, so the last event still reports the full size.
                        received = received + Math.max(len, 0);
                        // Float division truncated to an int, e.g. 512000 of 1024000 bytes gives
                        // 0.5 * 100 = 50.
                        mProgress = (int) ((float) received / total * 100);
                        Log.i("下载进度", String.valueOf(mProgress));
                        // Note the key names: 'total' holds the bytes received so far and 'finsh'
                        // holds the content length.
                        event.putInt("total", received);
                        event.putInt("finsh", total);
                        event.putInt("progress", mProgress);
                        // The event is sent before the end-of-stream check, so a successful run
                        // ends with one extra event repeating the final count; no separate
                        // completion event is sent.
                        sendEvent(mContext, "APKMANAGE_STATUS", event);
                        if (len < 0) {
                            mIsCancel = true;
                            Log.i("下载进度", "SUCCESS");
                            break;
                        }
                        os.write(bs, 0, len);
                    }
                    // 完毕，关闭所有链接
                    os.close();
                    is.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure (invalid name, network or file I/O) produces one event holding
                    // only the exception message.
                    WritableMap event = Arguments.createMap();
                    event.putString("error", e.getMessage());
                    sendEvent(mContext, "APKMANAGE_STATUS", event);
                }
            }
        }).start();  //线程开始
    }


    @ReactMethod
    public void installApk () {
        installAPK();
    }


    /**
     * Builds the target inside the app-specific external Downloads directory and compares
     * canonical paths, so a name such as ../x cannot escape it. When that directory is null the
     * check is skipped and the File is just the bare relative name.
     */
    private File resolveDownloadFile(String fileName) throws IOException {
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(dir, fileName);
        if (dir != null && !file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return file;
    }


    //发送rn
    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           WritableMap params) {
        // Emits through the JS DeviceEventEmitter; JS listeners subscribe by eventName.
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }


    /**
     * 安装apk
     */
    private void installAPK() {
        Log.i("下载进度", String.valueOf(pathstr));
        // Makes the file readable by other processes (mode 644) through a shell chmod; exec
        // failures are only printed.
        setPermission(pathstr);
        //通过Intent安装APK文件
        Intent intents = new Intent();
        intents.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the activity is started from a non-Activity context.
        intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //7.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(pathstr);
            Uri fileUri = FileProvider.getUriForFile(mContext,"com.alvovia.www.fileprovider", file);
            intents.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intents.setDataAndType(fileUri, "application/vnd.android.package-archive");
        }else {
            // Before API 24 a plain file URI is rebuilt from the Downloads directory and the
            // stored name rather than from pathstr.
            intents.setDataAndType(Uri.fromFile(new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name)), "application/vnd.android.package-archive");
        }
        mContext.startActivity(intents);
    }

    //安装手机权限
    private void setPermission(String filePath) {
        String command = "chmod " + "644" + " " + filePath;
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
