/*
 * Lists the user's saved addresses and lets the user pick, keep or edit one. The list is requested
 * again on every resume, first from cache and then from the network, so changes made in the add
 * and edit screens show on return. What an item tap does depends on two states: the adapter's edit
 * mode, switched by the two right-hand bar buttons, and the "isChoose" extra set by the caller.
 */
package cn.bralenor.pizza.activity.setting.address;

import android.app.Activity;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeEngine;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.setting.address.adapter.AddressListAdapter;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.app.config.AppConfig;
import cn.bralenor.pizza.entity.Address;
import cn.bralenor.pizza.invokeitems.address.AddressListInvokeItem;
import cn.bralenor.pizza.utils.AddressKeeper;

import java.util.ArrayList;

public class MyAddressActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView imageRightBtn;
	private TextView textRightBtn;
	private AddressListAdapter adapter;
	/**
	 * Set from the "isChoose" extra; when true, a tapped address is returned to the caller instead
	 * of being kept.
	 */
	private boolean isChooseAddress = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);		
		isChooseAddress = getIntent().getBooleanExtra("isChoose", false);
		
		initNavigationBar();
		
		View footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_button, null);
		TextView footerButton = (TextView) footerView.findViewById(R.id.footerBtn);
		footerButton.setText(R.string.add_address);
		footerButton.setOnClickListener(this);
		
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.addFooterView(footerView);
		adapter = new AddressListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
	}

	@Override
	protected void onResume() {
		// Reloads each time the screen comes to the front, including after the edit or add screen
		// closes.
		queryData();
		super.onResume();
	}
	
	private void initNavigationBar() {
		((TextView) findViewById(R.id.activity_title)).setText(R.string.my_address);
		ImageView imageLeftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		imageLeftBtn.setImageResource(R.drawable.action_back);
		imageLeftBtn.setOnClickListener(this);
		
		imageRightBtn = (ImageView) findViewById(R.id.imageRightBtn);
		textRightBtn = (TextView) findViewById(R.id.textRightBtn);
		// Only one right-hand button shows at a time: the edit icon turns edit mode on and the
		// complete text turns it off.
		textRightBtn.setVisibility(View.GONE);
		imageRightBtn.setImageResource(R.drawable.action_edit);
		textRightBtn.setText(R.string.complete);
		imageRightBtn.setOnClickListener(this);
		textRightBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.footerBtn:
			startActivity(new Intent(this, AddAddressActivity.class));
			break;
		case R.id.imageLeftBtn:
			onBackPressed();
			break;
		case R.id.imageRightBtn:
			adapter.edit();
			imageRightBtn.setVisibility(View.GONE);
			textRightBtn.setVisibility(View.VISIBLE);
			break;
		case R.id.textRightBtn:
			// commit ends the adapter's edit mode, and the buttons swap back.
			adapter.commit();
			imageRightBtn.setVisibility(View.VISIBLE);
			textRightBtn.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Address address = (Address) parent.getItemAtPosition(position);
		// The footer row has no item, so it is skipped here.
		if (address != null) {
			Intent intent = new Intent();
			intent.putExtra("address", address);
			// Edit mode comes first and opens the address in the edit screen. Otherwise a browse
			// tap keeps the address through AddressKeeper and redraws the list, and a choose tap
			// returns it under the "address" extra.
			if (adapter.isEdit()) {
				intent.setClass(this, EditAddressActivity.class);
				this.startActivity(intent);
			} else if (!isChooseAddress) {
				AddressKeeper.keepAddress(address);
				adapter.notifyDataSetChanged();
			} else if (isChooseAddress) {
				this.setResult(RESULT_OK, intent);
				this.finish();
			}
		}
	}

	private void queryData() {
		AddressListInvokeItem item = new AddressListInvokeItem(AppConfig.getUserId(this), AppConfig.getCityId(this));
		DominosApp.getDominosEngine().invokeAsync(item, HttpInvokeEngine.MODE_CACHE_THEN_NETWORK, true, new HttpEngineCallback() {	
			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				ArrayList<Address> addressList = ((AddressListInvokeItem) item).getOutPut();
				// Results, cached or from the network, are ignored once the screen is finishing.
				// Otherwise each one replaces the adapter's data, so the network answer overwrites
				// the cached one.
				if (!MyAddressActivity.this.isFinishing()) {
					adapter.setData(addressList);
				}
			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
				// A failed cache read is silent; only a network failure shows a toast.
				if (!isCache) {
					DominosApp.showToast(R.string.invoke_failed);
				}
			}
		});
	}
}
