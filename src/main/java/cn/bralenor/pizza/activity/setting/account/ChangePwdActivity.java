/*
 * Lets a signed-in user change their password. It reads three fields, checks them in a fixed order
 * and shows a toast for the first check that fails. When every check passes, it sends the old and
 * new password with the stored user id as one asynchronous request. A reply with code 0 clears the
 * local login, opens LoginActivity and closes this screen. Any other code shows the server's
 * returnInfo text, and a failed request shows a generic failure toast.
 */
package cn.bralenor.pizza.activity.setting.account;

import android.app.Activity;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeEngine;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.app.config.AppConfig;
import cn.bralenor.pizza.invokeitems.account.ChangePwdInvokeItem;
import cn.bralenor.pizza.utils.InputChecker;

public class ChangePwdActivity extends Activity implements View.OnClickListener {

	private EditText oldPwdEdit;
	private EditText pwdEdit;
	private EditText confirmPwdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);

		initNavigationBar();

		// The generic ids map to old password (editText0), new password (editText1) and
		// confirmation (editText2). Swapping them in the layout would silently swap their meaning
		// here.
		oldPwdEdit = (EditText) findViewById(R.id.editText0);
		pwdEdit = (EditText) findViewById(R.id.editText1);
		confirmPwdEdit = (EditText) findViewById(R.id.editText2);

		findViewById(R.id.submitBtn).setOnClickListener(this);
	}

	private void initNavigationBar() {
		((TextView) findViewById(R.id.activity_title))
				.setText(R.string.change_pwd);
		ImageView imageLeftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		imageLeftBtn.setImageResource(R.drawable.action_back);
		imageLeftBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageLeftBtn:
			onBackPressed();
			break;
		case R.id.submitBtn:
			changePwd();
			break;
		default:
			break;
		}
	}

	/**
	 * Only the first failing check is reported. For example, an empty old password with mismatched
	 * new passwords shows only the old-empty toast. The confirmation is compared only after the
	 * new password passes InputChecker.checkPwd.
	 */
	private void changePwd() {
		String oldPwd = oldPwdEdit.getText().toString();
		final String pwd = pwdEdit.getText().toString();
		String confirmPwd = confirmPwdEdit.getText().toString();
		if (TextUtils.isEmpty(oldPwd)) {
			DominosApp.showToast(R.string.change_pwd_old_empty);
		} else if (TextUtils.isEmpty(pwd)) {
			DominosApp.showToast(R.string.change_pwd_new_empty);
		} else if (!InputChecker.checkPwd(pwd)) {
			DominosApp.showToast(R.string.register_pwd_illegal);
		} else if (TextUtils.isEmpty(confirmPwd)) {
			DominosApp.showToast(R.string.register_confirm_pwd_empty);
		} else if (!pwd.equals(confirmPwd)) {
			DominosApp.showToast(R.string.register_confirm_pwd_illegal);
		} else {
			// Only the old and new passwords go to the server. The confirmation is used only by
			// the local equality check above.
			ChangePwdInvokeItem item = new ChangePwdInvokeItem(AppConfig.getUserId(this), oldPwd, pwd);
			DominosApp.getDominosEngine().invokeAsync(item,
					HttpInvokeEngine.MODE_NETWORK, true,
					new HttpEngineCallback() {

						@Override
						public void handleSuccess(HttpInvokeItem item,
								boolean isCache) {
							final ChangePwdInvokeItem.Result result = ((ChangePwdInvokeItem) item)
									.getOutPut();
							// Code 0 means the server accepted the change. Any other code is shown
							// to the user as the server's returnInfo text.
							if(result.code == 0){
								// If the screen is already finishing when the reply arrives, the
								// logout, the success toast and the navigation are all skipped.
								if(!isFinishing()){
									AppConfig.logout(DominosApp.getInstance());
									DominosApp.showToast(R.string.change_pwd_success);
									if(!isFinishing()){
										startActivity(new Intent(ChangePwdActivity.this, LoginActivity.class));
										// Finishing here keeps back navigation from LoginActivity
										// from returning to this now-logged-out screen.
										finish();
									}
								}
							} else{
								DominosApp.showToast(result.returnInfo);
							}
						}

						@Override
						public void handleFailure(HttpInvokeItem item,
								boolean isCache) {
							// Every transport-level failure shows the same toast. The entered
							// fields are left untouched so the user can submit again.
							DominosApp.showToast(R.string.invoke_failed);
						}
					});
		}
	}

}
