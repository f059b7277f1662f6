/*
 * Supplies the rows of the order history list. It holds the loaded orders and binds each one to a
 * recycled row showing its number, time, price, progress and payment status. The screen calls
 * setData to replace the orders and addData to append a page. Both then notify the list so it
 * redraws.
 */
package cn.bralenor.pizza.activity.setting.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.entity.Order;
import cn.bralenor.pizza.view.OrderProgressView;

import java.util.ArrayList;

public class MyOrderListAdapter extends BaseAdapter {

	/**
	 * Starts empty. setData stores the caller's list object itself, so a later addData appends
	 * into that same list.
	 */
	private ArrayList<Order> orders;
	private LayoutInflater inflater;
    /**
     * Used to look up the payment status strings in getView.
     */
    private Context context;

	/**
	 * Holds a row's child views in the row's tag, so a recycled row needs no further findViewById
	 * calls.
	 */
	class Holder {
		TextView orderNumText;
		TextView orderTimeText;
		TextView priceText;
		TextView statusText;
		OrderProgressView progressBar;
		TextView payStatusTitle;
		TextView payStatusText;
	}

	public MyOrderListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		orders = new ArrayList<Order>();
        this.context = context;
	}
	
	public void addData(ArrayList<Order> orders) {
		this.orders.addAll(orders);
		notifyDataSetChanged();
	}
	
	public void setData(ArrayList<Order> orders) {
		this.orders = orders;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the row position and carries nothing that identifies the order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A null convertView means there is no row to recycle, so a new row is inflated and its
		// views are looked up once. Otherwise the holder saved in the row's tag is reused.
		if (convertView == null) {
			holder = new Holder();
			// Inflating with a null parent means the root layout params of the item layout are not
			// applied.
			convertView = inflater.inflate(R.layout.list_item_order, null);
			holder.orderNumText = (TextView) convertView.findViewById(R.id.orderNumText);
			holder.orderTimeText = (TextView) convertView.findViewById(R.id.orderTimeText);
			holder.priceText = (TextView) convertView.findViewById(R.id.priceText);
			holder.progressBar = (OrderProgressView) convertView.findViewById(R.id.progressBar);
			holder.statusText = (TextView) convertView.findViewById(R.id.statusText);
			holder.payStatusTitle = (TextView) convertView.findViewById(R.id.pay_status_title);
			holder.payStatusText = (TextView) convertView.findViewById(R.id.pay_status_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Order order = orders.get(position);
        // A payMethod of 0 hides both payment views. Any other value shows them, and
        // onlinePaymentStatus 0 then reads as unpaid and 1 as paid.
        if(order.payMethod == 0){
            holder.payStatusTitle.setVisibility(View.GONE);
            holder.payStatusText.setVisibility(View.GONE);
        }else{
            holder.payStatusTitle.setVisibility(View.VISIBLE);
            holder.payStatusText.setVisibility(View.VISIBLE);
            if(order.onlinePaymentStatus == 0){
                holder.payStatusText.setText(context.getString(R.string.unpaid_order));
            }else if(order.onlinePaymentStatus == 1){
                holder.payStatusText.setText(context.getString(R.string.have_paid));
            }
        }
		holder.orderNumText.setText(order.num);
		holder.orderTimeText.setText(order.postTime);
		// Puts the rmb string resource, read through the inflater's context, in front of the
		// amount.
		holder.priceText.setText(inflater.getContext().getString(R.string.rmb) + order.amount);
		// The progress view's level is set straight from the order's numeric status.
		holder.progressBar.setLevel(order.status);
		holder.statusText.setText(order.getStatusStr());

		return convertView;
	}

}
