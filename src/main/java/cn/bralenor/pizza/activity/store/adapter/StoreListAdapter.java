package cn.bralenor.pizza.activity.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.entity.Store;
import cn.bralenor.pizza.image.ImageScaleType;
import cn.bralenor.pizza.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 门店列表适配器. Positions match the markers StoreActivity puts on the map, so MyOverlay reads the
 * store of a tapped marker with getItem. The distance is shown only for a distance query; in choose
 * mode each row carries the check icon.
 */
public class StoreListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private boolean isChooseStore;
	private boolean isDistance;
	private int imageWidth;
	private ArrayList<Store> stores = new ArrayList<Store>();

	public StoreListAdapter(Context context, boolean isChooseStore) {
		inflater = LayoutInflater.from(context);
		this.isChooseStore = isChooseStore;
		// Store images are drawn 50dp square, as in the map popup.
		imageWidth = DensityUtils.dp2Px(context, 50);
	}

	/**
	 * @param isDistance true for the stores near the user, whose distances are shown
	 */
	public void setData(ArrayList<Store> stores, boolean isDistance) {
		this.stores = stores;
		this.isDistance = isDistance;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return stores.size();
	}

	@Override
	public Store getItem(int position) {
		return stores.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_store, null);
			holder = new Holder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
			holder.addressText = (TextView) convertView.findViewById(R.id.addressText);
			holder.openingTimeText = (TextView) convertView.findViewById(R.id.openingTimeText);
			holder.distanceText = (TextView) convertView.findViewById(R.id.distanceText);
			holder.checkIcon = convertView.findViewById(R.id.checkIcon);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Store store = getItem(position);
		DominosApp.getImageLoader().DisplayImage(store.imageUrl, ImageScaleType.FITOUTSIDE, imageWidth, imageWidth,
				holder.imageView, null);
		holder.nameText.setText(store.name);
		holder.addressText.setText(store.address);
		holder.openingTimeText.setText(store.openingTime);
		// A store without a distance (NaN) shows none; the unit is the one of the distance filter.
		if (isDistance && !Double.isNaN(store.distance)) {
			holder.distanceText.setVisibility(View.VISIBLE);
			holder.distanceText.setText(String.format(Locale.US, "%.1f", store.distance)
					+ inflater.getContext().getString(R.string._distance));
		} else {
			holder.distanceText.setVisibility(View.GONE);
		}
		holder.checkIcon.setVisibility(isChooseStore ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class Holder {
		ImageView imageView;
		TextView nameText;
		TextView addressText;
		TextView openingTimeText;
		TextView distanceText;
		View checkIcon;
	}
}
