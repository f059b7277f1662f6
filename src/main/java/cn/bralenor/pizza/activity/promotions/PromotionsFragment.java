/*
 * Lists coupons in a ListView. On creating its view it shows a loading indicator and requests the
 * coupon list for the current language, then fills the adapter on success. Tapping a row opens
 * PromotionsDetailActivity with that coupon.
 */
package cn.bralenor.pizza.activity.promotions;

import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeEngine;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.promotions.adapter.PromotionsListAdapter;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.entity.Coupon;
import cn.bralenor.pizza.invokeitems.promotions.CouponsInvokeItem;
import cn.bralenor.pizza.utils.LanguageUtils;

import java.util.ArrayList;

public class PromotionsFragment extends Fragment implements AdapterView.OnItemClickListener {
	private PromotionsListAdapter adapter;
	private View loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_promotions, null);

		//loading
		loading = contentView.findViewById(R.id.loading);

		//title
		((TextView) contentView.findViewById(R.id.activity_title)).setText(R.string.main_menu_promotions);

		adapter = new PromotionsListAdapter(getActivity());
		ListView listView = (ListView) contentView.findViewById(R.id.listView);
		// Rows are separated by a 1 pixel line in the theme colour.
		listView.setDivider(getResources().getDrawable(R.color.theme));
		listView.setDividerHeight(1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		queryCoupons();

		return contentView;
	}

	private void queryCoupons() {
		loading.setVisibility(View.VISIBLE);
		CouponsInvokeItem invokeItem = new CouponsInvokeItem(LanguageUtils.getLanguageInvokeCode(getActivity()));
		DominosApp.getDominosEngine().invokeAsync(invokeItem, HttpInvokeEngine.MODE_CACHE_THEN_NETWORK, true, new HttpEngineCallback() {
			public void handleSuccess(HttpInvokeItem invokeItem, boolean isCache) {
				ArrayList<Coupon> coupons = ((CouponsInvokeItem) invokeItem).getOutPut();
				// isAdded skips replies that arrive after the fragment has left its activity, when
				// its adapter and views are no longer shown.
				if (isAdded()) {
					adapter.setData(coupons);
					loading.setVisibility(View.GONE);
				}
			}

			public void handleFailure(HttpInvokeItem invokeItem, boolean isCache) {
				// Only a failure not coming from the cache shows a toast and hides the indicator;
				// a cache failure leaves loading visible.
				if (isAdded() && !isCache) {
					DominosApp.showToast(R.string.invoke_failed);
					loading.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), PromotionsDetailActivity.class);
		// The tapped Coupon is put into the intent as the "coupon" extra that
		// PromotionsDetailActivity reads in onCreate.
		Coupon coupon = (Coupon) parent.getItemAtPosition(position);
		intent.putExtra("coupon", coupon);
		startActivity(intent);
	}
}
