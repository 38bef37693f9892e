/*
 * Entry points for the gesture lock. One starts the lock screen for a result and passes its result
 * string back through callbackStatic. Another checks whether a password is saved, and a third
 * opens the reset screen only when one is. It shares the "GuestureLockSP" "pwd" preference with
 * the lock screen.
 */
package com.LansaLix.plugins.MLGuestureLock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.LansaLix.core.MLinkBaseActivity;

public class MYGuestureLock {

    final static int requestCode_guestureLock = 1;

    /**
     * The listener is registered before the activity starts; only RESULT_OK is forwarded, so a
     * cancelled screen produces no callback.
     */
    public static void appOpenGuestureLock(final MLinkBaseActivity ctx,Boolean ishavebut) {
        Intent intent = new Intent(ctx, GuestureLockActivity.class);
        intent.putExtra("ishavebut",ishavebut);
        ctx.setOnActivityResultListener(new MLinkBaseActivity.OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    String result = data.getStringExtra("result");

                    ctx.callbackStatic("MLGuestureLock", requestCode_guestureLock,new Object[] {result});

                }

            }
        });

        ctx.startActivityForResult(intent, requestCode_guestureLock);
    }

    public static boolean appIsSetedPs(MLinkBaseActivity ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("GuestureLockSP", Context.MODE_PRIVATE);
        String pwd = sp.getString("pwd", null);
        // True only for a non-empty saved string; a missing key reads as null.
        return pwd != null && !TextUtils.isEmpty(pwd);

    }


    public static void appResetGuestureLock(MLinkBaseActivity ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("GuestureLockSP", Context.MODE_PRIVATE);
        String pwd = sp.getString("pwd", null);
        // Without a saved password a toast asks for one to be set first, and the reset screen is
        // not opened.
        if (pwd == null || TextUtils.isEmpty(pwd)) {
            ToastUtils.showToast(ctx,"请先设置密码");
        } else {
        Intent intent = new Intent(ctx,ResetPwdActivity.class);
        ctx.startActivity(intent);
        }

    }


}
