/*
 * Lists the coupons passed in the "coupons" extra, leaving out types 1 and 2 and repeated coupon
 * ids. Tapping a row opens PromotionsDetailActivity for that coupon.
 */
package cn.bralenor.pizza.activity.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.promotions.PromotionsDetailActivity;
import cn.bralenor.pizza.activity.promotions.adapter.PromotionsListAdapter;
import cn.bralenor.pizza.entity.Coupon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 已使用的优惠券
 */
public class UsesedCouponsActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private PromotionsListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		initNavigationBar();
		ListView listView = (ListView) findViewById(R.id.listView);
		adapter = new PromotionsListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		@SuppressWarnings("unchecked")
		final ArrayList<Coupon> coupons = (ArrayList<Coupon>) getIntent()
				.getSerializableExtra("coupons");
		// Without the extra, the adapter is never given data.
		if (coupons != null) {
			// The map serves as a set of seen couponid values, so the first coupon for each id is
			// kept in its original order. For example, ids A, B, A with free types yield A and B.
			Map<String, Boolean> isExist = new HashMap<String, Boolean>();
			ArrayList<Coupon> couponList = new ArrayList<Coupon>();
			for (Coupon coupon : coupons) {
				// Types 1 and 2 are skipped, as they are the discount kinds rather than free
				// items.
				if (!isExist.containsKey(coupon.couponid) && coupon.type != 1 && coupon.type != 2) {
					isExist.put(coupon.couponid, true);
					couponList.add(coupon);
				}
			}
			adapter.setData(couponList);
		}
	}
	/**
	 * 初始化标题栏
	 */
	private void initNavigationBar() {
		((TextView) findViewById(R.id.activity_title))
				.setText(R.string.usesed_coupon);

		ImageView btn = (ImageView) findViewById(R.id.imageLeftBtn);
		btn.setImageResource(R.drawable.action_back);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageLeftBtn:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, PromotionsDetailActivity.class);
		// The coupon comes from the adapter's filtered list, so positions match the rows shown.
		Coupon coupon = (Coupon) parent.getItemAtPosition(position);
		intent.putExtra("coupon", coupon);
		startActivity(intent);
	}

}
