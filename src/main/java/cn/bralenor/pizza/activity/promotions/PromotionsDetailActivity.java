/*
 * Shows one coupon passed in the launching intent: its name as bar title and heading, its
 * description, and its image. It offers a button that opens MainFragmentActivity and a back button
 * that behaves like the system back key.
 */
package cn.bralenor.pizza.activity.promotions;

import android.app.Activity;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeEngine;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.MainFragmentActivity;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.entity.Coupon;
import cn.bralenor.pizza.image.ImageScaleType;
import cn.bralenor.pizza.invokeitems.promotions.HomepageImagesInvokeItem;
import cn.bralenor.pizza.utils.LanguageUtils;

import java.util.ArrayList;

public class PromotionsDetailActivity extends Activity implements View.OnClickListener {
	private ImageView imageView;
	private Coupon coupon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotions_detail);

		//初始化
		coupon = (Coupon) getIntent().getSerializableExtra("coupon");
		//初始化界面
		initNavigationBar(coupon.name);
		((TextView) findViewById(R.id.titleText)).setText(coupon.name);
		((TextView) findViewById(R.id.contentText)).setText(coupon.description);
		imageView = (ImageView) findViewById(R.id.imageView);
		findViewById(R.id.intoMenuBtn).setOnClickListener(this);
	}

	private void initNavigationBar(String titleText) {
		//title
		((TextView) findViewById(R.id.activity_title)).setText(titleText);
		ImageView imageLeftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		imageLeftBtn.setImageResource(R.drawable.action_back);
		imageLeftBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.intoMenuBtn:
			Intent intent = new Intent(this, MainFragmentActivity.class);
			intent.putExtra("tabId", R.id.radio2);
			// CLEAR_TOP finishes activities above an existing MainFragmentActivity in the task
			// instead of stacking a new one; the extra passes R.id.radio2 under "tabId".
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.imageLeftBtn:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			DominosApp.getImageLoader().DisplayImage(coupon.imageUrl, ImageScaleType.FITOUTSIDE, imageView.getWidth(), imageView.getHeight(), imageView, null);
		}
	}

	/**
	 * Fetches the homepage image list, cache first then network, and shows the image of the first
	 * entry whose id matches this coupon. Results are ignored once the activity is finishing, and
	 * failures do nothing.
	 */
	private void queryCouponImage() {
		HomepageImagesInvokeItem invokeItem = new HomepageImagesInvokeItem(LanguageUtils.getLanguageInvokeCode(this));
		DominosApp.getDominosEngine().invokeAsync(invokeItem, HttpInvokeEngine.MODE_CACHE_THEN_NETWORK, true, new HttpEngineCallback() {
			public void handleSuccess(HttpInvokeItem invokeItem, boolean isCache) {
				ArrayList<Coupon> coupons = ((HomepageImagesInvokeItem) invokeItem).getOutPut();
				if (!PromotionsDetailActivity.this.isFinishing()) {
					for (Coupon item : coupons) {
						//匹配正确的id
						if (item.id.equals(coupon.id)) {
							//加载正确的图片地址
							DominosApp.getImageLoader().DisplayImage(item.imageUrl, ImageScaleType.FITOUTSIDE, imageView.getWidth(), imageView.getHeight(), imageView, null);
							break;
						}
					}
				}
			}

			@Override
			public void handleFailure(HttpInvokeItem invokeItem, boolean isCache) {
			}
		});
	}
}
