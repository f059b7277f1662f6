/*
 * Shows one food item in detail: its large image, a quantity picker, an optional grid of sauces
 * and a running price, and adds it to the cart. The Food comes in through the intent's "food"
 * extra and is changed in place as the user picks a sauce and a count. refreshPrice rebuilds the
 * displayed total from that Food and the count text whenever either changes. Adding to the cart
 * needs a store id; without one the user is sent to FastOrderActivity instead.
 */
package cn.bralenor.pizza.activity.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.main.FastOrderActivity;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.entity.Food;
import cn.bralenor.pizza.entity.Sauce;
import cn.bralenor.pizza.image.ImageScaleType;
import cn.bralenor.pizza.utils.CartKeeper;
import cn.bralenor.pizza.utils.DensityUtils;

import java.util.ArrayList;

public class FoodDetailActivity extends Activity implements View.OnClickListener {

	private Food food;
	/**
	 * Cart bucket passed to CartKeeper.addOtherFood; it is -1 when the intent has no "tabId"
	 * extra.
	 */
	private int tabId;
	private ImageView imageView;
	private TextView priceText;
	private TextView countText;
	private LinearLayout sauceFrame;
	private LinearLayout ll_sauce_container;
	/**
	 * One tile per sauce, rebuilt by initSauceFrame(ArrayList) and walked on each tile click to
	 * move the selected state.
	 */
	private ArrayList<View> sauceViews;
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_detail);

		food = (Food) getIntent().getSerializableExtra("food");
		tabId = getIntent().getIntExtra("tabId", -1);

		// initCountFrame must run before initNavigationBar, because initNavigationBar calls
		// refreshPrice, which parses countText.
		initCountFrame();
		initNavigationBar(food.name);

		inflater = LayoutInflater.from(FoodDetailActivity.this);
		imageView = (ImageView) findViewById(R.id.imageView);
		// The image is requested at full screen width and 220dp high.
		DominosApp.getImageLoader().DisplayImage(food.largeImageUrl, ImageScaleType.FITOUTSIDE,
				DensityUtils.getScreenWidth(this),
				DensityUtils.dp2Px(this, 220), imageView, null);

		sauceFrame = (LinearLayout) findViewById(R.id.sauceFrame);
		ll_sauce_container = (LinearLayout) findViewById(R.id.ll_sauce_container);
		initSauceFrame();
	}

	private void initSauceFrame() {
		// The sauce container is made visible only here, so foods with no sauces never build or
		// show the sauce grid.
		if (food.foodSauces.size() > 0) {
			ll_sauce_container.setVisibility(View.VISIBLE);
			initSauceFrame(food.foodSauces);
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

	private void refreshPrice() {
		// countText must always hold a parsable integer; onClick keeps it at 1 or more.
		int count = Integer.parseInt(countText.getText().toString());
		// Resetting to the base price on every call keeps repeated refreshes from adding the sauce
		// price more than once.
		food.salesAmount = food.price;
		// The add price counts only when a sauce id has been recorded and the stored position is
		// inside the list; for example price 30, add price 5 and count 2 show 35 * 2 = 70 after
		// the currency string.
		if (food.chooseFoodSaucePosition < food.foodSauces.size() && food.foodSauceId != null) {
			Sauce sauce = food.foodSauces.get(food.chooseFoodSaucePosition);
			food.salesAmount += sauce.getAddPrice();
			food.foodSauceAddPrice = sauce.getAddPrice();
		}
		priceText.setText(new StringBuilder().append(getString(R.string.rmb))
				.append(food.salesAmount * count).toString());
	}

	private void initCountFrame() {
		countText = (TextView) findViewById(R.id.countText);

		findViewById(R.id.countMinusBtn).setOnClickListener(this);
		findViewById(R.id.countAddBtn).setOnClickListener(this);
		findViewById(R.id.addToCart).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The count is read before the switch, so the add-to-cart branch uses the value shown at
		// the moment of the click.
		int count = Integer.parseInt(countText.getText().toString());
		switch (v.getId()) {
		case R.id.countMinusBtn:
			// Decrement stops at 1, but the price is refreshed either way.
			if (count > 1) {
				countText.setText(String.valueOf(count - 1));
			}
			refreshPrice();
			break;
		case R.id.countAddBtn:
			countText.setText(String.valueOf(count + 1));
			refreshPrice();
			break;
		case R.id.addToCart:
			// On success the cart count broadcast goes out and the screen closes; without a store
			// id the screen stays open under FastOrderActivity.
			if (CartKeeper.hasStoreId()) {
				if (food != null) {
					food.count = count;
					CartKeeper.addOtherFood(tabId, food);
					sendBroadcast(new Intent("com.dominos.pizza.activity.menufragmentact.refreshCartCount"));
					DominosApp.showToast(R.string.added_to_cart);
					finish();
				}
			} else {
				Intent intent = new Intent(FoodDetailActivity.this,
						FastOrderActivity.class);
				intent.putExtra("hasAddress", false);
				intent.putExtra("needJumpToMenu", false);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Wires one sauce tile: records it in sauceViews, loads its 55dp image and name, and sets its
	 * starting selected state from food.chooseFoodSaucePosition. sauceViews must already exist,
	 * which initSauceFrame(ArrayList) ensures.
	 */
	private void printPizzaSauce(View view, final Sauce sauce, final int position) {
		sauceViews.add(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked tile and its image and name are disabled and every other tile is
				// enabled, so exactly one tile looks selected.
				for (View view : sauceViews) {
					view.setEnabled(view != v);
					view.findViewById(R.id.imageFrame).setEnabled(view != v);
					view.findViewById(R.id.nameText).setEnabled(view != v);
				}
				food.foodSauceId = sauce.getId();
				food.chooseFoodSaucePosition = position;
				refreshPrice();
			}
		});
		int width = DensityUtils.dp2Px(this, 55);
		DominosApp.getImageLoader().DisplayImage(sauce.getImageUrl(), ImageScaleType.FITINSIDE, width,
				width, (ImageView) view.findViewById(R.id.imageView), null);

		((TextView) view.findViewById(R.id.nameText)).setText(sauce.getName());

		// The chosen sauce is shown in its disabled state
		boolean enabled = false;
		if (food.chooseFoodSaucePosition != position) {
			enabled = true;
		}
		view.setEnabled(enabled);
		view.findViewById(R.id.imageFrame).setEnabled(enabled);
		view.findViewById(R.id.nameText).setEnabled(enabled);
	}

	private void initSauceFrame(ArrayList<Sauce> sauces) {
		sauceFrame.removeAllViews();
		sauceViews = new ArrayList<View>();
		int sauceIndex = 0;
		// Sauces are laid out four per row
		int row = (sauces.size() + 3) / 4;
		for (int i = 0; i < row; i++) {
			// Each row starts at index 4 * i, which keeps the indices passed to printPizzaSauce
			// equal to list positions.
			sauceIndex = 4 * i;
			View linearView = inflater.inflate(R.layout.linear_item_sauces,
					null);
			ArrayList<View> itemViews = new ArrayList<View>();
			itemViews.add(linearView.findViewById(R.id.item1));
			itemViews.add(linearView.findViewById(R.id.item2));
			itemViews.add(linearView.findViewById(R.id.item3));
			itemViews.add(linearView.findViewById(R.id.item4));
			for (View view : itemViews) {
				if (sauceIndex < sauces.size()) {
					printPizzaSauce(view, sauces.get(sauceIndex), sauceIndex);
					sauceIndex++;
				} else {
					// Empty slots in the last row are INVISIBLE rather than GONE, so they still
					// take up their space.
					view.setVisibility(View.INVISIBLE);
				}
			}
			sauceFrame.addView(linearView);
		}
	}
}
