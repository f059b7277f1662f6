/*
 * Shows the signed-in user's profile and opens an editor for it. onCreate loads the profile using
 * the user id from AppConfig, stores it in the user field, and fills four text views. The edit
 * button passes that stored User to UserDetailEditActivity with request code 1012. A RESULT_OK for
 * that request code reloads the profile, so the screen shows the saved edit.
 */
package cn.bralenor.pizza.activity.setting.account;

import android.app.Activity;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeEngine;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.app.config.AppConfig;
import cn.bralenor.pizza.entity.User;
import cn.bralenor.pizza.invokeitems.account.UserInfoInvokeItem;

public class UserDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Stays null until a load succeeds. onClick checks it so the editor is never opened without
	 * data.
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detail);

		initNavigationBar();
		queryUserInfo();
	}

	private void initNavigationBar() {
		((TextView)findViewById(R.id.activity_title)).setText(R.string.presonal_info);

		ImageView imageLeftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		imageLeftBtn.setImageResource(R.drawable.action_back);
		imageLeftBtn.setOnClickListener(this);

		ImageView imageRightBtn = (ImageView) findViewById(R.id.imageRightBtn);
		imageRightBtn.setImageResource(R.drawable.action_edit);
		imageRightBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageLeftBtn:
			onBackPressed();
			break;
		case R.id.imageRightBtn:
			// Tapping edit before any profile has loaded does nothing.
			if (user != null) {
				Intent intentE = new Intent(this, UserDetailEditActivity.class);
				intentE.putExtra("user", user);
				startActivityForResult(intentE, 1012);
			}
			break;
		}
	}

	private void queryUserInfo() {
		UserInfoInvokeItem item = new UserInfoInvokeItem(
				AppConfig.getUserId(UserDetailActivity.this));

		// With MODE_CACHE_THEN_NETWORK the handlers receive an isFromCache flag. handleFailure
		// uses this flag so only a failure that did not come from the cache shows the error toast.
		DominosApp.getDominosEngine().invokeAsync(item, HttpInvokeEngine.MODE_CACHE_THEN_NETWORK, true,
				new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem invokeItem,
							boolean isFromCache) {
						// The result is stored even when the activity is finishing, but the views
						// are only filled while it is still alive.
						user = ((UserInfoInvokeItem) invokeItem).getOutPut();
						if (!isFinishing()) {
							printUserInfo(user);
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem invokeItem,
							boolean isFromCache) {
						if (!isFromCache && !isFinishing()) {
							DominosApp.showToast(R.string.invoke_failed);
						}
					}
				});
	}

	private void printUserInfo(User user) {

		// Every time the profile is shown, its nickname is also saved through AppConfig.keepName.
		// A gender value of 1 shows male, and any other value shows female.
		AppConfig.keepName(this, user.nickName);
		((TextView) findViewById(R.id.nameText)).setText(user.nickName);
		((TextView) findViewById(R.id.phoneText)).setText(user.phone);
		((TextView) findViewById(R.id.mailText)).setText(user.email);
		((TextView) findViewById(R.id.sexText))
				.setText(user.gender == 1 ? R.string.male : R.string.female);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only an OK result from the editor's request triggers a reload. Backing out of the editor
		// returns without RESULT_OK and keeps the current view.
		if (1012 == requestCode && resultCode == Activity.RESULT_OK) {
			queryUserInfo();
		}
	}
}
