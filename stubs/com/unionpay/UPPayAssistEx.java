/*
 * Stand-in for UnionPay's UPPayAssistEx (billing, not rebuilt): startPay opens the stand-in's pay screen for a result,
 * which answers unpaid; checkWalletInstalled asks the package manager for the UnionPay wallet.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class UPPayAssistEx {
    public static final String WALLET_PACKAGE = "com.unionpay";
    public static final int REQUEST_CODE = 10;

    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        activity.startActivityForResult(new Intent(activity, PayActivity.class).putExtra("tn", tn).putExtra("mode", mode),
                REQUEST_CODE);
        return 0;
    }

    public static boolean checkWalletInstalled(Context context, String a, String b) {
        try {
            context.getPackageManager().getPackageInfo(WALLET_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
