/*
 * Second step of password recovery. It receives the mail address and a token from the starting
 * intent and shows a tip with the address put in place of "{0}". It then asks for the mailed
 * verification code. Submitting sends that code with the current token, and code 0 opens
 * ResetPwdActivity carrying the mail, the userId returned by this check, and the token. Resending
 * repeats the forgot-password request for the same mail and overwrites the token, so later submits
 * use the newest token.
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
import cn.bralenor.pizza.invokeitems.account.CheckVerificationInvokeItem;
import cn.bralenor.pizza.invokeitems.account.ForgotPwdInvokeItem;

public class FindPwdActivity extends Activity implements View.OnClickListener {

	private String mail;
	private EditText verificationEdit;
	
	/**
	 * Shared state between the two requests: resendVerification writes it from each successful
	 * reply, and findPwd reads whatever value was stored last.
	 */
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);

		initNavigationBar();

		// Both extras are put by ForgotPwdActivity. The userId extra it also sends is not read on
		// this screen.
		mail = getIntent().getStringExtra("mail");
		token = getIntent().getStringExtra("token");
		// The tip text must contain "{0}" for the address to appear. The mail extra must be
		// present, because String.replace throws NullPointerException when the replacement is
		// null.
		verificationEdit = (EditText) findViewById(R.id.verificationEdit);
		((TextView) findViewById(R.id.tipText)).setText(getString(
				R.string.find_pwd_tip).replace("{0}", mail));

		findViewById(R.id.resendVerificationBtn).setOnClickListener(this);
		findViewById(R.id.submitBtn).setOnClickListener(this);
	}

	private void initNavigationBar() {
		((TextView) findViewById(R.id.activity_title))
				.setText(R.string.find_pwd);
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
			findPwd(v);
			break;
		case R.id.resendVerificationBtn:
			resendVerification();
			break;
		default:
			break;
		}
	}

	/**
	 * The resend button is not disabled, so each tap sends another request, and each successful
	 * reply replaces the stored token in turn.
	 */
	private void resendVerification() {
		ForgotPwdInvokeItem item = new ForgotPwdInvokeItem(mail);
		DominosApp.getDominosEngine().invokeAsync(item,
				HttpInvokeEngine.MODE_NETWORK, true,
				new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem item,
							boolean isCache) {
						final ForgotPwdInvokeItem.Result result = ((ForgotPwdInvokeItem) item)
								.getOutPut();
						if (result.code == 0) {
							// Any later submit sends this new token, and so does the
							// ResetPwdActivity intent.
							token = result.token;
							DominosApp
									.showToast(R.string.find_pwd_resend_success);
						} else {
							DominosApp
									.showToast(R.string.find_pwd_resend_failed);
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem item,
							boolean isCache) {
						DominosApp.showToast(R.string.find_pwd_resend_failed);
					}
				});
	}

	/**
	 * The code is trimmed first, so input made only of spaces counts as empty and sends no
	 * request.
	 */
	private void findPwd(final View submitBtn) {
		String verification = verificationEdit.getText().toString().trim();
		if (TextUtils.isEmpty(verification)) {
			DominosApp.showToast(R.string.find_pwd_verification_empty);
		} else {
			// Disabling the button blocks a second check while the first is in flight. Both
			// callbacks below re-enable it.
			submitBtn.setEnabled(false);

			CheckVerificationInvokeItem item = new CheckVerificationInvokeItem(
					verification, token);
			DominosApp.getDominosEngine().invokeAsync(item,
					HttpInvokeEngine.MODE_NETWORK, true,
					new HttpEngineCallback() {

						@Override
						public void handleSuccess(HttpInvokeItem item,
								boolean isCache) {
							final CheckVerificationInvokeItem.Result result = ((CheckVerificationInvokeItem) item)
									.getOutPut();
							if (result.code == 0) {
								if(!isFinishing()){
									Intent intent = new Intent(FindPwdActivity.this, ResetPwdActivity.class);
									intent.putExtra("mail", mail);
									// The userId comes from this verification reply, not from the
									// earlier forgot-password reply.
									intent.putExtra("userId", result.userId);
									intent.putExtra("token", token);
									startActivity(intent);
								}
							} else {
								DominosApp.showToast(result.returnInfo);
							}
							// The button is re-enabled after success as well, so returning from
							// ResetPwdActivity leaves it usable.
							if (!isFinishing()) {
								submitBtn.setEnabled(true);
							}
						}

						@Override
						public void handleFailure(HttpInvokeItem item,
								boolean isCache) {
							// When the screen is finishing, both the toast and the re-enable are
							// skipped.
							if (!isFinishing()) {
								DominosApp.showToast(R.string.invoke_failed);
								submitBtn.setEnabled(true);
							}
						}
					});
		}
	}

}
