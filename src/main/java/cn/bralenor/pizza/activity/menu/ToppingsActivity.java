/*
 * Shows the topping editor for one pizza size. It reads the size id and the base and added topping
 * lists from the launching intent and hands them, with a footer frame, to ToppingsListAdapter. Two
 * cache-then-network requests then feed the adapter the topping list and the prices. Leaving
 * through the back arrow or the system back key returns whatever lists the adapter holds at that
 * moment as the activity result, and the right-hand button resets the adapter.
 */
package cn.bralenor.pizza.activity.menu;

import android.app.Activity;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeEngine;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.menu.adapter.ToppingsListAdapter;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.entity.Topping;
import cn.bralenor.pizza.invokeitems.menu.ToppingPriceInvokeItem;
import cn.bralenor.pizza.invokeitems.menu.ToppingsInvokeItem;
import cn.bralenor.pizza.utils.LanguageUtils;

import java.util.ArrayList;

public class ToppingsActivity extends Activity implements View.OnClickListener {

	/**
	 * Kept as a field, though only onCreate uses it to inflate the footer.
	 */
	private LayoutInflater inflater;
	private LinearLayout toppingsFrame;

	private ToppingsListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		initNavigationBar();

		// The casts assume the caller stored an ArrayList<Topping> under each key; a missing extra
		// arrives as null and is passed on to the adapter as is.
		Guid sizeId = (Guid) getIntent().getSerializableExtra("sizeId");
		ArrayList<Topping> baseToppings = (ArrayList<Topping>) getIntent().getSerializableExtra("baseToppings");
		ArrayList<Topping> addToppings = (ArrayList<Topping>) getIntent().getSerializableExtra("addToppings");

		inflater = LayoutInflater.from(this);
		// toppingsFrame lives inside this footer, so the adapter is given the frame and fills the
		// footer itself rather than through getView.
		View footer = inflater.inflate(R.layout.list_footer_topping, null);
		toppingsFrame = (LinearLayout) footer.findViewById(R.id.toppingsFrame);

		adapter = new ToppingsListAdapter(this, toppingsFrame, sizeId, baseToppings, addToppings);

		ListView listView = (ListView) findViewById(R.id.listView);
		// The footer is added before setAdapter, an order that older Android ListView releases
		// require for footers.
		listView.addFooterView(footer);
		listView.setDivider(null);
		listView.setSelector(android.R.color.transparent);
		listView.setAdapter(adapter);

		// Both requests are asynchronous and may finish in either order, so the adapter must cope
		// with prices arriving before or after the topping list.
		queryToppings();
		queryToppingPrice();
	}

	private void initNavigationBar() {
		((TextView) findViewById(R.id.activity_title)).setText(R.string.toppings);

		ImageView imageLeftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		imageLeftBtn.setImageResource(R.drawable.action_back);
		imageLeftBtn.setOnClickListener(this);

		TextView textView = (TextView) findViewById(R.id.textRightBtn);
		textView.setText(R.string.toppings_reset);
		textView.setOnClickListener(this);
	}

	// 查询Toppings
	private void queryToppings() {
		// 加载语言配置Code
		ToppingsInvokeItem item = new ToppingsInvokeItem(LanguageUtils.getLanguageInvokeCode(this));
		DominosApp.getDominosEngine().invokeAsync(item, HttpInvokeEngine.MODE_CACHE_THEN_NETWORK, true,
				new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem item, boolean isCache) {
						ArrayList<Topping> toppings = ((ToppingsInvokeItem) item).getOutPut();
						// Activity已经销毁，不处理UI
						if (ToppingsActivity.this.isFinishing())
							return;

						// isCache is not checked on success, so each delivered result, cached or
						// from the network, is passed to the adapter.
						adapter.setFooterData(toppings);
					}

					@Override
					public void handleFailure(HttpInvokeItem item, boolean isCache) {
						// 缓存不处理UI
						if (isCache)
							return;

						// Activity已经销毁，不处理UI
						if (ToppingsActivity.this.isFinishing())
							return;

						// Only a failed network call, not a cache miss, reaches the user as a
						// toast.
						DominosApp.showToast(R.string.invoke_failed);
					}
				});
	}

	// 查询增补料的价格
	private void queryToppingPrice() {
		// Unlike the toppings request, this one carries no language code.
		ToppingPriceInvokeItem item = new ToppingPriceInvokeItem();
		DominosApp.getDominosEngine().invokeAsync(item, HttpInvokeEngine.MODE_CACHE_THEN_NETWORK, true,
				new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem item, boolean isCache) {
						ArrayList<Topping> toppings = ((ToppingPriceInvokeItem) item).getOutPut();
						// Activity已经销毁，不处理UI
						if (ToppingsActivity.this.isFinishing())
							return;

						// Prices go to the adapter separately from the footer data; matching them
						// to toppings happens in the adapter.
						adapter.setPrice(toppings);
					}

					@Override
					public void handleFailure(HttpInvokeItem item, boolean isCache) {
						// 缓存不处理UI
						if (isCache)
							return;

						// Activity已经销毁，不处理UI
						if (ToppingsActivity.this.isFinishing())
							return;

						DominosApp.showToast(R.string.invoke_failed);
					}
				});
	}

	@Override
	public void onBackPressed() {
		// The result is built from the adapter's current lists, so edits and a reset are both
		// returned; RESULT_OK is set even when nothing changed.
		Intent intent = new Intent();
		intent.putExtra("baseToppings", adapter.getBaseToppings());
		intent.putExtra("addToppings", adapter.getAddToppings());

		setResult(Activity.RESULT_OK, intent);
		// setResult has to run before super.onBackPressed, which finishes the activity.
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageLeftBtn:
			// The back arrow goes through onBackPressed so it returns the same result as the
			// system back key.
			onBackPressed();
			break;
		case R.id.textRightBtn:
			// Clearing the selection stays on this screen; nothing is returned until the user goes
			// back.
			adapter.reset();
			break;
		default:
			break;
		}
	}

}
