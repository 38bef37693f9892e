package com.LansaLix.plugins.MLGuestureLock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evtano.ydkj.R;

/**
 * Changes the pattern: the current one first (a wrong one is refused and asked again), then the
 * new one twice, which replaces "pwd"; then the page finishes.
 */
public class ResetPwdActivity extends Activity {

	private Context context;
	private SharedPreferences sp;
	private TextView prompt;
	/** True once the current pattern was drawn. */
	private boolean checked = false;
	/** The new pattern drawn once, waiting for the second drawing. */
	private String newPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guesture_lock);

		context = this;
		sp = context.getSharedPreferences("GuestureLockSP", Context.MODE_PRIVATE);
		prompt = (TextView) findViewById(R.id.textview2);
		prompt.setText("请输入原密码");

		GuestureLockView lockView = new GuestureLockView(context, new Drawl.GestureCallBack() {

			@Override
			public void checkedSuccess(String psw) {
				if (!checked) {
					if (psw.equals(sp.getString("pwd", null))) {
						checked = true;
						prompt.setText("请输入新密码");
					} else {
						ToastUtils.showToast(context, "密码错误");
					}
				} else if (newPwd == null) {
					newPwd = psw;
					prompt.setText("请再次输入新密码");
				} else if (psw.equals(newPwd)) {
					sp.edit().putString("pwd", psw).commit();
					ToastUtils.showToast(context, "密码修改成功");
					finish();
				} else {
					newPwd = null;
					ToastUtils.showToast(context, "两次输入密码不一致,请重新设置");
					prompt.setText("请输入新密码");
				}
			}

			@Override
			public void checkedFail() {
				ToastUtils.showToast(context, "请连接至少4个点");
			}
		});
		lockView.setParentView((FrameLayout) findViewById(R.id.framelayout));
	}
}
