/*
 * Shows a read-only summary of a checked order passed in the intent: the delivery fee, the total,
 * one row per combo, pizza and product, and then the items inside coupon groups. A coupon-name
 * list goes into a separate text view. Rows are inflated from the same layout and appended to
 * contentFrame in the order printCart calls them. Tapping the phone text starts a call to that
 * number.
 */
package cn.bralenor.pizza.activity.cart;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.entity.CheckOrderResult;
import cn.bralenor.pizza.entity.Combo;
import cn.bralenor.pizza.entity.ComboItem;
import cn.bralenor.pizza.entity.Coupon;
import cn.bralenor.pizza.entity.CouponGroup;
import cn.bralenor.pizza.entity.Food;
import cn.bralenor.pizza.entity.Pizza;
import cn.bralenor.pizza.utils.CartKeeper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CartDetailActivity extends Activity implements
		View.OnClickListener {

	private LinearLayout contentFrame;
	private LayoutInflater inflater;
	/**
	 * Read from the intent in onCreate; printCart dereferences it without a null check.
	 */
	private CheckOrderResult result;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart_detail);
		
		result = (CheckOrderResult) getIntent().getSerializableExtra("checkOrderResult");
		inflater = LayoutInflater.from(this);
		
		// Must be looked up before printCart, which appends every row to it.
		contentFrame = (LinearLayout)findViewById(R.id.contentFrame);
		initNavigationBar();
		findViewById(R.id.callText).setOnClickListener(this);
		printCart();
	}
	
	private void initNavigationBar() {
		TextView siteTitle = (TextView) findViewById(R.id.activity_title);
		siteTitle.setText(R.string.order_detail);
		
		ImageView imageLeftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		imageLeftBtn.setImageResource(R.drawable.action_back);
	    imageLeftBtn.setOnClickListener(this);
	       
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.imageLeftBtn:
			onBackPressed();
			break;
		case R.id.callText:
			// The dialled number is whatever text the view shows; ACTION_CALL places the call
			// directly instead of opening the dialer.
			String phone = ((TextView)v).getText().toString();
			Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)); 
			startActivity(phoneIntent);
			break;
		}
	}
 	
	/***
	 * @Description 打印订单
	 */
	public void printCart() {
		// cart list
		CartKeeper.getCart();
		
		((TextView)findViewById(R.id.transportPriceText)).setText(getString(R.string.rmb) + result.deliveryFee);
		((TextView)findViewById(R.id.totalText)).setText(getString(R.string.rmb) + (result.allAmount + result.deliveryFee));
		
		// Each section is skipped when null, so the rows appear in this order: combos, pizzas,
		// products, then coupon items. The total shown above is allAmount plus deliveryFee.
		if(result.combos!=null)
			printCombos(result.combos);
		if(result.pizzas!=null)
			printPizzas(result.pizzas);
		if(result.products!=null)
			printFoods(result.products);
		
		//优惠券
		if(result.coupons!=null) {
			// Stays null when no coupon qualifies, and setting null text leaves the view empty.
			String couponStr = null;
			Map<String, Boolean> isExist = new HashMap<String, Boolean>();
			for(Coupon coupon : result.coupons) {
				// Coupons of type 1 or 2 are skipped entirely, with neither their name nor their
				// group items shown.
				if(coupon.type!=1 && coupon.type!=2) {
					// A name is added only the first time its couponid appears, joined by
					// newlines; coupons A, B, A yield "A\nB".
					if(!isExist.containsKey(coupon.couponid)) {
						if(TextUtils.isEmpty(couponStr))
							couponStr = coupon.name;
						else 
							couponStr += "\n" + coupon.name;
					}
					
					// Group items print for every qualifying entry, including ones whose couponid
					// repeats; groupItems is assumed non-null.
					for(CouponGroup item : coupon.groupItems) {
						if(item.cartPizza!=null) {
							printPizza(item.cartPizza);
						}
						if(item.cartProduct!=null) {
							printFood(item.cartProduct);
						}
					}
					// The id is recorded only after the name and items are handled, so the first
					// entry with that id still adds its name.
					if(!isExist.containsKey(coupon.couponid)) {
						isExist.put(coupon.couponid, true);
					}
				}
			}
			((TextView)findViewById(R.id.couponText)).setText(couponStr);
		}
	}
	
	private void printCombos(ArrayList<Combo> combos) {
		for(Combo combo : combos) {
			// Every row shows unit price × count in countText and their product in priceText; for
			// example, 30 x 2 shows 60.
			View orderItem = inflater.inflate(R.layout.linear_item_order, null);
			((TextView)orderItem.findViewById(R.id.nameText)).setText(combo.name);
			((TextView)orderItem.findViewById(R.id.countText)).setText(getString(R.string.rmb) + combo.salesAmount + " x " + combo.count);
			((TextView)orderItem.findViewById(R.id.priceText)).setText(getString(R.string.rmb) + (combo.salesAmount * combo.count));
			// The combo's chosen foods are nested inside its own row rather than added to
			// contentFrame.
			LinearLayout comboFrame = (LinearLayout) orderItem.findViewById(R.id.comboFrame);
			
			if(combo.comboItems!=null) {
				for(ComboItem item : combo.comboItems) {
					printComboItems(comboFrame, item);
				}
			}
			contentFrame.addView(orderItem);
		}
	}
	private void printComboItems(LinearLayout comboFrame, ComboItem item) {
		View comboItem = inflater.inflate(R.layout.linear_item_order_combo, null);
		// Each ComboItem contributes its chosen food, always shown as "x 1" whatever the combo
		// count.
		Food food = item.getChoosedFood();
		((TextView)comboItem.findViewById(R.id.nameText)).setText(food.name);
		((TextView)comboItem.findViewById(R.id.countText)).setText("x 1");
		comboFrame.addView(comboItem);
	}
	
	private void printPizzas(ArrayList<Pizza> pizzas) {
		for(Pizza pizza : pizzas) {
			printPizza(pizza);
		}
	}
	/**
	 * Builds the same price-by-count row as combos, without nested items; coupon group pizzas also
	 * come through here.
	 */
	private void printPizza(Pizza pizza) {
		View orderItem = inflater.inflate(R.layout.linear_item_order, null);
		((TextView)orderItem.findViewById(R.id.nameText)).setText(pizza.name);
		((TextView)orderItem.findViewById(R.id.countText)).setText(getString(R.string.rmb) + pizza.salesAmount + " x " + pizza.count);
		((TextView)orderItem.findViewById(R.id.priceText)).setText(getString(R.string.rmb) + (pizza.salesAmount * pizza.count));
		contentFrame.addView(orderItem);
	}
	
	private void printFoods(ArrayList<Food> foods) {
		for(Food food : foods) {
			printFood(food);
		}
	}
	/**
	 * The same row layout for a product; printCart also calls it for products inside coupon
	 * groups.
	 */
	private void printFood(Food food) {
		View orderItem = inflater.inflate(R.layout.linear_item_order, null);
		((TextView)orderItem.findViewById(R.id.nameText)).setText(food.name);
		((TextView)orderItem.findViewById(R.id.countText)).setText(getString(R.string.rmb) + food.salesAmount + " x " + food.count);
		((TextView)orderItem.findViewById(R.id.priceText)).setText(getString(R.string.rmb) + (food.salesAmount * food.count));
		contentFrame.addView(orderItem);
	}
}
