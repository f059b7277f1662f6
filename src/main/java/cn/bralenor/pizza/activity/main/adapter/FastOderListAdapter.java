/*
 * Turns a list of cart items into quick-order rows showing name, count and line total, with the
 * unit-price frame and coupon button hidden. setData stores the caller's list itself and redraws,
 * and getData returns that same list object, so changes made to it are what the adapter shows on
 * its next redraw.
 */
package cn.bralenor.pizza.activity.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.entity.CartItem;

import java.util.ArrayList;

/**
 * 快速点餐ListView适配器
 *
 */
public class FastOderListAdapter extends BaseAdapter{

	private LayoutInflater inflater;// 加载布局
	private ArrayList<CartItem> items;
	
	public FastOderListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		items = new ArrayList<CartItem>();
	}
	
	public void setData(ArrayList<CartItem> cartItems){
		this.items = cartItems;
		notifyDataSetChanged();
	}
	public ArrayList<CartItem> getData(){
		return items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public CartItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Rows are recycled: a new row caches its child views in a Holder stored as the tag, and a
		// reused row reads the Holder back.
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.list_item_fast_order, null);
			holder.innerPriceFrame = convertView.findViewById(R.id.innerPriceFrame);
			holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
			holder.countText = (TextView) convertView.findViewById(R.id.countText);
			holder.finalPriceText = (TextView) convertView.findViewById(R.id.finalPriceText);
			holder.couponBtn = convertView.findViewById(R.id.couponBtn);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		CartItem item = getItem(position);
		// Both views are hidden on every bind, so no row in this list ever shows them.
		holder.innerPriceFrame.setVisibility(View.GONE);
		holder.nameText.setText(item.name);
		holder.countText.setText(String.valueOf(item.count));
		// Line total is the unit sales amount times the count, appended after the currency string;
		// for example, amount 39 and count 2 append 39 * 2.
		holder.finalPriceText.setText(new StringBuilder(inflater.getContext().getString(R.string.rmb)).append(item.salesAmount * item.count).toString());
		holder.couponBtn.setVisibility(View.GONE);
		
		return convertView;
	}
	
	/**
	 * Per-row cache of child views, so findViewById runs only when a row is first inflated.
	 */
	class Holder{
		View innerPriceFrame;
		TextView nameText;
		TextView countText;
		TextView finalPriceText;
		View couponBtn;
	}
}
