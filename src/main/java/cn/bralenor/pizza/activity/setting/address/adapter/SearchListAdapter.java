/*
 * Shows a list of Sku entries as single text rows, one row per entry, and setData swaps in a new
 * list and redraws.
 */
package cn.bralenor.pizza.activity.setting.address.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.entity.Sku;

import java.util.ArrayList;

public class SearchListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Sku> skus;
	
	public SearchListAdapter(Context context){
		skus = new ArrayList<Sku>();
		this.inflater = LayoutInflater.from(context);
	}
	
	public void setData(ArrayList<Sku> skus){
		this.skus = skus;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.skus.size();
	}

	@Override
	public Object getItem(int position) {
		return skus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Each call inflates a fresh row and ignores convertView; the layout's root view must
		// itself be a TextView for the cast below to work.
		View view = this.inflater.inflate(R.layout.list_item_address_search, null);
		TextView textView = (TextView)view;
		textView.setText(this.skus.get(position).sku);
		return view;
	}

}
