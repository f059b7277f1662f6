/*
 * Shows food categories as a grid, two foods per list row. getCount and getItem map a flat row
 * index onto a category and a pair of foods by walking the categories in order, and the first row
 * of each category carries its title. Each bound food view gets a fresh click listener: foods with
 * sauce open FoodDetailActivity, the others open an OtherFoodDialog with a clone of the food.
 */
package cn.bralenor.pizza.activity.menu.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.MainFragmentActivity;
import cn.bralenor.pizza.activity.menu.FoodDetailActivity;
import cn.bralenor.pizza.activity.menu.OtherFoodDialog;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.entity.Food;
import cn.bralenor.pizza.entity.FoodCategory;
import cn.bralenor.pizza.image.ImageScaleType;
import cn.bralenor.pizza.utils.DensityUtils;

import java.util.ArrayList;

//其他菜单List
public class MenuOthersListAdapter extends BaseAdapter {

	/**
	 * Held only so the click listener can pass it to OtherFoodDialog.setFood; tabId travels with
	 * it to the detail screen and the dialog.
	 */
	private MainFragmentActivity activity;
	private int tabId;
	private LayoutInflater inflater;
	private int imageWidth;
	private int imageHeight;

	private ArrayList<FoodCategory> categories = new ArrayList<FoodCategory>();

	public MenuOthersListAdapter(MainFragmentActivity activity, int tabId) {
		this.activity = activity;
		this.tabId = tabId;
		inflater = LayoutInflater.from(activity);
		// Half the screen minus 30dp, with height at a 240:302 ratio; e.g. 1080px at density 3
		// gives 540 - 90 = 450 wide and 450 * 302 / 240 = 566 high.
		imageWidth = DensityUtils.getScreenWidth(activity) / 2 - DensityUtils.dp2Px(activity, 30);
		imageHeight = imageWidth * 302 / 240;
	}

	public void setData(ArrayList<FoodCategory> categories) {
		this.categories = categories;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (FoodCategory category : categories) {
			// 一行两个
			int itemCount = (category.foods.size() + 1) / 2;
			count += itemCount;
		}
		return count;
	}

	@Override
	public ItemObject getItem(int position) {
		// E.g. categories of 3 and 4 foods make 2 rows each; position 3 skips the first (3 - 2 =
		// 1) and lands on row 1 of the second, with foods 2 and 3 and no title.
		for (FoodCategory category : categories) {
			// 一行两个
			int itemCount = (category.foods.size() + 1) / 2;
			if (position < itemCount) {
				ItemObject row = new ItemObject();
				if (position == 0) {
					row.title = category.foodCategoryName;
				}
				// Row index becomes the index of the row's left food.
				position *= 2;
				row.leftFood = category.foods.get(position);
				// Only the last row of a category with an odd number of foods has no right food.
				if (position + 1 < category.foods.size()) {
					row.rightFood = category.foods.get(position + 1);
				}
				return row;
			}
			position -= itemCount;
		}
		// Reached only for positions at or beyond getCount.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_pizza, null);

			holder = new Holder();
			holder.categoryText = (TextView) convertView.findViewById(R.id.categoryText);
			holder.leftView = convertView.findViewById(R.id.leftView);
			holder.rightView = convertView.findViewById(R.id.rightView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ItemObject row = getItem(position);
		// Only a category's first row carries a title; the rest hide the header with GONE so it
		// takes no space.
		if (TextUtils.isEmpty(row.title)) {
			// 不显示标题
			holder.categoryText.setVisibility(View.GONE);
		} else {
			// 显示标题
			holder.categoryText.setVisibility(View.VISIBLE);
			holder.categoryText.setText(row.title);
		}

		printFood(holder.leftView, row.leftFood);
		// INVISIBLE keeps the right half's space, so a lone food stays in the left column.
		if (row.rightFood == null) {
			holder.rightView.setVisibility(View.INVISIBLE);
		} else {
			holder.rightView.setVisibility(View.VISIBLE);
			printFood(holder.rightView, row.rightFood);
		}

		return convertView;
	}

	private void printFood(View pizzaView, Food food) {
		// Rebinding the listener on each bind keeps a recycled view's clicks pointed at the food
		// it now shows.
		pizzaView.setOnClickListener(new OnFoodClickListener(activity, tabId, food));

		ImageView imageView = (ImageView) pizzaView.findViewById(R.id.imageView);
		TextView nameText = (TextView) pizzaView.findViewById(R.id.nameText);
		TextView priceText = (TextView) pizzaView.findViewById(R.id.priceText);

		nameText.setText(food.name);
		// Price text is the currency string followed directly by the price value.
		priceText.setText(new StringBuilder(inflater.getContext().getResources()
				.getString(R.string.rmb)).append(food.price).toString());

		DominosApp.getImageLoader().DisplayImage(food.imageUrl, ImageScaleType.FITINSIDE,
				imageWidth, imageHeight, imageView, null);
	}
	
	static class OnFoodClickListener implements View.OnClickListener {
		
		private MainFragmentActivity activity;
		private int tabId;
		private Food food;
		
		public OnFoodClickListener(MainFragmentActivity activity, int tabId, Food food) {
			this.activity = activity;
			this.tabId = tabId;
			this.food = food;
		}

		@Override
		public void onClick(View view) {
			// hasSauce decides between the full detail screen and the quick dialog.
			if (food.hasSauce) {
				Context context = view.getContext();
				Intent intent = new Intent(context, FoodDetailActivity.class);
				intent.putExtra("food", food);
				intent.putExtra("tabId", tabId);
				context.startActivity(intent);
			} else {
				OtherFoodDialog dialog = new OtherFoodDialog(view.getContext());
				// The dialog gets food.clone() rather than the Food instance in the category list.
				dialog.setFood(activity, view, tabId, food.clone());
				dialog.show();
			}
		}
	}

	class Holder {
		TextView categoryText;
		View leftView;
		View rightView;
	}

	class ItemObject {
		String title;
		Food leftFood;
		Food rightFood;
	}

}
