/*
 * Lists combo packages, each with a square image, name, price and intro text. setData replaces the
 * whole list and refreshes, and rows are recycled through a Holder kept in the view tag.
 */
package cn.bralenor.pizza.activity.menu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.entity.Combo;
import cn.bralenor.pizza.image.ImageScaleType;
import cn.bralenor.pizza.utils.DensityUtils;

import java.util.ArrayList;

public class MenuPackageListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private int imageWidth;

	/**
	 * Starts empty so getCount returns 0 before setData.
	 */
	private ArrayList<Combo> pacs = new ArrayList<Combo>();

	public MenuPackageListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// 100dp in pixels, used for both sides of the image request.
		imageWidth = DensityUtils.dp2Px(context, 100);
	}

	public void setData(ArrayList<Combo> pacs) {
		// Stores the given list itself; it must be non-null because getCount reads its size.
		this.pacs = pacs;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pacs.size();
	}

	@Override
	public Object getItem(int position) {
		return pacs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Inflates only when no recycled view is offered; otherwise the Holder from the tag is
		// reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_package, null);
			holder = new Holder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
			holder.priceText = (TextView) convertView.findViewById(R.id.priceText);
			holder.contentText = (TextView) convertView.findViewById(R.id.contentText);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Combo pac = pacs.get(position);
		holder.nameText.setText(pac.name);
		// Price text is the currency string followed directly by the combo's price.
		holder.priceText.setText(new StringBuilder().append(
				inflater.getContext().getResources().getString(R.string.rmb)).append(pac.price)
				.toString());
		holder.contentText.setText(pac.intro);

		DominosApp.getImageLoader().DisplayImage(pac.imageUrl, ImageScaleType.FITOUTSIDE,
				imageWidth, imageWidth, holder.imageView, null);

		return convertView;
	}

	class Holder {
		ImageView imageView;
		TextView nameText;
		TextView priceText;
		TextView contentText;
	}

}
