/*
 * Keeps a stack of page activities and starts, finishes and animates them on request. Each push
 * method builds an Intent for its page class with a "seq" extra and starts it from the current top
 * activity, or from the application context when the stack is empty. It then disables the old top
 * and sets a slide animation. A page joins the stack only through add, which MYLinkTemplate calls
 * from its own onCreate, so a pushed page is not in the list until it is created. pop and
 * popOfViewCtrl finish pages from the top down, and getRecentContext supplies the top both for
 * starting pages and for looking up animation resources.
 */
package com.LansaLix.core;

import android.content.Context;
import android.content.Intent;

import com.LansaLix.base.BaseApplication;
import com.LansaLix.plugins.MLView.MLSliderMenuView.MLSlidingMenuActivity;
import com.LansaLix.plugins.MLView.MLinkGroup.MLinkGroupActivity;
import com.LansaLix.utils.ResourceUtil;

import java.util.ArrayList;

public class MYLinkNavCtrl {
	/**
	 * These codes are sent with "NavCtrl" to Lua's static callback to say which page event
	 * happened; MYLinkTemplate sends 1, 2, 3, 4 and 5 from its lifecycle methods and back key.
	 */
	public static int resultCode_onCreate = 1;// Lua回调同步
	public static int resultCode_onResume = 2;
	public static int resultCode_onPause = 3;
	public static int resultCode_onDestroy = 4;
	public static int resultCode_onPressKeyBack = 5;
	
	public static int animat_no = 0;
	public static int animat_translation = 1;
	
	/**
	 * Used as a stack: the last element is the visible top page, and the push and pop methods read
	 * and remove only that end.
	 */
	public ArrayList<MLinkBaseActivity> list = new ArrayList<MLinkBaseActivity>();

	
	public void push(int seq,int animat) {
		
		Context at = getRecentContext();
		Intent intent = new Intent(at, MYLinkTemplate.class);
		intent.putExtra("seq", seq);
		// An empty stack means at is the application context, and Android requires
		// FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an activity.
		if(this.isEmpty()){
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		at.startActivity(intent);
		// The new page has not been added yet, so this test gives the same answer as the one
		// above; at can only be cast to MLinkBaseActivity when it came from the list.
		if(!this.isEmpty()){
			((MLinkBaseActivity)at).setEnable(false);// Lua步骤同步
			((MLinkBaseActivity)at).overridePendingTransition(getInFromRightTranslate(), getOutToLeftTranslate());
		}
		
	}
	
	/**
	 * Same steps as push, but it opens MLinkGroupActivity and also passes leftWiewWidth and vcNum
	 * as extras.
	 */
	public void pushSplitView(int seq,int animat,int leftWiewWidth,int vcNum) {
		Context at = getRecentContext();
		Intent intent = new Intent(at, MLinkGroupActivity.class);
		intent.putExtra("seq", seq);
		intent.putExtra("leftWiewWidth", leftWiewWidth);//int  左侧滑屏的宽度
		intent.putExtra("vcNum", vcNum);
		if(this.isEmpty()){
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		at.startActivity(intent);
		if(!this.isEmpty()){
			((MLinkBaseActivity)at).setEnable(false);// Lua步骤同步
			((MLinkBaseActivity)at).overridePendingTransition(getInFromRightTranslate(), getOutToLeftTranslate());
		}
	}
	
	/**
	 * Same steps as push, but it opens MLSlidingMenuActivity with the enable flags and widths of
	 * both menus and autoResetState as extras.
	 */
	public void pushSliderMenu(int seq,int animat,boolean leftMenuEnable,int widthOfLeftMenu,boolean rightMenuEnable,int widthOfRightMenu,boolean autoResetState){
		Context at = getRecentContext();
		Intent intent = new Intent();
        intent.setClass(at, MLSlidingMenuActivity.class);
        intent.putExtra("seq", seq);
        intent.putExtra("leftMenuEnable", leftMenuEnable);
    	intent.putExtra("widthOfLeftMenu", widthOfLeftMenu);
    	intent.putExtra("rightMenuEnable", rightMenuEnable);
    	intent.putExtra("widthOfRightMenu", widthOfRightMenu);
    	intent.putExtra("autoResetState", autoResetState);
		if(this.isEmpty()){
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		at.startActivity(intent);
		if(!this.isEmpty()){
			((MLinkBaseActivity)at).setEnable(false);// Lua步骤同步
			((MLinkBaseActivity)at).overridePendingTransition(getInFromRightTranslate(), getOutToLeftTranslate());
		}
	}
	
	/**
	 * Finishes the top page, removes it from the list and plays the reverse slide; nothing happens
	 * on an empty stack.
	 */
	public void pop(int animat) {
		Context at = getRecentContext();
		if(this.isEmpty()){
			return;
		}
		MLinkBaseActivity top = (MLinkBaseActivity) at;
		// Only a stack of two or more pages has a page below the top to disable; with one page
		// just the top is finished.
		if(list.size()>1){
			list.get(list.size()-2).setEnable(false);// Lua步骤同步
		}
		top.finish();
		// The entry is removed right after finish, so the next getRecentContext call already
		// returns the page below.
		list.remove(list.size()-1);
		top.overridePendingTransition(getInFromLeftTranslate(), getOutToRightTranslate());
	}
	
	
	/**
	 * Each animation id is looked up by resource name through ResourceUtil, using the current top
	 * as the context.
	 */
	private int getOutToLeftTranslate() {
		
		return ResourceUtil.getAnimId(getRecentContext(), "mlink_out_to_left_translate");
	}
	
	private int getInFromLeftTranslate() {
		
		return ResourceUtil.getAnimId(getRecentContext(), "mlink_in_from_left_translate");
	}
	
	private int getInFromRightTranslate() {
		
		return ResourceUtil.getAnimId(getRecentContext(),
				"mlink_in_from_right_translate");
	}
	private int getOutToRightTranslate() {

		return ResourceUtil.getAnimId(getRecentContext(),
				"mlink_out_to_right_translate");
	}
	
	/**
	 * Finishes and removes every page above at, leaving at itself open as the new top; for a stack
	 * A, B, C with at = A, pages C and B are finished.
	 */
	public void popOfViewCtrl(MLinkBaseActivity at, int animat) {
		if(this.isEmpty()){
			return;
		}
		MLinkBaseActivity top = list.get(list.size()-1);
		while (at != top) {
			top.finish();
			list.remove(list.size()-1);
			top = list.get(list.size()-1);
		}
	}
	
	public void add(MLinkBaseActivity at) {
		
		list.add(at);

	}
	
	public void delOfViewCtrl(MLinkBaseActivity at) {
	}

	/**
	 * Falls back to BaseApplication.mContext when no page is on the stack, which is why push
	 * methods add NEW_TASK in that case.
	 */
	private  Context getRecentContext() {
		
		if (isEmpty()) {
			return BaseApplication.mContext;
		}
		return list.get(list.size()-1);
	}
	
	private boolean isEmpty() {
		return list == null || list.size() == 0;
	}

	
}
