/*
 * Collects a new address for the signed-in user and creates it on the server. The community field
 * or the location button opens SearchAddressActivity with a search key: the typed text or the
 * current street. The chosen Sku comes back, is shown in the community field and stored as its
 * tag. Part of the search key may also fill the detail field. The two save buttons both call
 * createAddress and differ only in the isDefault flag. A location client started in onCreate
 * supplies mLocation for the location button and is stopped after its first fix or in onDestroy.
 */
package cn.bralenor.pizza.activity.setting.address;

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
import cn.bralenor.pizza.app.config.AppConfig;
import cn.bralenor.pizza.entity.Sku;
import cn.bralenor.pizza.invokeitems.address.CreateAddressInvokeItem;
import cn.bralenor.pizza.map.MyLocationListenner;
import cn.bralenor.pizza.utils.InputChecker;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class AddAddressActivity extends Activity implements View.OnClickListener {

	/**
	 * Its tag holds the Sku picked in the search screen. createAddress reads the Sku from the tag,
	 * not from the displayed text.
	 */
	private TextView communityText = null;
	private EditText detailAddressEditText = null;
	private EditText nameEdt = null;
	private EditText phoneEdt = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_add);

		initNavigationBar();

		communityText = (TextView) findViewById(R.id.community_name_edt);
		detailAddressEditText = (EditText) findViewById(R.id.detail_address_edt);
		nameEdt = (EditText) findViewById(R.id.name_edt);
		phoneEdt = (EditText) findViewById(R.id.phone_edt);

		communityText.setOnClickListener(this);
		findViewById(R.id.location_button).setOnClickListener(this);
		findViewById(R.id.save_addressbutton).setOnClickListener(this);
		findViewById(R.id.set_save_default_address_button).setOnClickListener(
				this);

		initLocation();
	}

	private void initNavigationBar() {
		((TextView) findViewById(R.id.activity_title))
				.setText(R.string.add_address);

		ImageView imageLeftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		imageLeftBtn.setImageResource(R.drawable.action_back);
		// The back arrow has its own listener, so onClick does not need a case for imageLeftBtn.
		imageLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.community_name_edt:
			// The field's current text is the starting query. Both search routes use request code
			// 1001, so onActivityResult handles them the same way.
			Intent intent = new Intent(this, SearchAddressActivity.class);
			intent.putExtra("key", ((TextView) v).getText().toString());
			startActivityForResult(intent, 1001);
			break;
		case R.id.location_button:
			// mLocation stays null until the first location callback arrives. Until then a toast
			// is shown instead of opening the search.
			if (mLocation != null) {
				Intent intentL = new Intent(this, SearchAddressActivity.class);
				intentL.putExtra("key", mLocation.getStreet());
				startActivityForResult(intentL, 1001);
			} else {
				DominosApp.showToast(R.string.map_location_not_ready);
			}
			break;
		case R.id.save_addressbutton:
			createAddress(false);
			break;
		case R.id.set_save_default_address_button:
			createAddress(true);
			break;
		}
	}

	private void createAddress(final boolean isDefault) {
		Sku sku = (Sku) communityText.getTag();
		String detailAddress = detailAddressEditText.getText().toString()
				.trim();
		String name = nameEdt.getText().toString().trim();
		String phone = phoneEdt.getText().toString().trim();

		// Checks run in this order and stop at the first failure. A Sku must have been picked and
		// must carry a non-empty storeId. The phone is checked for emptiness first and then
		// against InputChecker.checkPhone.
		if (sku == null || Guid.isNullOrEmpty(sku.storeId)) {
			DominosApp.showToast(R.string.add_address_empty);
		} else if (TextUtils.isEmpty(detailAddress)) {
			DominosApp.showToast(R.string.add_address_detail_empty);
		} else if (TextUtils.isEmpty(name)) {
			DominosApp.showToast(R.string.register_name_empty);
		} else if (TextUtils.isEmpty(phone)) {
			DominosApp.showToast(R.string.register_phone_empty);
		} else if (!InputChecker.checkPhone(phone)) {
			DominosApp.showToast(R.string.register_phone_illegal);
		} else {
			// The user id and city id come from AppConfig. The whole Sku is passed along with the
			// trimmed field values.
			CreateAddressInvokeItem item = new CreateAddressInvokeItem(
					AppConfig.getUserId(AddAddressActivity.this),
					AppConfig.getCityId(AddAddressActivity.this), detailAddress,
					name, phone, isDefault, sku);
			DominosApp.getDominosEngine().invokeAsync(item, HttpInvokeEngine.MODE_NETWORK, true,
					new HttpEngineCallback() {

						@Override
						public void handleSuccess(HttpInvokeItem invokeItem,
								boolean isFromCache) {
							CreateAddressInvokeItem.Result result = ((CreateAddressInvokeItem) invokeItem)
									.getOutPut();
							// Code 0 closes the screen without setting a result. Any other code is
							// shown to the user as the raw number.
							if (result.code == 0) {
								if (!isFinishing()) {
									AddAddressActivity.this.finish();
								}
							} else {
								DominosApp.showToast("" + result.code);
							}
						}

						@Override
						public void handleFailure(HttpInvokeItem invokeItem,
								boolean isFromCache) {
							DominosApp.showToast(R.string.invoke_failed);
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The data null check stops a cancelled or empty result from reaching the extras below.
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK
				&& data != null) {

			Sku sku = (Sku) data.getSerializableExtra("sku");
			String key = data.getStringExtra("key");

			communityText.setText(sku.sku);
			communityText.setTag(sku);

			// The detail field is overwritten only when stripCommunity finds a remainder. Otherwise any
			// typed text stays.
			String detailAddress = stripCommunity(sku.sku, key);
			if (!TextUtils.isEmpty(detailAddress)) {
				detailAddressEditText.setText(detailAddress);
			}
		}
	}

	// Strips the community part of the sku name (before the last bracket) from the search key,
	// leaving the remaining text as the detail address.
	private String stripCommunity(String sku, String key) {
		// Only names with a "-" after the first character are split. Example: sku "Park-A(East)"
		// has "(" at index 6, so start is "Park-A". With key "Park-A Room 12" the method returns "
		// Room 12", keeping the leading space because nothing is trimmed.
		if (sku.lastIndexOf("-") > 0) {
			int indexE = sku.lastIndexOf("(");
			// The full-width bracket is used only when no ASCII "(" appears after index 0.
			int indexC = sku.lastIndexOf("（");
			if (indexE > 0) {
				String start = sku.substring(0, indexE);
				if (key.startsWith(start)) {
					return key.substring(start.length());
				}
			} else if (indexC > 0) {
				String start = sku.substring(0, indexC);
				if (key.startsWith(start)) {
					return key.substring(start.length());
				}
			}
		}
		// Returns null when no "-" or bracket appears after index 0, or when the key does not
		// begin with the prefix. The caller then leaves the detail field unchanged. A key equal to
		// the prefix returns an empty string, which the caller also skips.
		return null;
	}

	/**
	 * The listener writes mLocation and the location button reads it. mLocClient is kept so it can
	 * be stopped later.
	 */
	private BDLocation mLocation;
	private LocationClient mLocClient;

	private void initLocation() {

		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new MyLocationListenner() {
			// The client asks for updates every 1000 ms. This flag stops it at the first non-null
			// fix, so the location button uses that first fix and not a live position.
			private boolean isFirstLoc = true;

			@Override
			public void onReceiveLocation(BDLocation location) {

				if (location != null) {
					mLocation = location;
					if (isFirstLoc && mLocClient != null) {
						mLocClient.stop();
					}
					isFirstLoc = false;
				}
			}
		});

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // open gps
		option.setCoorType("bd09ll"); // set coordinate type = bd09ll
		option.setAddrType("all");// set return address info
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	protected void onDestroy() {

		// The client is stopped here as well in case no fix ever arrived, so it does not keep
		// running after the screen is gone.
		if (mLocClient != null) {
			mLocClient.stop();
		}

		super.onDestroy();
	}

}
