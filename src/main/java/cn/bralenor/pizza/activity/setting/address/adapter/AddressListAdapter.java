/*
 * Lists the user's saved addresses and, in an edit mode, lets each row be deleted through an
 * asynchronous network call. The constructor records the cart's delivery address id unless the
 * cart is for self pickup, and that id blocks deletion of the matching row. setData swaps in the
 * list; edit and commit flip the mode and redraw. While editing, getView shows the delete and
 * arrow icons; otherwise it marks the row whose id matches AddressKeeper's stored address. A
 * successful delete removes the row from the same list object that setData supplied.
 */
package cn.bralenor.pizza.activity.setting.address.adapter;

import android.app.Activity;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeEngine;
import android.common.http.HttpInvokeItem;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.app.config.AppConfig;
import cn.bralenor.pizza.entity.Address;
import cn.bralenor.pizza.entity.Cart;
import cn.bralenor.pizza.invokeitems.address.DeleteAddressInvokeItem;
import cn.bralenor.pizza.utils.AddressKeeper;
import cn.bralenor.pizza.utils.CartKeeper;

import java.util.ArrayList;

public class AddressListAdapter extends BaseAdapter {
	
	/**
	 * Read by getView on every redraw, so changing it needs notifyDataSetChanged, which edit and
	 * commit both call.
	 */
	private boolean isEdit = false;
	private LayoutInflater inflater;
	private ArrayList<Address> addressList;
	/**
	 * Stays null when the cart is for self pickup, so the equals check in the delete listener
	 * never matches and any row may be deleted.
	 */
	private Guid cartAddressId;
	
	public AddressListAdapter(Context context){
		this.inflater = LayoutInflater.from(context);
		this.addressList= new ArrayList<Address>();
		Cart cart = CartKeeper.getCart();
		if(!cart.bySelf)
			this.cartAddressId = cart.addressId;
	}
	
	public void setData(ArrayList<Address> addressList){
		
		// The caller's list is kept by reference, so a later remove in deleteAddress also shrinks
		// the caller's list.
		this.addressList = addressList;
		this.notifyDataSetChanged();
		
	}

	public boolean isEdit(){
		return this.isEdit;
	}
	
	public void edit(){
		isEdit = true;
		this.notifyDataSetChanged();
	}
	
	public void commit(){
		this.isEdit = false;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		
		return this.addressList.size();
	}

	@Override
	public Object getItem(int position) {
		return addressList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		
		// Rows are recycled: a view is inflated only when none is passed in, and its child views
		// are cached in a Holder tag so later calls skip findViewById.
		if(convertView == null)
		{
			convertView = this.inflater.inflate(R.layout.list_item_address, null);
			holder =new Holder();
			holder.deleteIcon = convertView.findViewById(R.id.deleteIcon);
			holder.nameText = (TextView)convertView.findViewById(R.id.nameText);
			holder.phoneText = (TextView)convertView.findViewById(R.id.phoneText);
			holder.addressText = (TextView)convertView.findViewById(R.id.addressText);
			holder.defaultIcon =convertView.findViewById(R.id.defaultIcon);
			holder.intoIcon = convertView.findViewById(R.id.intoIcon);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder)convertView.getTag();
		}
		
		final Address address = addressList.get(position);
		
		holder.nameText.setText(address.recipientName);
		holder.phoneText.setText(address.recipientPhone);
		holder.addressText.setText(address.sku + " " + address.address);
		
		if(isEdit){
			holder.deleteIcon.setVisibility(View.VISIBLE);
			holder.intoIcon.setVisibility(View.VISIBLE);
			holder.defaultIcon.setVisibility(View.GONE);
			// The listener reads the address from the icon's tag, so the click always acts on the
			// address last bound to that recycled row.
			holder.deleteIcon.setTag(address);
			holder.deleteIcon.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					
					Address rowAddress = (Address)v.getTag();
					// the address used by the current cart cannot be deleted
					if(rowAddress.id.equals(cartAddressId))
						DominosApp.showToast(R.string.delete_using_address);
					else
						deleteAddress(AppConfig.getUserId(v.getContext()),rowAddress);
				}});
			
		}else{
			holder.deleteIcon.setVisibility(View.GONE);
			holder.intoIcon.setVisibility(View.GONE);
			Address defaultAddress = AddressKeeper.getAddress();
			// Ids are compared by their string form. AddressKeeper.getAddress() gives null when the
			// kept text can't be read, and then no row is marked.
			if(defaultAddress != null && address.id.toString().equals(defaultAddress.id.toString())){
				holder.defaultIcon.setVisibility(View.VISIBLE);
			}else
				holder.defaultIcon.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private void deleteAddress(Guid userId,final Address address){
		
		DeleteAddressInvokeItem item = new DeleteAddressInvokeItem(userId, address.id);
		DominosApp.getDominosEngine().invokeAsync(item, HttpInvokeEngine.MODE_NETWORK, true, new HttpEngineCallback(){

			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isInCacheMode) {
				
				// The inflater's context is cast to Activity, so the adapter must be built with an
				// Activity context; replies that arrive after the screen began finishing are
				// dropped.
				Activity activity = (Activity)inflater.getContext();
				if(activity.isFinishing())
					return;
				DeleteAddressInvokeItem.Result result = ((DeleteAddressInvokeItem)item).getOutPut();
				// Code 0 is handled as success; remove matches by Address.equals, so the row's
				// object must still be in the list for it to disappear.
				if(result.code == 0){
					addressList.remove(address);
					notifyDataSetChanged();
				}
				else{
					DominosApp.showToast(R.string.delete_failed);
				}
				
			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean isInCacheMode) {
				DominosApp.showToast(R.string.invoke_failed);
			}});
		
	}
	
	/**
	 * Child views of one row, cached in that row's tag.
	 */
	class Holder{
		
		View defaultIcon;
		View deleteIcon;
		TextView nameText;
		TextView phoneText;
		TextView addressText;
		View intoIcon;
		
	}

}
