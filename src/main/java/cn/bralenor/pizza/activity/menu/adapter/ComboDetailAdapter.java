/*
 * Lists the slots of a combo. Each row shows the slot's product type name and the food currently
 * chosen for it, plus the pizza size for pizza slots. setData replaces the whole list, changeData
 * swaps a single slot after copying its chosen item sequence number, and getComboItems hands back
 * the same list object so the caller can read the selections.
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
import cn.bralenor.pizza.entity.ComboItem;
import cn.bralenor.pizza.entity.Food;
import cn.bralenor.pizza.entity.ItemSeq;
import cn.bralenor.pizza.image.ImageScaleType;
import cn.bralenor.pizza.utils.DensityUtils;
import cn.bralenor.pizza.utils.PizzaInfoUtils;

import java.util.ArrayList;

public class ComboDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	int imageWidth;
	int imageHeight;

	private ArrayList<ComboItem> comboItems;

	public ComboDetailAdapter(Context context) {
		inflater = LayoutInflater.from(context);

		// Starts empty so getCount returns 0 before setData is called.
		comboItems = new ArrayList<ComboItem>();

		// Width is two thirds of the screen, e.g. 720px on a 1080px screen; height is a fixed
		// 80dp.
		imageWidth = DensityUtils.getScreenWidth(context) * 2 / 3;
		imageHeight = DensityUtils.dp2Px(context, 80);
	}

	// 初始化
	public void setData(ArrayList<ComboItem> comboItems) {
		// Keeps the caller's list itself, not a copy; it must be non-null because getCount reads
		// its size.
		this.comboItems = comboItems;
		notifyDataSetChanged();
	}

	// 更改
	public void changeData(int position, ComboItem changedComboItem) {
		// Copies the chosen ItemSeq's number onto the item before storing it, so getChoosedItemSeq
		// must return non-null here.
		ItemSeq itemSeq = changedComboItem.getChoosedItemSeq();
		changedComboItem.itemSeq = itemSeq.itemSeq;
		comboItems.set(position, changedComboItem);
		notifyDataSetChanged();
	}

	// 获取已选项
	public ArrayList<ComboItem> getComboItems() {
		return comboItems;
	}

	@Override
	public int getCount() {
		return comboItems.size();
	}

	@Override
	public Object getItem(int position) {
		return comboItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.list_item_combo, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.itemNameText = (TextView) convertView.findViewById(R.id.itemNameText);
			holder.sizeText = (TextView) convertView.findViewById(R.id.sizeText);
			holder.foodNameText = (TextView) convertView.findViewById(R.id.foodNameText);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ComboItem comboItem = comboItems.get(position);
		holder.itemNameText.setText(comboItem.productTypeName);

		// Other foods are the default; pizza slots replace it with getChoosedFood and take the
		// size from the ItemSeq at itemSeqPosition.
		Food choosed = comboItem.getChoosedOtherFood();

		if (comboItem.isPizza()) {
			choosed = comboItem.getChoosedFood();
			holder.sizeText.setVisibility(View.VISIBLE);
			PizzaInfoUtils.showPizzaSize(holder.sizeText,
					comboItem.itemSeqs.get(comboItem.itemSeqPosition).pizzaSize);
		} else {
			// INVISIBLE keeps the size text's layout space, so non-pizza rows line up with pizza
			// rows.
			holder.sizeText.setVisibility(View.INVISIBLE);
		}

		if (choosed != null) {
			holder.foodNameText.setText(choosed.name);
			DominosApp.getImageLoader().DisplayImage(choosed.imageUrl, ImageScaleType.FITINSIDE,
					imageWidth, imageHeight, holder.imageView, null);
		} else {
			// Both text and image are cleared so a recycled row does not keep the previous slot's
			// food.
			holder.foodNameText.setText(null);
			holder.imageView.setImageDrawable(null);
		}

		return convertView;
	}

	class Holder {
		ImageView imageView;
		TextView itemNameText;
		TextView sizeText;
		TextView foodNameText;
	}

}
