/*
 * Dialog for choosing a quantity of a food and adding it to the cart from the menu list. Callers
 * must pass the host activity, the source view, the tab id and the Food through setFood before the
 * add button does anything, since its listener is attached there. On a successful add it updates
 * the activity's cart count, plays the add-to-cart animation from the source view, refreshes the
 * menu badges if MenuFragment is showing, and dismisses itself.
 */
package cn.bralenor.pizza.activity.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.MainFragmentActivity;
import cn.bralenor.pizza.activity.main.FastOrderActivity;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.entity.Food;
import cn.bralenor.pizza.utils.CartKeeper;

public class OtherFoodDialog extends Dialog implements View.OnClickListener {

	/**
	 * Host activity, used for cart count refresh, the animation and finding the current fragment.
	 */
	private MainFragmentActivity activity;
	/**
	 * Source view the add-to-cart animation starts from.
	 */
	private View view;
	private Food food;
	private int tabId;
	private TextView countText;

	public OtherFoodDialog(Context context) {
		super(context, R.style.MyDialog);
		init();
	}

	public OtherFoodDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		// This constructor keeps the default dialog theme; the other two use R.style.MyDialog.
		super(context, cancelable, cancelListener);
		init();
	}

	public OtherFoodDialog(Context context, int theme) {
		super(context, R.style.MyDialog);
		init();
	}

	private void init() {
		setContentView(R.layout.dialog_other_food);
		initCountFrame();
	}

	private void initCountFrame() {
		countText = (TextView) findViewById(R.id.countText);

		findViewById(R.id.minusBtn).setOnClickListener(this);
		findViewById(R.id.addBtn).setOnClickListener(this);
	}

	public void setFood(MainFragmentActivity activity, View view, int tabId,
			Food food) {
		this.activity = activity;
		this.view = view;
		this.tabId = tabId;
		this.food = food;

		((TextView) findViewById(R.id.nameText)).setText(food.name);
		((TextView) findViewById(R.id.contentText)).setText(food.intro);
		// The add button gets its listener only once a food is set, so clicks before setFood are
		// ignored.
		findViewById(R.id.addToCartBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int count = Integer.parseInt(countText.getText().toString());
		switch (v.getId()) {
		case R.id.minusBtn:
			// Count stays at 1 or more; no price is shown here, so nothing else is refreshed.
			if (count > 1) {
				countText.setText(String.valueOf(count - 1));
			}
			break;
		case R.id.addBtn:
			countText.setText(String.valueOf(count + 1));
			break;
		case R.id.addToCartBtn:
			if (CartKeeper.hasStoreId()) {
				if (food != null) {
					food.count = count;
					CartKeeper.addOtherFood(tabId, food);
					activity.refreshCartCount();
					activity.showAddToCartAnim(view, tabId);

					Fragment fragment = activity.getCurrentFragment();
					// Badge refresh happens only when the menu tab is the one on screen.
					if (fragment instanceof MenuFragment) {
						MenuFragment menuFragment = (MenuFragment) fragment;
						menuFragment.onCountChanged();
					}

					DominosApp.showToast(R.string.added_to_cart);
				}
				// The dialog closes after a store id check passes, even if no food was set.
				dismiss();
			} else {
				// Without a store id the dialog stays open and FastOrderActivity is started with
				// hasAddress false.
				Intent intent = new Intent(getContext(),
						FastOrderActivity.class);
				intent.putExtra("hasAddress", false);
				getContext().startActivity(intent);
			}
			break;
		}
	}
}
