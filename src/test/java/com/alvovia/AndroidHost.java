package com.alvovia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** Android's part that Robolectric leaves to the tests and the JS console. */
public final class AndroidHost {
    private AndroidHost() {
    }

    /** Binds FileDownloader's download service when the library asks for it, as Android would. */
    public static void bindDownloadService(Application app) {
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
    }

    /** Lets background work run for about ms milliseconds while the main looper's clock follows. */
    public static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (ms > 0) Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Creates, starts and resumes the activity that the intent names. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs each activity that from started for a result and hands its result back, as Android does. */
    public static void answerResults(Activity from) throws ClassNotFoundException {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (started.requestCode < 0 || started.intent.getComponent() == null) continue;
            Activity answer = launch(started.intent);
            shadowOf(from).receiveResult(started.intent, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
        }
    }
}
