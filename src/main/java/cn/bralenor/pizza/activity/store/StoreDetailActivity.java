/*
 * Shows one store, passed in the "store" extra, with its image, name, address and times. Its
 * single button saves the store and then either returns it as the result or opens the fast order
 * screen.
 */
package cn.bralenor.pizza.activity.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.main.FastOrderActivity;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.entity.Store;
import cn.bralenor.pizza.image.ImageScaleType;
import cn.bralenor.pizza.utils.DensityUtils;
import cn.bralenor.pizza.utils.StoreKeeper;

public class StoreDetailActivity extends Activity implements View.OnClickListener {

	private Store store;
	private boolean isChooseStore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_detail);

		initNavigationBar();
		// The "store" extra is required; initStore reads its fields straight away.
		store = (Store) getIntent().getSerializableExtra("store");
		isChooseStore = getIntent().getBooleanExtra("isChooseStore", false);
		initStore(store);
		findViewById(R.id.iWantPickBtn).setOnClickListener(this);
	}

	// 初始化顶部导航栏
	private void initNavigationBar() {
		((TextView) findViewById(R.id.activity_title))
				.setText(R.string.store_detail);

		ImageView imageLeftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		imageLeftBtn.setImageResource(R.drawable.action_back);
		imageLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	private void initStore(Store store) {
		// 100 dp converted to pixels, used as both width and height of the image.
		int wh = DensityUtils.dp2Px(this, 100);
		DominosApp.getImageLoader().DisplayImage(store.imageUrl, ImageScaleType.FITOUTSIDE, wh, wh,
				(ImageView) findViewById(R.id.imageView), null);
		((TextView) findViewById(R.id.nameText)).setText(store.name);
		((TextView) findViewById(R.id.addressText)).setText(store.address);
		((TextView) findViewById(R.id.openTimeText)).setText(store.openingTime);
		((TextView) findViewById(R.id.orderTimeText)).setText(store.orderTime);
	}

	/**
	 * Only the pick button uses this listener. The store is saved with StoreKeeper; when choosing, it
	 * goes back as the result, else the order screen starts. This screen closes so back skips it.
	 */
	@Override
	public void onClick(View v) {
		Context context = v.getContext();
		Intent intent = new Intent(context, FastOrderActivity.class);
		intent.putExtra("hasAddress", isChooseStore);
		intent.putExtra("isBySelf", true);
		StoreKeeper.keepStore(store);
		if (isChooseStore) {
			// StoreActivity opened this screen with FORWARD_RESULT, so this result reaches the
			// screen that asked StoreActivity to choose a store.
			setResult(RESULT_OK, new Intent().putExtra("store", store));
		} else {
			context.startActivity(intent);
		}

		finish();
	}

}
