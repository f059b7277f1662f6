/*
 * Shows the coupon choices attached to one food item from the intent and lets the user select one
 * row; rows that need a code get a text field that is checked on every keystroke. The rows live in
 * a LinearLayout that refreshList rebuilds from scratch whenever the selection changes, each row
 * followed by a divider. Selection and typed codes are stored back into the food's
 * OrderCouponItemSelection entries, and the confirm button reads them from there. A valid
 * confirmed choice goes to CartKeeper before the activity finishes with RESULT_OK.
 */
package cn.bralenor.pizza.activity.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.entity.Food;
import cn.bralenor.pizza.entity.OrderCouponItemSelection;
import cn.bralenor.pizza.image.ImageScaleType;
import cn.bralenor.pizza.utils.CartKeeper;
import cn.bralenor.pizza.utils.CouponCodeChecker;
import cn.bralenor.pizza.utils.DensityUtils;
import cn.bralenor.pizza.utils.KeyboadManager;

public class CartCouponsActivity extends Activity implements View.OnClickListener {

	private LayoutInflater inflater;
	private LinearLayout listView;

	/**
	 * Its orderCouponItemSelections list drives every row; isSelected and code are changed in
	 * place on its entries.
	 */
	private Food food;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KeyboadManager.initHideKeyboad(this);
		setContentView(R.layout.activity_cart_coupons);

