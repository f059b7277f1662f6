/*
 * A map marker overlay that shows a store popup when a marker is tapped and opens the store detail
 * screen when that popup is clicked. onTap(int) takes the store at the same index from the list
 * adapter, fills the inflated popup view and shows it. The tapped store is kept in a field that
 * onClickedPopup sends on. Tapping the map elsewhere hides the popup.
 */
package cn.bralenor.pizza.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.store.StoreActivity;
import cn.bralenor.pizza.activity.store.StoreDetailActivity;
import cn.bralenor.pizza.activity.store.adapter.StoreListAdapter;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.entity.Store;
import cn.bralenor.pizza.image.ImageScaleType;
import cn.bralenor.pizza.utils.DensityUtils;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyOverlay extends ItemizedOverlay implements PopupClickListener {
	
	private Context context;
	private PopupOverlay pop = null;//弹出泡泡图层，浏览节点时使用
	private View popup;
	private StoreListAdapter adapter;
	/**
	 * The store from the last marker tap; it is null until a marker has been tapped, and
	 * onClickedPopup relies on it.
	 */
	private Store store;
	private boolean isChooseStore;
	/**
	 * 50dp converted to pixels, used as both the width and the height of the popup image.
	 */
	private int imageWidth;
	/**
	 * The marker drawable's height, passed to showPopup so the popup is placed relative to the
	 * marker.
	 */
	private int height;
	
	public MyOverlay(Context context, boolean isChooseStore,
			Drawable defaultMarker, MapView mapView, StoreListAdapter adapter) {
		super(defaultMarker, mapView);
		this.context = context;
		
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		imageWidth = DensityUtils.dp2Px(mapView.getContext(), 50);
		height = defaultMarker.getIntrinsicHeight();
		// 创建一个popupoverlay
		pop = new PopupOverlay(mapView, this);
		this.isChooseStore = isChooseStore;
		this.adapter = adapter;
		popup = layoutInflater.inflate(R.layout.map_popup, null);
	}
	
	@Override
	public boolean onTap(int index) {
		// The same index is used for the adapter and for getItem, so the overlay's items and the
		// adapter rows must be in the same order.
		store = (Store) adapter.getItem(index);

		DominosApp.getImageLoader().DisplayImage(store.imageUrl, ImageScaleType.FITOUTSIDE,
				imageWidth, imageWidth, (ImageView) popup.findViewById(R.id.imageView), null);
		((TextView) popup.findViewById(R.id.nameText)).setText(store.name);
		((TextView) popup.findViewById(R.id.addressText)).setText(store.address);
		pop.showPopup(popup, getItem(index).getPoint(), height);
		return true;
	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mMapView) {
		hidePop(mMapView);
		return false;
	}
	
	public void hidePop(MapView mMapView) {
		// 销毁弹出框
		if (pop != null) {
			pop.hidePop();
			mMapView.removeView(popup);
		}
	}

	@Override
	public void onClickedPopup(int index) {
		Intent intent = new Intent(context, StoreDetailActivity.class);
		intent.putExtra("store", store);
		intent.putExtra("isChooseStore", isChooseStore);
		// In choose mode started from StoreActivity, FLAG_ACTIVITY_FORWARD_RESULT passes the
		// detail screen's result back to whoever started StoreActivity, and finishing
		// StoreActivity lets that result arrive there. In choose mode from any other context,
		// nothing is opened.
		if (isChooseStore) {
			if (context instanceof StoreActivity) {
				StoreActivity storeActivity = (StoreActivity) context;
				context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
				storeActivity.finish();
			}
		} else {
			context.startActivity(intent);
		}
	}
}
