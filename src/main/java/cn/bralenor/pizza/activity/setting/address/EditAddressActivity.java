/*
 * Edits one saved delivery address. The address arrives as the "address" extra and fills the form.
 * Tapping the community field or the location button opens SearchAddressActivity with request code
 * 1001, and the chosen Sku comes back through onActivityResult, which also tries to prefill the
 * detail field. Saving checks the form first: a logged-in user then sends an asynchronous update
 * request and the screen closes on success, while a guest gets the entered address back as the
 * activity result. A location client runs from creation until its first fix arrives or the screen
 * is destroyed.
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
import cn.bralenor.pizza.entity.Address;
import cn.bralenor.pizza.entity.Sku;
import cn.bralenor.pizza.invokeitems.address.UpdateAddressInvokeItem;
import cn.bralenor.pizza.map.MyLocationListenner;
import cn.bralenor.pizza.utils.InputChecker;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class EditAddressActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Address passed in by the caller; its id and default flag go into the update request.
	 */
	private Address address;
	/**
	 * True when a user id is stored; it decides between sending an update and returning a result.
	 */
	private boolean isLogin;
	private TextView communityText = null;	//小区点击框
	private EditText detailAddressEditText = null;	// 详细地址
	private EditText nameEdt = null;		//姓名
	private EditText phoneEdt = null;		//电话
	/**
	 * Last fix from the location client, null until one arrives; the location button needs it.
	 */
	private BDLocation mLocation;
	private LocationClient mLocClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_add);
		isLogin = !Guid.isNullOrEmpty(AppConfig.getUserId(this));
		initNavigationBar();
		address = (Address)this.getIntent().getSerializableExtra("address");
		communityText = (TextView) findViewById(R.id.community_name_edt);
		detailAddressEditText = (EditText) findViewById(R.id.detail_address_edt);
		nameEdt = (EditText) findViewById(R.id.name_edt);
		phoneEdt = (EditText) findViewById(R.id.phone_edt);
		communityText.setOnClickListener(this);
		findViewById(R.id.location_button).setOnClickListener(this);
		findViewById(R.id.save_addressbutton).setOnClickListener(this);
		// The default-address button is offered only to a logged-in user whose address is not
		// already the default; in every other case it is hidden.
		if(isLogin && !address.isDefault){
			findViewById(R.id.set_save_default_address_button).setOnClickListener(this);
		}else{
			findViewById(R.id.set_save_default_address_button).setVisibility(View.GONE);
		}
		// The form is filled before location starts, and the Sku tag set here lets a save pass
		// without a new search.
		initOldAddress(address);
		initLocation();
	}

	private void initOldAddress(Address address) {
		if(address != null){
			Sku sku = new Sku();
			sku.storeId = address.storeId;
			sku.sku = address.sku;
			// Both save paths check and send the tag, not the shown text, so a Sku rebuilt from
			// the saved store id and sku is stored here.
			communityText.setTag(sku);
			communityText.setText(address.sku);
			detailAddressEditText.setText(address.address);
			nameEdt.setText(address.recipientName);
			phoneEdt.setText(address.recipientPhone);
		}
	}
	
	private void initNavigationBar() {
		((TextView) findViewById(R.id.activity_title)).setText(R.string.edit_address);
		ImageView imageLeftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		imageLeftBtn.setImageResource(R.drawable.action_back);
		imageLeftBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.community_name_edt:		//搜索地址
			Intent intent = new Intent(this,SearchAddressActivity.class);
			// The current community text seeds the search query.
			intent.putExtra("key", ((TextView)v).getText().toString());
			startActivityForResult(intent,1001);
			break;
		case R.id.location_button:
			if(mLocation!=null){
				Intent intentL = new Intent(this,SearchAddressActivity.class);
				// With a fix, the street name becomes the search query, and the result comes back
				// under the same request code 1001.
				intentL.putExtra("key", mLocation.getStreet());
				startActivityForResult(intentL,1001);
			}else{
				DominosApp.showToast(R.string.map_location_not_ready);
			}
			break;
		case R.id.save_addressbutton:		//保存地址按钮
			// Logged-in users update on the server; guests only get the form back as a result.
			if (isLogin) {
				editAddress();
			} else {
				resultAddress();
			}
			break;
		case R.id.set_save_default_address_button:  // 修改设置默认地址的按钮
			if (isLogin) {
				// The flag is set on the held address before editAddress, so the update request
				// carries it, and cleared after, so a later plain save does not.
				address.isDefault = true;
				editAddress();
				address.isDefault = false;
			} else {
				resultAddress();
			}
			break;
		case R.id.imageLeftBtn:	
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 未登录时把填写的地址作为结果返回
	 */
	private void resultAddress() {
		// Checks run in order and stop at the first failure with its toast, so a form with a
		// community chosen but an empty name reports the name, not the phone. Field text is used
		// untrimmed here.
		Sku sku = (Sku) communityText.getTag();
		String detailAddress = detailAddressEditText.getText().toString();
		String name = nameEdt.getText().toString();
		String phone = phoneEdt.getText().toString();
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
			// A new Address replaces the held one, with Guid.empty as its id, and is handed back
			// under the "address" extra.
			this.address = new Address();
			address.id = Guid.empty;
			address.storeId = sku.storeId;
			address.sku = sku.sku;
			address.address = detailAddress;
			address.recipientName = name;
			address.recipientPhone = phone;
			Intent intent = new Intent();
			intent.putExtra("address", address);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	/**
	 * 修改地址
	 */
	private void editAddress() {
		Sku sku = (Sku) communityText.getTag();
		// Text is trimmed first, so a field of only spaces counts as empty.
		String detailAddress = detailAddressEditText.getText().toString().trim();
		String name = nameEdt.getText().toString().trim();
		String phone = phoneEdt.getText().toString().trim();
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
			// The request uses the held address's id and default flag, the trimmed form values and
			// the Sku from the tag.
			UpdateAddressInvokeItem item = new UpdateAddressInvokeItem(
					AppConfig.getUserId(this), address.id,
					AppConfig.getCityId(this), detailAddress, name, phone,
					address.isDefault, sku);
			DominosApp.getDominosEngine().invokeAsync(item, HttpInvokeEngine.MODE_NETWORK, true, new HttpEngineCallback() {	
				@Override
				public void handleSuccess(HttpInvokeItem item, boolean isCache) {
					UpdateAddressInvokeItem.Result result = ((UpdateAddressInvokeItem) item).getOutPut();
					// Code 0 closes the screen unless it is already finishing; any other code is
					// shown as a toast of the bare number.
					if (result.code == 0) {
						if (!EditAddressActivity.this.isFinishing()) {
							EditAddressActivity.this.finish();
						}
					}else{
						DominosApp.showToast("" + result.code);
					}
				}

				@Override
				public void handleFailure(HttpInvokeItem item, boolean isCache) {
					// A failed request leaves the screen open, so the user can save again.
					DominosApp.showToast(R.string.invoke_failed);
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the search screen that carry data are used; a cancelled search leaves
		// the form as it was.
		if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
			Sku sku = (Sku) data.getSerializableExtra("sku");
			String key = data.getStringExtra("key");
			// Both text and tag are replaced, so the next save sends the newly chosen Sku.
			communityText.setText(sku.sku);
			communityText.setTag(sku);
			String detailAddress = stripCommunity(sku.sku, key);
			// The detail field is overwritten only when stripCommunity yields text; otherwise what
			// the user typed stays.
			if(!TextUtils.isEmpty(detailAddress)){
				detailAddressEditText.setText(detailAddress);
			}
		}
	}

	/**
	 * Returns the part of the search key after the sku's leading name, or null. It applies only
	 * when the sku has a '-' after its first character. The prefix is the sku up to its last ASCII
	 * '(', or up to its last full-width '（' when the ASCII one is missing or at index 0. Example:
	 * sku "Park-A(East)" and key "Park-A Road 5" give prefix "Park-A" and return " Road 5"; a key
	 * that does not start with the prefix gives null.
	 */
	private String stripCommunity(String sku, String key) {
		if (sku.lastIndexOf("-") > 0) {					//北京(大兴)  北京（大兴）
			int indexE = sku.lastIndexOf("(");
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
		return null;
	}

	//初始化定位
	private void initLocation(){
		mLocClient = new LocationClient(this);
		// The listener stops the client after the first non-null fix; a null location is ignored
		// and the client keeps running.
		mLocClient.registerLocationListener(new MyLocationListenner() {
			private boolean isFirstLoc = true;
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null)
					return;
				mLocation = location;
				if (isFirstLoc && mLocClient != null) {
					mLocClient.stop();
				}
				isFirstLoc = false;
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setAddrType("all");
		// Asks for a fix every 1000 ms with GPS on, bd09ll coordinates and full address data, so
		// that getStreet can have a value.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	

	@Override
	protected void onDestroy() {
		// Stops the client in case no fix arrived and the listener never stopped it.
		if(mLocClient != null){
			mLocClient.stop();
		}
		super.onDestroy();
	}
	
	
}
