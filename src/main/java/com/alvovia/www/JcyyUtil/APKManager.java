/*
 * React Native module, also registered as APKManager, offering three ways to download an APK into
 * the app's external Downloads folder, plus install and cancel. downloadAPK and downloadAPKTimeout
 * copy the HTTP stream on a background thread and only update the shared _type, _status,
 * _totalBytes and _receivedBytes fields. A Timer started by listenTask polls those fields every
 * 1.2 s and emits them as APKManager events until the status becomes error or complete.
 * downloadAPKNew instead hands the transfer to the FileDownloader library, whose listener emits
 * events directly. pathstr, set when a download starts, is the file installApk opens, while
 * FileInstallApk takes an explicit path.
 */
package com.alvovia.www.JcyyUtil;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * APK下载相关
 */
public class APKManager extends ReactContextBaseJavaModule {
    private static final String TAG = "APKManager";
    private ReactApplicationContext mContext;
    /**
     * Checked by the stream-copy loops between reads; cancelDown sets it.
     */
    private Boolean isCancel = false;
    private DownloadManager downloadManager;
    private long downloadId;
    /**
     * Path of the most recent download target; installApk does nothing while it is null.
     */
    private String pathstr;
    private String apkName;
    private WritableMap downStatus = Arguments.createMap();
    /**
     * Snapshot of the current download that sendRNMsg serialises. Download threads or the
     * FileDownloader listener write it, and the timer thread reads it. Status values used are
     * pending, run, error and complete.
     */
    private String _type = "";
    private String _status = "pending";
    private Integer _totalBytes = 0;
    private Integer _receivedBytes = 0;
    /**
     * Kept in fields so that cancelDown, called from JS, can close the streams that the download
     * thread is using.
     */
    private FileOutputStream fileOutputStream;
    private InputStream inputStream;
    private Timer timer;

    public APKManager(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        // FileDownloader is set up once with the application context before downloadFileNew calls
        // getImpl().
        FileDownloader.setup(mContext.getApplicationContext());
    }

    @Override
    public String getName() {
        return "APKManager";
    }

    /**
     * 下载APK
     */
    @ReactMethod
    public void downloadAPK(String urlstr, String name) {
        // Resets the shared state, then starts the polling timer and the download thread. The
        // first event comes after 1 s, so JS may first see pending with zero bytes.
        apkName = name;
        isCancel = false;
        _type = "";
        _status = "pending";
        _totalBytes = 0;
        _receivedBytes = 0;
        Log.d("downloadAPK", urlstr);
        listenTask();
        downloadFile(urlstr);
    }


    /**
     * 下载APKNew
     */

    @ReactMethod
    public void downloadAPKNew(String urlstr,String name) {
        // Unlike the other two entry points, this starts no timer; events come only from the
        // FileDownloader callbacks.
        apkName = name;
        isCancel = false;
        _type = "";
        _status = "pending";
        _totalBytes = 0;
        _receivedBytes = 0;
        Log.d("downloadAPKNew", urlstr);
        downloadFileNew(urlstr);
    }


    /**
     * 带连接超时的下载APK
     */
    @ReactMethod
    public void downloadAPKTimeout(String urlstr,String name) {
        // Same event flow as downloadAPK, but the connection gets a 5 s connect timeout and a
        // non-200 response is reported as error.
        apkName = name;
        isCancel = false;
        _type = "";
        _status = "pending";
        _totalBytes = 0;
        _receivedBytes = 0;
        listenTask();
        new Thread(() -> downloadFileTimeout(urlstr)).start();
    }


    /**
     * 安装apk
     */
    @ReactMethod
    public void installApk() {
        // pathstr stays null until some download has resolved its path, so an earlier call does
        // nothing.
        if (pathstr != null) {
            installAPK();
        }
    }


    /**
     * 停止下载
     */
    @ReactMethod
    public void cancelDown(Promise promise) {
        // Makes the copy loop stop at its next check and stops the polling timer, so no further
        // events are sent; then it resets the counters and closes both streams. The promise
        // resolves 'ok' or rejects with the close exception text. Nothing here touches a task
        // started through FileDownloader.
        isCancel = true;
        if (timer != null) {
            timer.cancel();
        }
        _status = "pending";
        _totalBytes = 0;
        _receivedBytes = 0;
        try {
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            promise.resolve("ok");
        } catch (IOException e) {
            promise.reject(String.valueOf(e));
        }
    }

