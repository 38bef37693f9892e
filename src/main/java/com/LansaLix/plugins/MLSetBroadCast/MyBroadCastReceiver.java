/*
 * Receives broadcasts carrying a title, a directory string and two string lists, and forwards them
 * to MYSetBroadCast.onReceiveMsg. Only two actions are forwarded, and the registration action
 * additionally requires a title.
 */
package com.LansaLix.plugins.MLSetBroadCast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class MyBroadCastReceiver extends BroadcastReceiver {
    public static final String MSG = "BroadCastview";
    /**
     * Equals the action MYSetBroadCast.sendBroadCast emits.
     */
    public static final String REG_MSG = "com.msp.GetDirFileData";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        String title = intent.getStringExtra("title");
        // Null when the extra is absent; passed on as is.
        List<String> doc_list = intent.getStringArrayListExtra("doc_list");
        List<String> catologId_list = intent
                .getStringArrayListExtra("catologId_list");
        String dirlist = intent.getStringExtra("dir_list");


        System.out.println(action);
        Log.i("aaa", "myReceiver========title===========" + title);
        Log.i("aaa", "myReceiver========dirlist===========" + dirlist);
        Log.i("aaa", "myReceiver========doc_list===========" + doc_list);
        Log.i("aaa", "myReceiver========catologId_list===========" + catologId_list);
        // MSG is forwarded unconditionally. REG_MSG is forwarded only with a non-null title, and
        // every other action is logged and dropped.
        if (intent.getAction().equals(MSG)) {
            MYSetBroadCast.onReceiveMsg(title, doc_list, catologId_list, dirlist);
        }
        else if (intent.getAction().equals(REG_MSG) && title != null) {
            MYSetBroadCast.onReceiveMsg(title, doc_list, catologId_list, dirlist);
        }
    }
}
