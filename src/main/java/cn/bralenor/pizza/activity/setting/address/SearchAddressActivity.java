/*
 * Searches community entries in the current city and returns the one the user taps. Each text
 * change sends an asynchronous search for the whole text. A reply is shown only if its key still
 * matches the search box, so late replies for older text are dropped. The key whose results are on
 * screen is kept and returned with the chosen Sku, and the edit screen uses it to prefill the
 * detail address.
 */
package cn.bralenor.pizza.activity.setting.address;

import android.app.Activity;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeEngine;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.setting.address.adapter.SearchListAdapter;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.app.config.AppConfig;
import cn.bralenor.pizza.entity.Sku;
import cn.bralenor.pizza.invokeitems.address.SearchAddressInvokeItem;

import java.util.ArrayList;

public class SearchAddressActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Key of the results now shown; set only on a successful reply.
	 */
	private String keepKey;
	/**
	 * Nothing in this class adds to this list; it is shown when a search returns a nonzero code.
	 */
	private ArrayList<Sku> skus = new ArrayList<Sku>();
	private SearchListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		initNavigationBar();
		
		String key = getIntent().getStringExtra("key");
		EditText searchEdit = (EditText) findViewById(R.id.searchEdit);
		// A key from the caller fills the box and starts a search marked as a location search.
		// This happens before the watcher is attached, so setting the text does not send a second
		// request.
		if (!TextUtils.isEmpty(key)) {
			searchEdit.setText(key);
			search(key, true);
		}
		searchEdit.addTextChangedListener(new TextWatcher() {	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				search(s.toString(), false);
			}
		});
		
		ListView listView = (ListView) findViewById(R.id.listView);
		adapter = new SearchListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	private void initNavigationBar() {
		findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The Sku is returned with keepKey, the query that produced the list, not whatever is
		// typed now.
		Sku sku = (Sku) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.putExtra("sku", sku);
		intent.putExtra("key", keepKey);
		this.setResult(RESULT_OK, intent);
		this.finish();
	}

	private void search(final String key, final boolean isLocationSearch) {
		SearchAddressInvokeItem item = new SearchAddressInvokeItem(
				AppConfig.getCityId(this), key);
		DominosApp.getDominosEngine().invokeAsync(item, HttpInvokeEngine.MODE_NETWORK, true, new HttpEngineCallback() {
			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				SearchAddressInvokeItem.Result result = ((SearchAddressInvokeItem) item).getOutPut();
				// An answer to a key no longer in the search box is dropped.
				if (!SearchAddressActivity.this.isFinishing()
						&& key.equals(((EditText) findViewById(R.id.searchEdit)).getText().toString())) {
					if (result.code == 0) {
						keepKey = key;
						adapter.setData(result.skus);
					}else{
						// Only the caller-seeded search with code -1 shows a toast, leaving the
						// list unchanged; every other nonzero code shows the skus field.
						if (isLocationSearch && result.code==-1) {
							DominosApp.showToast(R.string.search_location_address_empty);
						}else {
							adapter.setData(skus);
						}
					}
				}
			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {}
		});
	}
}
