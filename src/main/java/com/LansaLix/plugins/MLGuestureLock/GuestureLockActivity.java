/*
 * Screen that either sets up a gesture password or checks a drawn gesture against the saved one,
 * then finishes with a result string: "0" on success, "1" when skipped, "5" after too many wrong
 * attempts. The saved password is the "pwd" string in the "GuestureLockSP" preferences; an empty
 * value puts the screen into setup mode. During setup, the first drawing waits in Variate.PASSWORD
 * until the second drawing confirms it. refresh redraws the screen by running onCreate again.
 */
package com.LansaLix.plugins.MLGuestureLock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtano.ydkj.R;

public class GuestureLockActivity extends Activity {
	
	String pwd;
	Context context;
	private GuestureLockView mGuestureLockView;
	private FrameLayout mFrameLayout;
	private TextView tgstep;
	/**
	 * Defaults to true when the extra is missing, which shows the skip text.
	 */
	private Boolean ishavebut;
	private SharedPreferences sp;
	/**
	 * Is not reset by refresh, because onCreate does not touch it: wrong attempts one to four
	 * raise it from 0 to 4, and the fifth wrong attempt sees 4 and finishes with "5".
	 */
	private int wrongCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guesture_lock);

        context = this;
		sp = context.getSharedPreferences("GuestureLockSP", Context.MODE_PRIVATE);
        pwd = sp.getString("pwd", null);
		ishavebut = getIntent().getBooleanExtra("ishavebut",true);
        initView();
	}

	private void initView() {
		//手势锁布局
		mFrameLayout = (FrameLayout) findViewById(R.id.framelayout);
		if (ishavebut) {
			tgstep = (TextView) findViewById(R.id.textview2);
			tgstep.setText("跳过此步骤");
			tgstep.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("result", "1");
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});
		}


		//设置手势密码，声明回调函数
		mGuestureLockView = new GuestureLockView(context, new Drawl.GestureCallBack() {
			
			@Override
			public void checkedSuccess(String psw) {
				// Setup mode: the first drawing is held, and the second one must match it before
				// anything is saved.
				if (TextUtils.isEmpty(pwd)) {
					if (TextUtils.isEmpty(Variate.PASSWORD)) {
						Variate.PASSWORD = psw;
						ToastUtils.showToast(context,"请再次输入密码");
						refresh();
					} else if(psw.equals(Variate.PASSWORD)) {
						sp.edit().putString("pwd", psw).commit();
						ToastUtils.showToast(context,"密码设置成功");
						Intent intent = new Intent();
						intent.putExtra("result", "0");
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else {
						// On a mismatch the held first drawing is cleared, so setup starts over
						// from the first entry.
						Variate.PASSWORD = null;
						ToastUtils.showToast(context,"两次输入密码不一致,请重新设置");
						refresh();
					}
				} else {
					if (pwd.equals(psw)) {
						Intent intent = new Intent();
						intent.putExtra("result", "0");
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else {
						if (4 == wrongCount) {
							Intent intent = new Intent();
							intent.putExtra("result", "5");
							setResult(Activity.RESULT_OK, intent);
							finish();
						} else {
							Toast.makeText(context, "密码错误", Toast.LENGTH_SHORT).show();
							wrongCount = wrongCount + 1;
							refresh();
						}
					}
				}

			}
			
			@Override
			public void checkedFail() {
				ToastUtils.showToast(context,"请连接至少4个点");
			}
		});
		
		mGuestureLockView.setParentView(mFrameLayout);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// all keys, including back, are swallowed
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//生成密码不需要做本地保存 只是为了设置手势密码时输入两遍密码
		Variate.PASSWORD = null;
	}

	/**
	 * Reloads the layout, re-reads pwd and builds a new gesture view, which clears the drawn
	 * pattern.
	 */
	public void refresh(){
		onCreate(null);
	}

}
