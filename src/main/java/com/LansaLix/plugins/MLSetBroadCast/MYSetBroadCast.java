/*
 * Sends a broadcast with the com.msp.GetDirFileData action and relays the matching replies back to
 * the activity. Received lists are serialized to JSON text with Jackson and passed to
 * callbackStatic under "MLSetBroadCastForList". The activity is held in a static field, so
 * onReceiveMsg needs an instance to have been constructed first.
 */
package com.LansaLix.plugins.MLSetBroadCast;

import android.content.Intent;
import android.util.Log;

import com.LansaLix.core.MLPlugin;
import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.utils.MLLog;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class MYSetBroadCast implements MLPlugin {

    /**
     * Static and overwritten by every constructor, so callbacks always go to the most recently
     * supplied activity.
     */
    private static MLinkBaseActivity mctx;

    public MYSetBroadCast(MLinkBaseActivity ctx) {
        mctx = ctx;
    }

    public void sendBroadCast() {
        try {
            // Same action string as MyBroadCastReceiver.REG_MSG.
            Intent intent = new Intent("com.msp.GetDirFileData");
            mctx.sendBroadcast(intent);
        } catch (Exception e) {
            MLLog.e("sendBroadCast" + e.toString());
        }
    }

    /**
     * If serialization throws, the affected text stays null and the callback still fires with it.
     */
    public static void onReceiveMsg(String title, List<String> doc_list,
                                    List<String> catologId_list, String dirlist) {
        String catologId_text = null;
        String doc_text = null;
        ObjectMapper mapper = new ObjectMapper();// 转换器。
        ObjectMapper mapper2 = new ObjectMapper();// 转换器。
        try {
            doc_text = mapper.writeValueAsString(doc_list);
            catologId_text = mapper2.writeValueAsString(catologId_list);
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i("MyBroadCastReceiver", "11myReceiver=" + doc_text);
        Log.i("MyBroadCastReceiver", "12myReceiver=" + catologId_text);
        Log.i("MyBroadCastReceiver", "13myReceiver=" + dirlist);
        // Passes title, the two JSON strings and dirlist in that order.
        mctx.callbackStatic("MLSetBroadCastForList", 0, new Object[]{title, doc_text,
                catologId_text, dirlist});
    }

    @Override
    public int hashcode() {
        // Delegates to Object.hashCode for the plugin interface's lowercase method.
        return this.hashCode();
    }

    @Override
    public void onPluginCreate() {

    }

    @Override
    public void onPluginStart() {

    }

    @Override
    public void onPluginResume() {

    }

    @Override
    public void onPluginPause() {

    }

    @Override
    public void onPluginDestroy() {

    }
}
