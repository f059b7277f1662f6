/*
 * Signs a user in with a user name and password, and links to registration and password recovery.
 * Registration is started for a result with request code 1000. A login reply with code 0 stores
 * the user through AppConfig.keepCurrentUser, refreshes notifications and closes the screen.
 * Otherwise the loading view is hidden and a fixed failure toast is shown. A mail address can
 * arrive in two ways, from a registration result or from a re-delivered intent. Both prefill the
 * user name, clear the password and focus it.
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
import cn.bralenor.pizza.invokeitems.account.LoginInvokeItem;

public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText userNameEdit;
	private EditText pwdEdit;
	/**
	 * The loading view is shown while a login request runs. It is hidden only on the failure
	 * paths, because success closes the screen.
	 */
	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		initNavigationBar();

		userNameEdit = (EditText) findViewById(R.id.editText1);
		pwdEdit = (EditText) findViewById(R.id.editText2);
		loading = findViewById(R.id.loading);
		findViewById(R.id.forgotPwdBtn).setOnClickListener(this);
		findViewById(R.id.loginBtn).setOnClickListener(this);
	}

	/**
	 * Runs when an intent is delivered to this existing instance instead of creating a new one. An
	 * intent without a non-empty mail extra leaves the fields as they are.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		String mail = intent.getStringExtra("mail");
		if (!TextUtils.isEmpty(mail)) {
			userNameEdit.setText(mail);
			pwdEdit.setText("");
			pwdEdit.requestFocus();
		}
	}

	private void initNavigationBar() {
		((TextView) findViewById(R.id.activity_title))
				.setText(R.string.login);
		ImageView imageLeftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		imageLeftBtn.setImageResource(R.drawable.action_back);
		imageLeftBtn.setOnClickListener(this);

		TextView textRightBtn = (TextView) findViewById(R.id.textRightBtn);
		textRightBtn.setText(R.string.register);
		textRightBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageLeftBtn:
			onBackPressed();
			break;
		case R.id.textRightBtn:
			// Request code 1000 must match the check in onActivityResult, or the registered mail
			// is never copied into the form.
			startActivityForResult(new Intent(this,
					RegisterActivity.class), 1000);
			break;
		case R.id.forgotPwdBtn:
			startActivity(new Intent(this,
					ForgotPwdActivity.class));
			break;
		case R.id.loginBtn:
			login();
			break;
		default:
			break;
		}
	}

	/**
	 * The user name is trimmed but the password is not, so leading or trailing spaces in a
	 * password are sent as typed.
	 */
	private void login() {
		String userName = userNameEdit.getText().toString().trim();
		String pwd = pwdEdit.getText().toString();
		if (TextUtils.isEmpty(userName)) {
			DominosApp.showToast(R.string.login_username_empty);
		} else if (TextUtils.isEmpty(pwd)) {
			DominosApp.showToast(R.string.login_pwd_empty);
		} else {
			loading.setVisibility(View.VISIBLE);
			LoginInvokeItem item = new LoginInvokeItem(userName, pwd);
			DominosApp.getDominosEngine().invokeAsync(item,
					HttpInvokeEngine.MODE_NETWORK, true,
					new HttpEngineCallback() {

						@Override
						public void handleSuccess(HttpInvokeItem item,
								boolean isCache) {
							final LoginInvokeItem.Result result = ((LoginInvokeItem) item)
									.getOutPut();
							if (result.code == 0) {
								// The user is stored before the notification refresh, so that
								// refresh runs after the login is saved.
								AppConfig.keepCurrentUser(DominosApp.getInstance(), result);
								DominosApp.refreshNotification();
								DominosApp.showToast(R.string.login_success);
								if(!isFinishing()){
									finish();
								}								
							} else {
								if (!isFinishing()) {
									loading.setVisibility(View.GONE);
								}
								// Every non-zero code gets the same login-failed toast. The
								// server's message is not shown on this screen.
								DominosApp.showToast(R.string.login_failed);
							}
						}

						@Override
						public void handleFailure(HttpInvokeItem item,
								boolean isCache) {
							if (!isFinishing()) {
								loading.setVisibility(View.GONE);
							}
							DominosApp.showToast(R.string.invoke_failed);
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Leaving RegisterActivity without setting a result returns RESULT_CANCELED, so the form
		// is left untouched.
		if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
			String mail = data.getStringExtra("mail");
			userNameEdit.setText(mail);
			pwdEdit.setText("");
			pwdEdit.requestFocus();
		}
	}

}
