/*
 * Shows one combo with its header image, its list of slots, a quantity and a running price, and
 * adds it to the cart. The combo passed as an extra supplies the header, while its slots come from
 * an asynchronous detail query that fills ComboDetailAdapter. Tapping a slot opens
 * ChoosePizzaActivity or ChooseOtherFoodActivity, and the result replaces that row. Each change to
 * the slots or the quantity recomputes the price through refreshPrice.
 */
package cn.bralenor.pizza.activity.menu;

import android.app.Activity;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeEngine;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.main.FastOrderActivity;
import cn.bralenor.pizza.activity.menu.adapter.ComboDetailAdapter;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.entity.Combo;
import cn.bralenor.pizza.entity.ComboItem;
import cn.bralenor.pizza.entity.ItemSeq;
import cn.bralenor.pizza.image.ImageScaleType;
import cn.bralenor.pizza.invokeitems.menu.ComboDetailInvokeItem;
import cn.bralenor.pizza.utils.CartKeeper;
import cn.bralenor.pizza.utils.DensityUtils;
import cn.bralenor.pizza.utils.LanguageUtils;

import java.util.ArrayList;

/**
 * 套餐详情
 */
public class ComboDetailActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * 优惠套餐
	 */
	private Combo	combo;
	
	private ComboDetailAdapter adapter;
	
	private TextView  countText;
	private TextView  priceText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_package_detail);
		
		combo = (Combo) getIntent().getSerializableExtra("combo");
		// Without a combo extra nothing is set up and the screen stays empty.
		if (combo!=null) {
			queryCombo(combo.id);
			initCountFrame();
			
			adapter = new ComboDetailAdapter(this);
			
			
			// countText and adapter must exist before this call, because it runs refreshPrice,
			// which reads both.
			initNavigationBar(combo.name);
			ListView listView = (ListView) findViewById(R.id.listView);
			listView.addHeaderView(buildHeaderView(combo.imageUrl));
			listView.setDivider(null);
			listView.setSelector(android.R.color.transparent);
			
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}
		
	}
	
	private void initNavigationBar(String title) {
		((TextView) findViewById(R.id.activity_title)).setText(title);
		ImageView imageLeftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		imageLeftBtn.setImageResource(R.drawable.action_back);
		imageLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		priceText = (TextView) findViewById(R.id.textRightBtn);
		priceText.setTextColor(getResources().getColor(R.color.text_red));
		
		refreshPrice();
	}
	
	/**
	 * listAmount stays at the base price, while salesAmount adds, for each pizza slot, the size
	 * surcharge and the chosen crust's addPrice; the total shown is that times the quantity. A
	 * base of 99 with one pizza slot adding 10 for size and 5 for crust, at quantity 2, shows 2 *
	 * 114 = 228.
	 */
	private void refreshPrice() {
		int count = Integer.parseInt(countText.getText().toString());

		// The adapter holds the current slot choices, so the combo's items are taken from it on
		// every recompute.
		combo.comboItems = adapter.getComboItems();
		combo.listAmount = combo.price;
		combo.salesAmount = combo.price;
		for (ComboItem comboItem : combo.comboItems) {
			if (comboItem.isPizza()) {
				ItemSeq itemSeq = comboItem.itemSeqs.get(comboItem.itemSeqPosition);
				combo.salesAmount += comboItem.getPizzaSizeAddPrice() + itemSeq.pizzaSize.crusts.get(comboItem.choosedCrustPosition).addPrice;
			}
		}
		priceText.setText(getString(R.string.rmb) + combo.salesAmount * count);
	}
	
	private ImageView buildHeaderView(String imageUrl) {
		ImageView headerView = new ImageView(this);
		int screenWidth = DensityUtils.getScreenWidth(this);
		// Gives a 16:9 header, so 1080px wide means 1080 * 9 / 16 = 607px high; default_pager
		// shows until the loaded image replaces it.
		int imageHeight = screenWidth * 9 / 16;
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(screenWidth, imageHeight);
		headerView.setLayoutParams(layoutParams);
		headerView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		headerView.setImageResource(R.drawable.default_pager);

		DominosApp.getImageLoader().DisplayImage(imageUrl, ImageScaleType.FITOUTSIDE, screenWidth, imageHeight, headerView, null);
		return headerView;
	}
		
	private void initCountFrame() {
		countText = (TextView) findViewById(R.id.countText);
		findViewById(R.id.countMinusBtn).setOnClickListener(this);
		findViewById(R.id.countAddBtn).setOnClickListener(this);
		findViewById(R.id.addToCart).setOnClickListener(this);
	}
	
	private void queryCombo(Guid comboId) {
		ComboDetailInvokeItem invokeItem = new ComboDetailInvokeItem(comboId, LanguageUtils.getLanguageInvokeCode(this));
		// Each success, from cache or network, replaces the adapter data and reprices; a toast
		// appears only for a failure that did not come from cache.
		DominosApp.getDominosEngine().invokeAsync(invokeItem, HttpInvokeEngine.MODE_CACHE_THEN_NETWORK, true, new HttpEngineCallback() {
			
			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				Combo combo = ((ComboDetailInvokeItem)item).getOutPut();
				// Skips the update once the activity is finishing, since its views are going away.
				if (!ComboDetailActivity.this.isFinishing()) {
					adapter.setData(combo.comboItems);
					refreshPrice();
				}
			}
			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
				if (!isCache) {
					DominosApp.showToast(R.string.invoke_failed);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// The quantity is kept only in countText, so it is parsed back from there; the minus
		// button never takes it below 1.
		int count = Integer.parseInt(countText.getText().toString());
		switch (v.getId()) {
		case R.id.countAddBtn:
			countText.setText(String.valueOf(count+1));
			refreshPrice();
			break;
		case R.id.countMinusBtn:
			if (count > 1) {
				countText.setText(String.valueOf(count-1));
			}
			refreshPrice();
			break;
		case R.id.addToCart:
			// With no store chosen yet, the user is sent to FastOrderActivity first and nothing is
			// added.
			if (!CartKeeper.hasStoreId()) {
				Intent intent = new Intent(this, FastOrderActivity.class);
				intent.putExtra("hasAddress", false);
				intent.putExtra("needJumpToMenu", false);
				startActivity(intent);
			} else {
				ArrayList<ComboItem> comboItems = adapter.getComboItems();
				if (combo == null || comboItems == null || comboItems.isEmpty()) {
					return;
				}
				combo.comboItems = comboItems;
				combo.count = count;
				CartKeeper.addCombo(combo);
				DominosApp.showToast(R.string.added_to_cart);
				finish();
			}
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 is the header image, so the list position minus 1 is the slot index in the
		// adapter; for example, list row 3 is slot 2.
		if (position>0) {
			ComboItem comboItem = (ComboItem) parent.getItemAtPosition(position);
			Intent intent = new Intent();
			intent.putExtra("position", position-1);
			intent.putExtra("comboItem", comboItem);
			// Request code 1003 marks the pizza chooser and 1004 the other-food chooser.
			if (comboItem.isPizza()) {
				intent.setClass(this, ChoosePizzaActivity.class);
				startActivityForResult(intent, 1003);
			} else {
				intent.setClass(this, ChooseOtherFoodActivity.class);
				startActivityForResult(intent, 1004);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The returned position selects the row that changeData replaces.
		if (resultCode == RESULT_OK) {
			if (1004==requestCode) {
				adapter.changeData(data.getIntExtra("position", 0), (ComboItem) data.getSerializableExtra("comboItem"));
			} else if (1003==requestCode) {
				adapter.changeData(data.getIntExtra("position", 0), (ComboItem) data.getSerializableExtra("comboItem"));
			}
			// Repricing follows because the chosen size or crust may have changed.
			refreshPrice();
		}
	}

}