		food = (Food) getIntent().getSerializableExtra("food");
		initNavigationBar();
		listView = (LinearLayout) findViewById(R.id.listView);
		inflater = LayoutInflater.from(this);
		// listView and inflater must be assigned before this call, because refreshList uses both.
		refreshList();
	}

	private void initNavigationBar() {
		TextView siteTitle = (TextView) findViewById(R.id.activity_title);
		siteTitle.setText(R.string.choose_coupon);

		// button back
		ImageView imageLeftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		imageLeftBtn.setImageResource(R.drawable.action_back);
		imageLeftBtn.setOnClickListener(this);
		// right button
		TextView textRightBtn = (TextView) findViewById(R.id.textRightBtn);
		textRightBtn.setText(R.string.sure);
		textRightBtn.setOnClickListener(this);
	}

	/**
	 * Appends one row and one divider per entry, so row i is child 2*i; with 3 coupons there are 6
	 * children and the third row is child 4. An empty list leaves the layout empty.
	 */
	private void refreshList() {
		listView.removeAllViews();
		for (int i = 0; i < food.orderCouponItemSelections.size(); i++) {
			listView.addView(buidItem(i));
			listView.addView(buildDivider());
		}
	}

	private View buidItem(final int position) {
		final OrderCouponItemSelection coupon = food.orderCouponItemSelections
				.get(position);
		View item = inflater.inflate(R.layout.list_item_promotions_order, null);
		final ImageView imageView = (ImageView) item
				.findViewById(R.id.imageView);
		TextView nameText = (TextView) item.findViewById(R.id.titleText);
		TextView contentText = (TextView) item.findViewById(R.id.contentText);
		final View editBg = item.findViewById(R.id.editBg);
		final EditText editText = (EditText) item.findViewById(R.id.editText);
		final TextView statusText = (TextView) item
				.findViewById(R.id.statusText);
		ImageView checkIcon = (ImageView) item.findViewById(R.id.checkIcon);

		nameText.setText(coupon.coupon.name);
		contentText.setText(coupon.coupon.description);
		// Code rows hide the image's container and show the code field; other rows load the image
		// and hide the field's container.
		if (coupon.needCode) {
			((View) imageView.getParent()).setVisibility(View.GONE);
			((View) editBg.getParent()).setVisibility(View.VISIBLE);
			// An empty code gives a gray field and blank status; otherwise the theme colour and
			// the "can" text when CouponCodeChecker accepts the code, red and the "cannot" text
			// when it does not. The watcher below repeats the same rule.
			if (TextUtils.isEmpty(coupon.code)) {
				editBg.setBackgroundResource(R.color.text_gray);
				statusText.setText("");
			} else {
				boolean isRight = CouponCodeChecker.isRight(coupon.code);
				editBg.setBackgroundResource(isRight ? R.color.theme
						: R.color.text_red);
				statusText
						.setText(isRight ? R.string.coupon_code_can
								: R.string.coupon_code_cannot);
			}
			// The stored text is set before the watcher is attached, so restoring it does not fire
			// afterTextChanged. If it did, a valid code would call setSelected, which rebuilds the
			// list and calls this method again, over and over.
			editText.setText(coupon.code);
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					OrderCouponItemSelection coupon = food.orderCouponItemSelections
							.get(position);
					// Writing the text into the entry lets the code survive the rebuild that
					// setSelected triggers.
					coupon.code = s.toString();
					if (TextUtils.isEmpty(coupon.code)) {
						editBg.setBackgroundResource(R.color.text_gray);
						statusText.setText("");
					} else {
						boolean isRight = CouponCodeChecker
								.isRight(coupon.code);
						editBg.setBackgroundResource(isRight ? R.color.theme
								: R.color.text_red);
						statusText
								.setText(isRight ? R.string.coupon_code_can
										: R.string.coupon_code_cannot);
						// A code that passes the checker also selects this row, which rebuilds the
						// whole list; the rebuilt row's field takes the focus and the cursor, so
						// typing goes on there.
						if (isRight) {
							setSelected(position);
							// position * 2 skips the dividers between rows; for example, row 2 is
							// child 4.
							EditText edit = (EditText) listView.getChildAt(position * 2).findViewById(R.id.editText);
							edit.requestFocus();
							// editText belongs to the row that was just replaced, so its cursor
							// end is copied onto the new field.
							edit.setSelection(editText.getSelectionEnd());
						}
					}

				}
			});
		} else {
			imageView.setImageResource(R.drawable.default_promotions);
			int imageWidth = DensityUtils.dp2Px(this, 100.0F);
			DominosApp.getImageLoader().DisplayImage(coupon.coupon.imageUrl, ImageScaleType.FITOUTSIDE,
					imageWidth, imageWidth, imageView, null);
			((View) editBg.getParent()).setVisibility(View.GONE);
		}
		// INVISIBLE keeps the icon's space in the row, so the text does not shift when the
		// selection moves.
		checkIcon.setVisibility(coupon.isSelected ? View.VISIBLE
				: View.INVISIBLE);
		// The click handler reads the position back from this tag.
		item.setTag(position);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelected((Integer) v.getTag());
			}
		});
		return item;
	}

	/**
	 * Selects only the given index and clears every other entry, then rebuilds all rows. An index
	 * outside the list clears them all.
	 */
	private void setSelected(int selected) {
		for (int i = 0; i < food.orderCouponItemSelections.size(); i++) {
			OrderCouponItemSelection coupon = food.orderCouponItemSelections
					.get(i);
			coupon.isSelected = i == selected;
		}
		refreshList();
	}

	/**
	 * A full-width divider 1 pixel high in the theme colour.
	 */
	private ImageView buildDivider() {
		ImageView divider = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		divider.setLayoutParams(params);
		divider.setBackgroundResource(R.color.theme);
		return divider;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageLeftBtn:
			onBackPressed();
			break;
		case R.id.textRightBtn:
			// Only the first selected entry is handled. With nothing selected the loop ends and
			// the screen stays open.
			for (OrderCouponItemSelection orderCouponItemSelection : food.orderCouponItemSelections) {
				if (orderCouponItemSelection.isSelected) {
					// 判断是否要密码优惠券
					if (orderCouponItemSelection.needCode) {
						// A missing or rejected code shows a toast and keeps the screen open; only
						// an accepted code reaches keepSelect.
						if (TextUtils.isEmpty(orderCouponItemSelection.code)) {
							DominosApp.showToast(R.string.coupon_code_hint);
						} else if (CouponCodeChecker
								.isRight(orderCouponItemSelection.code)) {
							keepSelect();
						} else {
							DominosApp.showToast(R.string.coupon_code_erro);
						}
					} else {
						keepSelect();
					}
					// 已经发现以选择的优惠券，跳出
					return;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Passes the food to CartKeeper first, then reports RESULT_OK and closes.
	 */
	private void keepSelect() {
		CartKeeper.selectCoupon(food);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Asks before leaving. Confirming finishes without setResult or CartKeeper, so the choices
	 * made here are not passed to CartKeeper.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.order_setting_unsave);
		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		builder.setNeutralButton(R.string.cancel, null);
		builder.create().show();
	}

}
