/*
 * Lists alternative foods, each row with a square image, a name and a check mark. The check is
 * shown only on the row whose index equals the position given at construction. Row views are
 * recycled through a Holder kept in the view tag.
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
import cn.bralenor.pizza.entity.Food;
import cn.bralenor.pizza.image.ImageScaleType;
import cn.bralenor.pizza.utils.DensityUtils;

import java.util.ArrayList;

public class ChooseOtherFoodListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private int imageWidth;

	private ArrayList<Food> foods;
	/**
	 * Fixed at construction; a value outside 0..size-1, such as -1, leaves every row unchecked.
	 */
	private int choosedPosition;

	public ChooseOtherFoodListAdapter(Context context, ArrayList<Food> foods, int choosedPosition) {
		inflater = LayoutInflater.from(context);
		// 50dp in pixels, used for both width and height of the square image request.
		imageWidth = DensityUtils.dp2Px(context, 50);

		this.foods = foods;
		this.choosedPosition = choosedPosition;
	}

	@Override
	public int getCount() {
		return foods.size();
	}

	@Override
	public Food getItem(int position) {
		return foods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new row is inflated only when ListView offers no recycled view; otherwise the cached
		// Holder avoids repeated findViewById calls.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.list_item_choose_other, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.titleText = (TextView) convertView.findViewById(R.id.titleText);
			holder.checkIcon = convertView.findViewById(R.id.checkIcon);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Food food = foods.get(position);
		DominosApp.getImageLoader().DisplayImage(food.imageUrl, ImageScaleType.FITOUTSIDE,
				imageWidth, imageWidth, holder.imageView, null);
		holder.titleText.setText(food.name);

		// Both branches set visibility so a recycled row never keeps the check mark of the
		// position it showed before.
		if (choosedPosition == position) {
			holder.checkIcon.setVisibility(View.VISIBLE);
		} else {
			holder.checkIcon.setVisibility(View.GONE);
		}

		return convertView;
	}

	class Holder {
		ImageView imageView;
		TextView titleText;
		View checkIcon;
	}

}
