/*
 * Lets the user enter an e-coupon code and, after a server check and the user's confirmation,
 * redeems it into the cart held by CartKeeper. The verify button leads either to
 * FastOrderActivity, when no store has been chosen, or to checkCode(). checkCode() rejects an
 * empty cart and otherwise asks the server about the code; a confirmed check leads to
 * exchangeCode(). exchangeCode() applies local coupon limits before storing the coupon. While a
 * request or the confirm dialog is pending, verifyBtn stays disabled and the loading view is
 * shown; each outcome on a live activity restores both.
 */
package cn.bralenor.pizza.activity.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeEngine;
import android.common.http.HttpInvokeItem;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.main.FastOrderActivity;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.entity.Cart;
import cn.bralenor.pizza.entity.CheckEcouponCodeResult;
import cn.bralenor.pizza.entity.Coupon;
import cn.bralenor.pizza.entity.ExchangeEcouponCodeResult;
import cn.bralenor.pizza.invokeitems.order.CheckEcouponCodeInvokeItem;
import cn.bralenor.pizza.invokeitems.order.ExchangeEcouponCodeInvokeItem;
import cn.bralenor.pizza.utils.CartKeeper;

/**
 * e劵界面
 */
public class EcouponActivity extends Activity {

	/** 兑换电子券的resultCode */
	private final int EcouponResultCode = 112;
	/**
	 * Holds this activity so the anonymous listeners below can use it as a Context.
	 */
	private Activity activity;
	private EditText nameEdit;
	private TextView verifyBtn;
	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecoupon);
		activity = this;
		initNavigationBar();
		verifyBtn = (TextView) findViewById(R.id.verifyBtn);
		verifyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a chosen store, the code is not checked at all; the user is sent to pick
				// an address or store first, with both flags false.
				if (!CartKeeper.hasStoreId()) {
					Intent intent = new Intent(activity, FastOrderActivity.class);
					intent.putExtra("hasAddress",false);
					intent.putExtra("needJumpToMenu", false);
					startActivity(intent);
			    } else {
					InputMethodManager inputMethodManager = (InputMethodManager) EcouponActivity.this.getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			        checkCode();
				}
			}
		});
		
		loading = findViewById(R.id.loading);
		loading.setVisibility(View.GONE);
	}

	/**
	 * 初始化标题栏
	 */
	private void initNavigationBar() {
		((TextView) findViewById(R.id.activity_title)).setText(R.string.main_ecoupon_list);

		ImageView btn = (ImageView) findViewById(R.id.imageLeftBtn);
		btn.setImageResource(R.drawable.action_back);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The back button also reports 112, so the caller receives this code even when
				// nothing was redeemed.
				EcouponActivity.this.setResult(EcouponResultCode);
				onBackPressed();
			}
		});
		nameEdit = (EditText) findViewById(R.id.nameEdit);
	}
	
	/**
	 * 校验电子券码
	 */
	private void checkCode() {
        // A cart counts as empty when it has no combos, pizzas, products or coupons; the dialog's
        // single button only dismisses it.
        if(!isCartHasGoods()){
        	AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("提示").setMessage(getResources().getString(R.string.e_coupon_cue_words)).setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
        }else{
        	verifyBtn.setEnabled(false);
			loading.setVisibility(View.VISIBLE);
			// The trimmed text is sent as is; an empty field is not rejected here.
			CheckEcouponCodeInvokeItem invokeItem = new CheckEcouponCodeInvokeItem(nameEdit.getText().toString().trim());
			DominosApp.getDominosEngine().invokeAsync(invokeItem, HttpInvokeEngine.MODE_NETWORK, true, new HttpEngineCallback() {
				@Override
				public void handleSuccess(HttpInvokeItem item, boolean cached) {
					final CheckEcouponCodeResult result = ((CheckEcouponCodeInvokeItem) item).getOutPut();
					// Callbacks may arrive after the user left, so views and dialogs are only
					// touched while the activity is not finishing.
					if (!isFinishing()) {
						// Only code 0 counts as a valid code; any other code shows the server's
						// message and re-enables the button.
						if (result.code==0) {
							AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("确认").setMessage(result.message).setPositiveButton("是", new DialogInterface.OnClickListener() {
	
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The button stays disabled here because exchangeCode()
									// disables it again and restores it when its request ends.
									exchangeCode();
								}
							}).setNegativeButton("否", new DialogInterface.OnClickListener() {
	
								@Override
								public void onClick(DialogInterface dialog, int which) {
									verifyBtn.setEnabled(true);
									loading.setVisibility(View.GONE);
								}
	
							}).setOnCancelListener(new DialogInterface.OnCancelListener() {
	
								@Override
								public void onCancel(DialogInterface dialog) {
									verifyBtn.setEnabled(true);
									loading.setVisibility(View.GONE);
								}
	
							}).create();
							// Touching outside cannot close the dialog; the back key cancels it,
							// which restores the button as "否" does.
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
						} else {
							verifyBtn.setEnabled(true);
							loading.setVisibility(View.GONE);
							DominosApp.showToast(result.message);
						}
					}
				}
	
				@Override
				public void handleFailure(HttpInvokeItem item, boolean cached) {
					if (!isFinishing()) {
						verifyBtn.setEnabled(true);
						loading.setVisibility(View.GONE);
						DominosApp.showToast(R.string.invoke_failed);
					}
				}
			});
        }
	}

	/**
	 * 判断购物车中是否有商品
	 */
	private boolean isCartHasGoods() {
		boolean isHasGoods = false;
		Cart mcart = CartKeeper.getCart();
		if(mcart != null && (mcart.combos.size() > 0 || mcart.pizzas.size() > 0 || mcart.products.size() > 0 || mcart.coupons.size() > 0)){
			isHasGoods = true;
		}
		return isHasGoods;
	}

	/**
	 * 兑换券
	 */
	private void exchangeCode() {
		verifyBtn.setEnabled(false);
		loading.setVisibility(View.VISIBLE);
		// The code is read again from the field rather than reused from the check.
		ExchangeEcouponCodeInvokeItem invokeItem = new ExchangeEcouponCodeInvokeItem(nameEdit.getText().toString().trim());
		DominosApp.getDominosEngine().invokeAsync(invokeItem, HttpInvokeEngine.MODE_NETWORK, true, new HttpEngineCallback() {
			@Override
			public void handleSuccess(HttpInvokeItem item, boolean cached) {
				
				ExchangeEcouponCodeResult result = ((ExchangeEcouponCodeInvokeItem) item).getOutPut();
				if (!isFinishing()) {
					if (result.code==0) {
						// The field is cleared on any successful reply, even if the coupon is then
						// refused locally below.
						nameEdit.getText().clear();
						
						Cart currentCart = CartKeeper.getCart();
						int freeCount = 0;
						int discountCount = 0;
						
						// i counts coupons scanned before a match. The break skips i++, so i
						// reaches coupons.size() only when no coupon has the same code. For
						// example, with 3 coupons and a match on the second, i stops at 1 and
						// nothing is added.
						int i = 0;
						for (Coupon coupon : currentCart.coupons){
							// Types 1 and 2 are counted as discount coupons; every other type
							// counts as free.
							if(coupon.type==1 || coupon.type==2){
								discountCount ++;
							} else {
								freeCount ++;
							}
							if(result.coupon.code.equals(coupon.code)){
								DominosApp.showToast(R.string.coupon_has_add);
								break;
							}
							i++;
						}
						
						if(i == currentCart.coupons.size()){
							// With no duplicate, the counts cover the whole cart. A third
							// free-type coupon is refused when exactly two are present, and a
							// second discount-type coupon is refused when exactly one is present.
							if(freeCount == 2 && result.coupon.type!=1 && result.coupon.type!=2){
								DominosApp.showToast(R.string.ecoupon_control_toast);
							} else if(discountCount == 1 && (result.coupon.type==1 || result.coupon.type==2)){
								DominosApp.showToast(R.string.ecoupon_not_for_free_count);
							} else {
								CartKeeper.setCoupon(result.coupon);
								// Result code 112 tells the caller that the cart's coupons
								// changed.
								EcouponActivity.this.setResult(EcouponResultCode);
								DominosApp.showToast(result.message);
							}
						}
						
						// Reached after a duplicate, a refusal or a successful add, so the button
						// comes back in all three cases.
						verifyBtn.setEnabled(true);
						loading.setVisibility(View.GONE);
					} else {
						verifyBtn.setEnabled(true);
						loading.setVisibility(View.GONE);
						nameEdit.getText().clear();
						DominosApp.showToast(result.message);
					}
				}
			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean cached) {
				if (!isFinishing()) {
					verifyBtn.setEnabled(true);
					loading.setVisibility(View.GONE);
					DominosApp.showToast(R.string.invoke_failed);
				}
			}
		});
	}

}
