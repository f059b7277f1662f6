/*
 * Edits the nickname and gender of the User passed in the "user" extra and saves the changes to
 * the server. onCreate fills the name field and checks the male or female radio button from that
 * object. The confirm button runs editUserInfo, which writes the form back into the same User
 * object, checks it and sends it. On success the activity returns RESULT_OK and finishes, so the
 * caller can reload the profile.
 */
package cn.bralenor.pizza.activity.setting.account;

import android.app.Activity;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeEngine;
import android.common.http.HttpInvokeItem;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.entity.User;
import cn.bralenor.pizza.invokeitems.account.UserUpdateInvokeItem;

public class UserDetailEditActivity extends Activity implements View.OnClickListener {

	/**
	 * onCreate reads fields of this object right away, so the "user" extra must be present.
	 */
	private User user;
	private EditText nameEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detail_edit);
		
		initNavigationBar();
		
		user = (User) getIntent().getSerializableExtra("user");

		nameEdit = (EditText) findViewById(R.id.nameEdit);
		nameEdit.setText(user.nickName);

		// Gender 1 checks the male radio button; any other value checks the female one.
		int gender = user.gender;
		((RadioButton) findViewById(gender == 1 ? R.id.maleRadio
				: R.id.femaleRadio)).setChecked(true);
	}

	
	private void initNavigationBar() {
		((TextView)findViewById(R.id.activity_title)).setText(R.string.presonal_info);
		
		ImageView imageLeftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		imageLeftBtn.setImageResource(R.drawable.action_back);
		imageLeftBtn.setOnClickListener(this);
		
		TextView textRightBtn = (TextView) findViewById(R.id.textRightBtn);
		textRightBtn.setText(R.string.sure);
		textRightBtn.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageLeftBtn:
			onBackPressed();
			break;
		case R.id.textRightBtn:
			editUserInfo();
			break;
		}
	}

	private void editUserInfo() {
		// The form is copied into user before the name check. After a rejected blank name the
		// object already holds the new values, and the next tap copies the form again.
		user.nickName = nameEdit.getText().toString().trim();
		// Male is written back as 1 and anything else as 2.
		user.gender = ((RadioButton) findViewById(R.id.maleRadio)).isChecked() ? 1 : 2;
		if (TextUtils.isEmpty(user.nickName)) {
			DominosApp.showToast(R.string.register_name_empty);
		} else {
			UserUpdateInvokeItem item = new UserUpdateInvokeItem(user);
			DominosApp
					.getDominosEngine()
					.invokeAsync(item, HttpInvokeEngine.MODE_NETWORK, true, new HttpEngineCallback() {

						@Override
						public void handleSuccess(HttpInvokeItem invokeItem,
								boolean isFromCache) {
							UserUpdateInvokeItem.Result result = ((UserUpdateInvokeItem) invokeItem)
									.getOutPut();
							// setResult comes before finish so UserDetailActivity receives
							// RESULT_OK with request code 1012 and reloads.
							if (result.isSuccessed) {
								if (!isFinishing()) {
									DominosApp.showToast(R.string.presonal_info_edit_success);
									setResult(Activity.RESULT_OK);
									finish();
								}
							}
							DominosApp.showToast(result.returnInfo);
						}

						@Override
						public void handleFailure(HttpInvokeItem invokeItem,
								boolean isFromCache) {
							// A failed call keeps the editor open with the typed values.
							DominosApp.showToast(R.string.invoke_failed);
						}
					});
		}
	}
}
