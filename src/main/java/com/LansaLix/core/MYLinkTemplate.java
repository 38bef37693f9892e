/*
 * Runs one navigation page that MYLinkNavCtrl opens with a "seq" extra. In onCreate it compares
 * that seq with the value stored in BaseActivityCore. A missing seq (-1), or one equal to the
 * stored value, sets the stored value to -100, opens LoadActivity and closes the page. Any other
 * seq becomes the stored value; the page then builds its views, joins the navigation stack and
 * reports code 1 to Lua. Later lifecycle steps and the back key report the same seq to Lua through
 * callbackStatic.
 */
package com.LansaLix.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.AbsoluteLayout;

import com.LansaLix.LoadActivity;
import com.LansaLix.base.BaseActivityCore;
import com.LansaLix.plugins.MLView.MLViewGroup.MYViewGroup;
import com.LansaLix.utils.ResourceUtil;

public class MYLinkTemplate extends MLinkBaseActivity {
	/**
	 * Read from the intent in onCreate and sent to Lua in every callback, so Lua can tell which
	 * page an event belongs to.
	 */
	public int seq;// 标识符
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int id = ResourceUtil.getId(this, "base_defalutContentRootLayout");
		AbsoluteLayout al = (AbsoluteLayout)findViewById(id);
		// 取值
		seq = getIntent().getIntExtra("seq", -1);
		int localSeq = BaseActivityCore.getSEQ();
		// Example: a page pushed with seq 5 while the stored value is 4 is built; if the stored
		// value is already 5, the page sends the user to LoadActivity instead.
		if(seq!=localSeq){
			if (seq == -1) {
				BaseActivityCore.setSEQ(-100);
				Intent i = new Intent(this,LoadActivity.class);
				startActivity(i);
				finish();
			} else {
				// The stored value is set before the views are built and the page is added, so
				// later pushes are compared against this seq.
				BaseActivityCore.setSEQ(seq);
				// seq 值 合法，则创建view
				Object[] args = onCreateViews(al);
				// 加入堆栈管理
				BaseActivityCore.getInstance().add(this);
				callbackStatic("NavCtrl", MYLinkNavCtrl.resultCode_onCreate,args);
			}

		}
		else {
			BaseActivityCore.setSEQ(-100);
			Intent i = new Intent(this,LoadActivity.class);
			startActivity(i);
			finish();

		}

	}

	/**
	 * Builds the page's views into al and gives what Lua gets with NavCtrl 1: seq, this page and
	 * the views Lua builds into. Split-view and slider-menu pages override it.
	 */
	protected Object[] onCreateViews(AbsoluteLayout al) {
		// The root view covers the whole screen and is placed at (0, 0) in the AbsoluteLayout.
		rootView = new MYViewGroup(screenWidth, screenHeight,this);
		al.addView(rootView, new AbsoluteLayout.LayoutParams(screenWidth, screenHeight,0, 0));
		return new Object[] {seq, this, rootView };
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Lua numbers arrive here as Double; a result of 0 pops this page, while any other
			// number or a non-number keeps it open.
			Object status = callbackStatic("NavCtrl", MYLinkNavCtrl.resultCode_onPressKeyBack, new Object[]{seq });
			if(status instanceof Double){
				int type = ((Double)status).intValue();
				if(type == 0){
					BaseActivityCore.getInstance().pop(1);
				}
			}
			
		}else{
			// Only the first press of Back is handled here; other keys go to the activity's normal
			// handling.
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;

	}

	@Override
	protected void onStart() {
		
		super.onStart();
	}
	@Override
	protected void onResume() {
		
		super.onResume();
		// The first resume after creation is not reported, because onCreate already sent code 1;
		// clearing the flag makes every later resume send code 2.
		if(!isoncreate){
			callbackStatic("NavCtrl", MYLinkNavCtrl.resultCode_onResume, new Object[]{ seq });
		}
		isoncreate  = false;
		
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		
		callbackStatic("NavCtrl", MYLinkNavCtrl.resultCode_onPause, new Object[]{seq });
	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
		
	}
	

	@Override
	protected void onDestroy() {// 回程时候会走的
		super.onDestroy();
        callbackStatic("NavCtrl", MYLinkNavCtrl.resultCode_onDestroy, new Object[]{seq });

		// Clearing rootView drops this page's reference to its views once the page is destroyed.
		rootView = null; // 这个是释放root 实例 避免内存泄露 方便下一次创建root记得和new一个MYrootView

	}

}
