/*
 * Collects the details for a new account: mail, phone, name, gender, password with confirmation,
 * and agreement to the terms. It validates them in order and shows a toast for the first failure.
 * It then sends one asynchronous registration request. A reply with code 0 returns the mail to the
 * caller as a RESULT_OK result under the "mail" extra and finishes. LoginActivity uses that result
 * to prefill its user name field.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.invokeitems.account.RegisterInvokeItem;
import cn.bralenor.pizza.utils.InputChecker;

public class RegisterActivity extends Activity implements View.OnClickListener {

	private EditText mailEdit;
	private EditText phoneEdit;
	private EditText nameEdit;
	private RadioGroup radioGroup;

	private EditText pwdEdit;
	private EditText confirmPwdEdit;

	/**
	 * Agreeing is required. This box is checked last, after every text field has passed.
	 */
	private CheckBox agreementCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		initNavigationBar();

		mailEdit = (EditText) findViewById(R.id.mailEdit);
		phoneEdit = (EditText) findViewById(R.id.phoneEdit);
		nameEdit = (EditText) findViewById(R.id.nameEdit);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		pwdEdit = (EditText) findViewById(R.id.pwdEdit);
		confirmPwdEdit = (EditText) findViewById(R.id.confirmPwdEdit);
		agreementCheckBox = (CheckBox) findViewById(R.id.agreementCheckBox);

		findViewById(R.id.agreementBtn).setOnClickListener(this);
		findViewById(R.id.registerTextBtn).setOnClickListener(this);
	}

	private void initNavigationBar() {
		((TextView) findViewById(R.id.activity_title)).setText(R.string.register);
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
		case R.id.registerTextBtn:
			register();
			break;
		case R.id.agreementBtn:
			startActivity(new Intent(this, AgreementActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Mail and name are trimmed, while the phone and both passwords are used exactly as typed. A
	 * phone number with surrounding spaces therefore goes to InputChecker.checkPhone unchanged.
	 */
	private void register() {
		final String mail = mailEdit.getText().toString().trim();
		String phone = phoneEdit.getText().toString();
		String name = nameEdit.getText().toString().trim();
		String pwd = pwdEdit.getText().toString();
		String confirmPwd = confirmPwdEdit.getText().toString();

		// When no radio button is selected, getCheckedRadioButtonId returns -1. That value is only
		// used when the request item is built.
		int radioId = radioGroup.getCheckedRadioButtonId();
		// Checks run in a fixed order, and only the first failing check shows a toast. Example: a
		// valid mail with an empty phone and an empty name reports only the empty phone.
		if (TextUtils.isEmpty(mail)) {
			DominosApp.showToast(R.string.register_email_empty);
		} else if (!InputChecker.checkEmail(mail)) {
			DominosApp.showToast(R.string.register_email_illegal);
		} else if (TextUtils.isEmpty(phone)) {
			DominosApp.showToast(R.string.register_phone_empty);
		} else if (!InputChecker.checkPhone(phone)) {
			DominosApp.showToast(R.string.register_phone_illegal);
		} else if (TextUtils.isEmpty(name)) {
			DominosApp.showToast(R.string.register_name_empty);
		} else if (TextUtils.isEmpty(pwd)) {
			DominosApp.showToast(R.string.register_pwd_empty);
		} else if (!InputChecker.checkPwd(pwd)) {
			DominosApp.showToast(R.string.register_pwd_illegal);
		} else if (TextUtils.isEmpty(confirmPwd)) {
			DominosApp.showToast(R.string.register_confirm_pwd_empty);
		} else if (!pwd.equals(confirmPwd)) {
			DominosApp.showToast(R.string.register_confirm_pwd_illegal);
		} else if(!agreementCheckBox.isChecked()){
			DominosApp.showToast(R.string.unagree_agreement);
		} else {
			// Gender maps maleRadio to 1 and anything else to 2, including -1 when nothing is
			// selected. Nothing is disabled while this request runs, so each tap on register sends
			// another request.
			RegisterInvokeItem item = new RegisterInvokeItem(name, mail, phone,
					radioId == R.id.maleRadio ? 1 : 2, pwd);
			DominosApp.getDominosEngine().invokeAsync(item,
					HttpInvokeEngine.MODE_NETWORK, true,
					new HttpEngineCallback() {

						@Override
						public void handleSuccess(HttpInvokeItem item,
								boolean isCache) {
							final RegisterInvokeItem.Result result = ((RegisterInvokeItem) item)
									.getOutPut();
							if (result.code == 0) {
								// The success toast is shown even if the screen is finishing. The
								// result is set and the screen finished only while it is still
								// active.
								DominosApp.showToast(R.string.register_success);
								if (!isFinishing()) {
									Intent intent = new Intent();
									// The "mail" key must match what
									// LoginActivity.onActivityResult reads.
									intent.putExtra("mail", mail);
									setResult(RESULT_OK, intent);
									finish();
								}
							} else {
								// Registration errors show result.info, unlike the other account
								// screens, which show returnInfo.
								DominosApp.showToast(result.info);
							}
						}

						@Override
						public void handleFailure(HttpInvokeItem item,
								boolean isCache) {
							// Transport failures show a generic toast and leave every field filled
							// in, so the user can retry.
							DominosApp.showToast(R.string.invoke_failed);
						}
					});
		}
	}

}
