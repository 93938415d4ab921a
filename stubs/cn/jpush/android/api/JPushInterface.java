/* Stand-in for JPush's JPushInterface: the launcher badge and this app's notification settings. */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class JPushInterface {
    /** The extras JSON of the notification that opened an activity. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    /** Asks the launcher to show the number on this app's icon. */
    public static void setBadgeNumber(Context context, int num) {
        context.sendBroadcast(new Intent("android.intent.action.BADGE_COUNT_UPDATE")
                .putExtra("badge_count", num)
                .putExtra("badge_count_package_name", context.getPackageName()));
    }

    public static void goToAppNotificationSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