    /***
     * 安装
     */
    @ReactMethod
    public void FileInstallApk(String installPath,String name) {
        // Installs from a caller-supplied path instead of pathstr, with the same intent set-up as
        // installAPK; the pre-N branch also uses installPath directly.
        setPermission(installPath);
        //通过Intent安装APK文件
        Intent intents = new Intent();
        intents.setAction(Intent.ACTION_VIEW);
        intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //7.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(installPath);
            Uri fileUri = FileProvider.getUriForFile(mContext, "com.alvovia.www.fileprovider", file);
            intents.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intents.setDataAndType(fileUri, "application/vnd.android.package-archive");
        } else {
            intents.setDataAndType(Uri.fromFile(new File(installPath)), "application/vnd.android.package-archive");
        }
        mContext.startActivity(intents);
    }


    /**
     * 使用三方库下载文件NEW
     */
    private void downloadFileNew(String fileUrl) {
        try {
            // A path error is reported once as an error event carrying the message, and nothing is
            // downloaded.
            pathstr = resolveDownloadFile(apkName).getAbsolutePath();
        } catch (IOException e) {
            _type = "downAPK";
            _status = "error";
            sendRNMsg(e.getMessage());
            return;
        }
        // With false, pathstr is taken as the file itself rather than a directory. Progress is
        // reported at most 300 times per task, and speed is recomputed no more often than every
        // 400 ms.
        FileDownloader.getImpl().create(fileUrl).setPath(pathstr, false)
                //任务过程中的回调频率
                .setCallbackProgressTimes(300)
                // 下载速度的最小更新间隔（毫秒）
                .setMinIntervalUpdateSpeed(400).setListener(new FileDownloadSampleListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // The pending, connected, paused and warn overrides only call super, so those
                // states emit no event.
                super.pending(task, soFarBytes, totalBytes);
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                // Each progress callback copies the library's counts into the shared fields and
                // emits right away.
                _type = "downAPK";
                _status = "run";
                _totalBytes = totalBytes;
                _receivedBytes = soFarBytes;
                sendRNMsg();
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                // Error events carry the exception message under 'error'.
                _type = "downAPK";
                _status = "error";
                sendRNMsg(e.getMessage());
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.paused(task, soFarBytes, totalBytes);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                // The completion event reuses the counts from the last progress callback, with
                // status complete.
                _type = "downAPK";
                _status = "complete";
                sendRNMsg();
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                super.warn(task);
            }
        }).start();
    }


    /***
     * 使用http下载并保存到本地
     */
    private void downloadFile(String fileUrl) {
        // Copies the stream on a new thread and only writes the state fields; listenTask's timer
        // does the emitting.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = resolveDownloadFile(apkName);
                    pathstr = file.getAbsolutePath();
                    // 构造URL
                    URL url1 = new URL(fileUrl);
                    // 打开连接
                    HttpURLConnection con = (HttpURLConnection) url1.openConnection();
                    con.connect();
                    // 输入流
                    inputStream = con.getInputStream();

                    // -1 when there is no Content-Length, and the events then report totalBytes as
                    // -1.
                    int total = con.getContentLength();

                    // 1K的数据缓冲
                    byte[] bs = new byte[1024];
                    int len = 0;
                    int received = 0;
                    fileOutputStream = new FileOutputStream(file);
                    // 开始读取
                    while (!isCancel) {
                        len = inputStream.read(bs);
                        if (len < 0) {
                            isCancel = true;
                            break;
                        }
                        received += len;
                        // 写入数据到文件中
                        fileOutputStream.write(bs, 0, len);
                        _type = "downAPK";
                        _status = "run";

                        _totalBytes = total;
                        _receivedBytes = received;
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    // Reached after end of stream and also after a cancel that leaves the loop. In
                    // the cancel case cancelDown has already stopped the timer, so no complete
                    // event is sent.
                    _type = "downAPK";
                    _status = "complete";
                } catch (Exception e) {
                    // Any exception sets error; the next timer tick sends it without a message and
                    // then stops the timer.
                    _type = "downAPK";
                    _status = "error";
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Runs on the thread started by downloadAPKTimeout.
     */
    private void downloadFileTimeout(String fileUrl) {
        try {
            URL url = new URL(fileUrl);
            HttpURLConnection  conn = (HttpURLConnection) url.openConnection();
            // Only connecting is bounded to 5 s; no read timeout is set.
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            // Resolved before getResponseCode connects, so an invalid name throws before any
            // request is made.
            pathstr = resolveDownloadFile(apkName).getAbsolutePath();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                int total = conn.getContentLength();
                 inputStream = conn.getInputStream();
                File file = new File(pathstr);
                fileOutputStream = new FileOutputStream(file);

                byte[] buf = new byte[1024];
                int ch = -1;
                int received = 0;
                // isCancel is tested first, so once it is set no further read is attempted.
                while (!isCancel && (ch = inputStream.read(buf)) != -1) {

                    fileOutputStream.write(buf, 0, ch);
                    received += ch;
                    _type = "downAPK";
                    _status = "run";

                    _totalBytes = total;
                    _receivedBytes = received;
                }
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                // Final counts are written again so that the last timer tick reports them together
                // with complete.
                _type = "downAPK";
                _status = "complete";
                _totalBytes = total;
                _receivedBytes = received;
            } else {
                // Any status other than 200 is an error and the body is not read.
                _type = "downAPK";
                _status = "error";
            }
        } catch (MalformedURLException e) {
            _type = "downAPK";
            _status = "error";
            e.printStackTrace();
        } catch (IOException e) {
            _type = "downAPK";
            _status = "error";
            e.printStackTrace();
        }
    }



    private void updateDownloadStatus() {

    }


    /**
     * Same canonical-path containment check as in the module's other class: names that resolve
     * outside Downloads throw, and a null directory skips the check.
     */
    private File resolveDownloadFile(String fileName) throws IOException {
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(dir, fileName);
        if (dir != null && !file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return file;
    }


    /**
     * Each call creates a new Timer and replaces the field, so cancelDown can only stop the newest
     * one. Ticks run 1 s after start and then every 1.2 s.
     */
    private void listenTask() {
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Sends before checking, so the error or complete state is delivered once before
                // the timer cancels itself.
                sendRNMsg();
                if (_status.equals("error")) {
                    if (timer != null) {
                        timer.cancel();
                    }
                }
                if (_status.equals("complete")) {
                    if (timer != null) {
                        timer.cancel();
                    }
                }

            }
        };
        timer.schedule(timerTask, 1000, 1200);
    }


    /**
     * 发送 下载进度
     */
    private void sendRNMsg(String error) {
        // Sends all four fields as strings under the event name APKManager, adding 'error' only
        // for a non-empty message. If building the map throws, it sends an error event instead,
        // with totalBytes '1' and receivedBytes '0'.
        downStatus = Arguments.createMap();
        try {
            downStatus.putString("type", _type);
            downStatus.putString("status", _status);
            downStatus.putString("totalBytes", String.valueOf(_totalBytes));
            downStatus.putString("receivedBytes", String.valueOf(_receivedBytes));
            if (!TextUtils.isEmpty(error)) {
                downStatus.putString("error", error);
            }
        } catch (Exception e) {
            _status = "error";
            downStatus.putString("type", _type);
            downStatus.putString("status", "error");
            downStatus.putString("totalBytes", "1");
            downStatus.putString("receivedBytes", "0");
        }
        sendEvent(mContext, "APKManager", downStatus);
    }

    private void sendRNMsg() {
        sendRNMsg(null);
    }

    /**
     * 发送 下载进度
     */
    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }


    private void installAPK() {
        // pathstr is non-null here because installApk checks it. The intent set-up matches
        // FileInstallApk, except that the pre-N branch rebuilds the path from the Downloads
        // directory and apkName.
        setPermission(pathstr);
        //通过Intent安装APK文件
        Intent intents = new Intent();
        intents.setAction(Intent.ACTION_VIEW);
        intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //7.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(pathstr);
            Uri fileUri = FileProvider.getUriForFile(mContext, "com.alvovia.www.fileprovider", file);
            intents.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intents.setDataAndType(fileUri, "application/vnd.android.package-archive");
        } else {
            intents.setDataAndType(Uri.fromFile(new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName)), "application/vnd.android.package-archive");
        }
        mContext.startActivity(intents);
    }

    //安装手机权限

    private void setPermission(String filePath) {
        // Shell chmod 644 on the file; an exec failure is only printed.
        String command = "chmod " + "644" + " " + filePath;
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
