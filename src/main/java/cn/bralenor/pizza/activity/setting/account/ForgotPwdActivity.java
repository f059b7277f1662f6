/*
 * First step of password recovery. It checks the entered mail address by trimming it, rejecting it
 * if empty, and then running InputChecker.checkEmail. Only then does it send a forgot-password
 * request. A reply with code 0 opens FindPwdActivity with the mail, userId and token from the
 * reply, and this screen stays open underneath. The next button is disabled during the request and
 * re-enabled after any reply, so the user can retry or come back and try a different address.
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
import cn.bralenor.pizza.invokeitems.account.ForgotPwdInvokeItem;
import cn.bralenor.pizza.utils.InputChecker;

public class ForgotPwdActivity extends Activity implements View.OnClickListener {

	private EditText mailEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_pwd);

		initNavigationBar();

		mailEdit = (EditText) findViewById(R.id.mailEdit);
		findViewById(R.id.nextBtn).setOnClickListener(this);
	}

	private void initNavigationBar() {
		((TextView) findViewById(R.id.activity_title))
				.setText(R.string.forget_pwd);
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
		case R.id.nextBtn:
			forgotPwd(v);
			break;
		default:
			break;
		}
	}

	/**
	 * The mail is final because the success callback reads it to build the next screen's intent.
	 */
	private void forgotPwd(final View nextBtn) {
		final String mail = mailEdit.getText().toString().trim();
		if (TextUtils.isEmpty(mail)) {
			DominosApp.showToast(R.string.register_email_empty);
		} else if (!InputChecker.checkEmail(mail)) {
			DominosApp.showToast(R.string.register_email_illegal);
		} else {
			// Disabling the button prevents duplicate recovery requests for a single tap sequence.
			// Every callback path below re-enables it, unless the screen is finishing.
			nextBtn.setEnabled(false);
			
			ForgotPwdInvokeItem item = new ForgotPwdInvokeItem(mail);
			DominosApp.getDominosEngine().invokeAsync(item,
					HttpInvokeEngine.MODE_NETWORK, true,
					new HttpEngineCallback() {

						@Override
						public void handleSuccess(HttpInvokeItem item,
								boolean isCache) {
							final ForgotPwdInvokeItem.Result result = ((ForgotPwdInvokeItem) item)
									.getOutPut();
							// On code 0 the token from this reply is what FindPwdActivity later
							// sends with the verification code.
							if (result.code == 0) {
								if (!isFinishing()) {
									Intent intent = new Intent(
											ForgotPwdActivity.this,
											FindPwdActivity.class);
									intent.putExtra("mail", mail);
									intent.putExtra("userId", result.userId);
									intent.putExtra("token", result.token);
									startActivity(intent);
								}
							} else {
								// Non-zero codes show the server's own message, not a fixed
								// string.
								DominosApp.showToast(result.returnInfo);
							}
							if (!isFinishing()) {
								nextBtn.setEnabled(true);
							}
						}

						@Override
						public void handleFailure(HttpInvokeItem item,
								boolean isCache) {
							// Both the failure toast and the re-enable are skipped when the screen
							// is finishing.
							if (!isFinishing()) {
								DominosApp.showToast(R.string.invoke_failed);
								nextBtn.setEnabled(true);
							}
						}
					});
		}
	}

}
