/*
 * Settings tab that shows either a logged-out or a logged-in layout depending on the stored user
 * id. It also opens the account, order, address, language, support and about screens. The login
 * state is re-read on every resume, so returning from the login screen shows the logged-in
 * controls. Logout clears the stored user and the address and store caches, then updates the
 * host's cart count and notification. Returning from the language screen with RESULT_OK restarts
 * the main activity.
 */
package cn.bralenor.pizza.activity.setting;

import android.app.Activity;
import android.common.Guid;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.MainFragmentActivity;
import cn.bralenor.pizza.activity.setting.account.ChangePwdActivity;
import cn.bralenor.pizza.activity.setting.account.LoginActivity;
import cn.bralenor.pizza.activity.setting.account.UserDetailActivity;
import cn.bralenor.pizza.activity.setting.address.MyAddressActivity;
import cn.bralenor.pizza.activity.setting.order.MyOrderActivity;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.app.config.AppConfig;
import cn.bralenor.pizza.utils.AddressKeeper;
import cn.bralenor.pizza.utils.StoreKeeper;
import cn.bralenor.pizza.view.IOS7SwitchView;

public class SettingFragment extends Fragment implements View.OnClickListener {

	private View loginBtn; // shown when not logged in
	private View meFrame; // shown when logged in
	private View logoutBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, null);
		
		((TextView) view.findViewById(R.id.activity_title)).setText(R.string.main_menu_setting);

		loginBtn = view.findViewById(R.id.loginBtn);
		meFrame = view.findViewById(R.id.meFrame);
		logoutBtn = view.findViewById(R.id.logoutBtn);

		loginBtn.setOnClickListener(this);
		logoutBtn.setOnClickListener(this);
		view.findViewById(R.id.myOrderBtn).setOnClickListener(this);
		view.findViewById(R.id.myAddressBtn).setOnClickListener(this);
		view.findViewById(R.id.personalInfo).setOnClickListener(this);
		view.findViewById(R.id.changePwd).setOnClickListener(this);
		view.findViewById(R.id.languageBtn).setOnClickListener(this);
		view.findViewById(R.id.supportBtn).setOnClickListener(this);
		view.findViewById(R.id.aboutBtn).setOnClickListener(this);
		view.findViewById(R.id.unpaid_order).setOnClickListener(this);

		IOS7SwitchView notifySwitch = (IOS7SwitchView) view.findViewById(R.id.notifySwitch);
		// Only the initial switch state is read from AppConfig here.
		notifySwitch.set(AppConfig.getNotifiSwitch(getActivity()));

		return view;
	}

	@Override
	public void onResume() {
		// This runs on every resume, not only on creation, so a login or logout done in another
		// screen is reflected when this tab comes back.
		refreshMeFrame();
		super.onResume();
	}

	private void refreshMeFrame() {
		Guid userId = AppConfig.getUserId(getActivity());
		// A null or empty id counts as logged out: the login button is shown, and the personal
		// section and logout button are hidden.
		if (Guid.isNullOrEmpty(userId)) {
			loginBtn.setVisibility(View.VISIBLE);
			meFrame.setVisibility(View.GONE);
			logoutBtn.setVisibility(View.GONE);
		} else {
			loginBtn.setVisibility(View.GONE);
			meFrame.setVisibility(View.VISIBLE);
			logoutBtn.setVisibility(View.VISIBLE);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginBtn:
			startActivity(new Intent(getActivity(), LoginActivity.class));
			break;
		case R.id.languageBtn:
			// Request code 1013 is matched in onActivityResult.
			startActivityForResult(new Intent(getActivity(), LanguageActivity.class), 1013);
			break;
		case R.id.supportBtn:
			startActivity(new Intent(getActivity(), SupportActivity.class));
			break;
		case R.id.aboutBtn:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		case R.id.logoutBtn:
			// The stored login is cleared before refreshMeFrame, so the refresh finds no user id
			// and shows the logged-out layout.
			AppConfig.logout(getActivity());
			refreshMeFrame();
			// The cart count refresh that follows casts getActivity(), so the host activity must
			// be a MainFragmentActivity.
			AddressKeeper.clear();
			StoreKeeper.clear();
			((MainFragmentActivity) getActivity()).refreshCartCount();

			DominosApp.refreshNotification();

			DominosApp.showToast(R.string.logout_success);
			break;
		case R.id.unpaid_order:
			Intent unpaidIntent = new Intent(getActivity(), MyOrderActivity.class);
			// Opens the same order screen as myOrderBtn, but with isunpaid set to true.
			unpaidIntent.putExtra("isunpaid", true);
			startActivity(unpaidIntent);
			break;
		case R.id.myOrderBtn:
			startActivity(new Intent(getActivity(), MyOrderActivity.class));
			break;
		case R.id.myAddressBtn:
			startActivity(new Intent(getActivity(), MyAddressActivity.class));
			break;
		case R.id.personalInfo:
			startActivity(new Intent(getActivity(), UserDetailActivity.class));
			break;
		case R.id.changePwd:
			startActivity(new Intent(getActivity(), ChangePwdActivity.class));
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (1013 == requestCode && Activity.RESULT_OK == resultCode) {
			Activity activity = getActivity();
			// The host is finished and MainFragmentActivity is started again with tabId set to
			// radio5, so the main screen is created anew after the language change. A non-OK
			// result leaves everything as it is.
			activity.finish();
			Intent intent = new Intent(activity, MainFragmentActivity.class);
			intent.putExtra("tabId", R.id.radio5);
			startActivity(intent);
		}
	}

}
