/*
 * Shows pizza categories as a grid, two pizzas per list row. getCount and getItem map a flat row
 * index onto a category and a pair of pizzas by walking the categories in order, and the first row
 * of each category carries its title. Tapping a pizza opens PizzaDetailActivity with that pizza as
 * the extra.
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
import cn.bralenor.pizza.activity.menu.PizzaDetailActivity;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.entity.FoodCategory;
import cn.bralenor.pizza.entity.Pizza;
import cn.bralenor.pizza.image.ImageScaleType;
import cn.bralenor.pizza.utils.DensityUtils;

import java.util.ArrayList;

public class MenuPizzaListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private int imageWidth;
	private int imageHeight;

	private ArrayList<FoodCategory> categories = new ArrayList<FoodCategory>();

	public MenuPizzaListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// Half the screen minus 30dp, with height at a 240:302 ratio; e.g. 720px at density 2
		// gives 360 - 60 = 300 wide and 300 * 302 / 240 = 377 high.
		imageWidth = DensityUtils.getScreenWidth(context) / 2 - DensityUtils.dp2Px(context, 30);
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
		// E.g. categories of 2 and 3 pizzas make 1 and 2 rows; position 2 skips the first (2 - 1 =
		// 1) and lands on row 1 of the second, giving pizza 2 alone and no title.
		for (FoodCategory category : categories) {
			// 一行两个
			int itemCount = (category.foods.size() + 1) / 2;
			if (position < itemCount) {
				ItemObject row = new ItemObject();
				if (position == 0) {
					row.title = category.foodCategoryName;
				}
				position *= 2;
				// The cast requires every food in these categories to be a Pizza; any other type
				// throws ClassCastException.
				row.leftPizza = (Pizza) category.foods.get(position);
				// The right slot stays null only on the last row of an odd-sized category.
				if (position + 1 < category.foods.size()) {
					row.rightPizza = (Pizza) category.foods.get(position + 1);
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
		// Only a category's first row carries a title; the rest hide the header with GONE.
		if (TextUtils.isEmpty(row.title)) {
			// 不显示标题
			holder.categoryText.setVisibility(View.GONE);
		} else {
			// 显示标题
			holder.categoryText.setVisibility(View.VISIBLE);
			holder.categoryText.setText(row.title);
		}

		printPizza(holder.leftView, row.leftPizza);
		if (row.rightPizza == null) {
			// INVISIBLE keeps the right half's space, so a lone pizza stays in the left column.
			holder.rightView.setVisibility(View.INVISIBLE);
		} else {
			holder.rightView.setVisibility(View.VISIBLE);
			printPizza(holder.rightView, row.rightPizza);
		}

		return convertView;
	}

	private void printPizza(View pizzaView, Pizza pizza) {
		// A fresh listener per bind keeps a recycled view's clicks pointed at the pizza it now
		// shows.
		pizzaView.setOnClickListener(new OnPizzaClickListener(pizza));

		ImageView imageView = (ImageView) pizzaView.findViewById(R.id.imageView);
		TextView nameText = (TextView) pizzaView.findViewById(R.id.nameText);
		TextView priceText = (TextView) pizzaView.findViewById(R.id.priceText);

		nameText.setText(pizza.name);
		priceText
				.setText(new StringBuilder(inflater.getContext().getResources().getString(
						R.string.rmb)).append(pizza.price).toString());

		DominosApp.getImageLoader().DisplayImage(pizza.imageUrl, ImageScaleType.FITINSIDE,
				imageWidth, imageHeight, imageView, null);
	}

	/**
	 * Static, so the listener holds only the pizza and no reference to the adapter.
	 */
	static class OnPizzaClickListener implements View.OnClickListener {

		private Pizza pizza;

		public OnPizzaClickListener(Pizza pizza) {
			this.pizza = pizza;
		}

		@Override
		public void onClick(View view) {
			Context context = view.getContext();
			Intent intent = new Intent(context, PizzaDetailActivity.class);
			intent.putExtra("pizza", pizza);
			context.startActivity(intent);
		}

	}

	class Holder {
		TextView categoryText;
		View leftView;
		View rightView;
	}

	class ItemObject {
		String title;
		Pizza leftPizza;
		Pizza rightPizza;
	}

}
