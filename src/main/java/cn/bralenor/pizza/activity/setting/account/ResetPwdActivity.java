/*
 * Lets the user set a new password and then return to the login screen. onCreate reads the mail,
 * userId and token extras into fields, and the submit button runs resetPwd. resetPwd checks the
 * two password fields locally and stops at the first failure with a toast. Only when every check
 * passes does it send userId, the new password and token in one network request. A zero result
 * code reopens LoginActivity with the mail; any other code shows the server's message and keeps
 * the user here.
 */
package cn.bralenor.pizza.activity.setting.account;

import android.app.Activity;
import android.common.Guid;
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
import cn.bralenor.pizza.invokeitems.account.ResetPwdInvokeItem;
import cn.bralenor.pizza.utils.InputChecker;

public class ResetPwdActivity extends Activity implements View.OnClickListener {

	private String mail;
	private Guid userId;
	private String token;
	
	private EditText pwdEdit;
	private EditText confirmPwdEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd);
		
		initNavigationBar();
		
		// These extras are read once and kept in fields so the asynchronous callback in resetPwd
		// can use them later. mail is only forwarded to LoginActivity and is not part of the
		// request.
		mail = getIntent().getStringExtra("mail");
		userId = (Guid) getIntent().getSerializableExtra("userId");
		token = getIntent().getStringExtra("token");
		
		pwdEdit = (EditText) findViewById(R.id.editText1);
		confirmPwdEdit = (EditText) findViewById(R.id.editText2);
		findViewById(R.id.submitBtn).setOnClickListener(this);
	}
	

	private void initNavigationBar() {
		((TextView)findViewById(R.id.activity_title)).setText(R.string.reset_pwd);
		
		ImageView imageLeftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		imageLeftBtn.setImageResource(R.drawable.action_back);
		imageLeftBtn.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		// Both the submit button and the back arrow from initNavigationBar register this activity
		// as their listener, so the view id picks the action. Any other id does nothing.
		switch (v.getId()) {
		case R.id.submitBtn:
			resetPwd();
			break;
		case R.id.imageLeftBtn:
			onBackPressed();
			break;
		}
	}

	private void resetPwd() {
		String pwd = pwdEdit.getText().toString();
		String confirmPwd = confirmPwdEdit.getText().toString();
		// Checks run in this order and only the first failing one is reported. For example, an
		// empty first field shows only the empty message even if the confirm field is also wrong.
		// Only the first field goes through InputChecker.checkPwd; the confirm field must equal it
		// exactly, case-sensitive and untrimmed.
		if (TextUtils.isEmpty(pwd)) {
			DominosApp.showToast(R.string.reset_pwd_empty);
		} else if (!InputChecker.checkPwd(pwd)) {
			DominosApp.showToast(R.string.register_pwd_illegal);
		} else if (TextUtils.isEmpty(confirmPwd)) {
			DominosApp.showToast(R.string.register_confirm_pwd_empty);
		} else if (!pwd.equals(confirmPwd)) {
			DominosApp.showToast(R.string.register_confirm_pwd_illegal);
		} else {
			
			ResetPwdInvokeItem item = new ResetPwdInvokeItem(userId, pwd, token);
			// MODE_NETWORK sends the request to the server. The callback may run after the user
			// has already left this screen.
			DominosApp.getDominosEngine()
					.invokeAsync(item, HttpInvokeEngine.MODE_NETWORK, true, new HttpEngineCallback() {

						@Override
						public void handleSuccess(HttpInvokeItem invokeItem,
								boolean isFromCache) {
							ResetPwdInvokeItem.Result result = ((ResetPwdInvokeItem) invokeItem)
									.getOutPut();
							// Code 0 is treated as success. The isFinishing check avoids starting
							// the login screen from an activity that is already closing.
							if (result.code == 0) {
								if (!isFinishing()) {
									Intent intent = new Intent(ResetPwdActivity.this,
											LoginActivity.class);
									// With CLEAR_TOP and SINGLE_TOP, the existing LoginActivity in the
									// task gets the mail in onNewIntent and the screens above it, this
									// one included, are finished.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									intent.putExtra("mail", mail);
									startActivity(intent);
								}
							} else {
								// A non-zero code leaves the typed fields in place so the user can
								// correct them and submit again.
								DominosApp.showToast(result.returnInfo);
							}
						}

						@Override
						public void handleFailure(HttpInvokeItem invokeItem,
								boolean isFromCache) {
							// A failed call shows only a generic toast, and the screen stays open
							// for a retry.
							DominosApp.showToast(R.string.invoke_failed);
						}
					});
		}
	}
}
