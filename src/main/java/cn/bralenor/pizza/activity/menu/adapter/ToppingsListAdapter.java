/*
 * Backs a topping-editing list for one pizza size, with base-topping rows first and then
 * added-topping rows, each having minus and plus buttons. It also builds a four-column grid of all
 * toppings inside a separate LinearLayout, and that grid is rebuilt on every notifyDataSetChanged.
 * Both views share countsMap, keyed by topping id, as the one store of counts: getItem and the
 * grid copy counts from it into the Topping objects, and each click writes back to it and
 * refreshes. setPrice supplies per-size add prices that the section headers total, and
 * setFooterData supplies the grid's toppings.
 */
package cn.bralenor.pizza.activity.menu.adapter;

import android.common.Guid;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.entity.Topping;
import cn.bralenor.pizza.image.ImageScaleType;
import cn.bralenor.pizza.utils.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ToppingsListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private LinearLayout toppingsFrame;
	/**
	 * Size whose prices are looked up; its string joined after a topping id's string forms the
	 * toppingPrice key.
	 */
	private Guid sizeId;
	private ArrayList<Topping> baseToppings;
	private ArrayList<Topping> addToppings;
	/**
	 * Current count per topping id, shared by list rows and grid cells; entries not set here are
	 * created lazily by getlistToppingCount and getFooterToppingCount.
	 */
	private HashMap<Guid, Integer> countsMap;
	/**
	 * Price entries keyed by topping id string followed by size id string, filled by setPrice.
	 */
	private HashMap<String, Topping> toppingPrice;
	//topping图标大小
	private int listImageWidth;
	/**
	 * Square size in pixels for grid images (55 dp), larger than the 40 dp list icons.
	 */
	private int footerImageWidth;
	/**
	 * Toppings shown in the grid; while null, the grid is cleared and left empty.
	 */
	private ArrayList<Topping> allToppings;

	public ToppingsListAdapter(Context context, LinearLayout toppingsFrame, Guid sizeId, ArrayList<Topping> baseToppings, ArrayList<Topping> addToppings) {
		inflater = LayoutInflater.from(context);
		this.toppingsFrame = toppingsFrame;
		this.sizeId = sizeId;
		this.baseToppings = baseToppings;
		this.addToppings = addToppings;
		//topping count
		countsMap = new HashMap<Guid, Integer>();
		// Base counts are kept before any list of all toppings (which starts unseen ids at 0) arrives.
		for (Topping baseTopping : baseToppings) {
			countsMap.put(baseTopping.id, baseTopping.count);
		}
		// A null added list is replaced with an empty one so getCount, reset and the grid click
		// can use it directly.
		if (addToppings == null) {
			this.addToppings = new ArrayList<Topping>();
		}else{
			for (Topping addTopping : addToppings) {
				countsMap.put(addTopping.id, addTopping.count);
			}
		}
		toppingPrice = new HashMap<String, Topping>();
		listImageWidth = DensityUtils.dp2Px(context, 40);
		footerImageWidth = DensityUtils.dp2Px(inflater.getContext(), 55);
	}

	/**
	 * Returns every base topping to a count of 1 and drops all added toppings and their counts, so
	 * a later grid click starts them again from 0.
	 */
	public void reset() {
		for (Topping baseTopping : baseToppings) {
			baseTopping.count = 1;
			countsMap.put(baseTopping.id, baseTopping.count);
		}
		for (Topping addTopping : addToppings) {
			countsMap.remove(addTopping.id);
		}
		addToppings.clear();
		notifyDataSetChanged();
	}

	/**
	 * Each entry is stored under its own sizeId, but the price getters look up only this adapter's
	 * sizeId, so entries for other sizes are never read. The refresh redraws the headers with the
	 * new totals.
	 */
	public void setPrice(ArrayList<Topping> toppingPriceList) {
		for (Topping topping : toppingPriceList) {
			toppingPrice.put(topping.id.toString() + topping.sizeId.toString(), topping);
		}
		notifyDataSetChanged();
	}

	/**
	 * The first portion of a base topping is not charged: count 3 at addPrice 5 costs (3 - 1) * 5
	 * = 10, while counts below 1 are used as they are, so 0 costs nothing. Toppings without a
	 * price entry add nothing, and a matched addPrice is copied onto the topping.
	 */
	public double getBaseToppingsPrice() {
		double price = 0;
		for (Topping baseTopping : baseToppings) {
			String key = baseTopping.id.toString() + sizeId.toString();
			if (toppingPrice.containsKey(key)) {
				int count = baseTopping.count < 1 ? baseTopping.count : baseTopping.count - 1;
				baseTopping.addPrice = toppingPrice.get(key).addPrice;
				price += baseTopping.addPrice * count;
			}
		}
		return price;
	}

	/**
	 * Every portion of an added topping is charged, e.g. count 2 at addPrice 4 gives 8; toppings
	 * with no price for this size are skipped.
	 */
	public double getAddToppingsPrice() {
		double price = 0;
		for (Topping addTopping : addToppings) {
			String key = addTopping.id.toString() + sizeId.toString();
			if (toppingPrice.containsKey(key)) {
				int count = addTopping.count;
				addTopping.addPrice = toppingPrice.get(key).addPrice;
				price += addTopping.addPrice * count;
			}
		}
		return price;
	}

	/**
	 * Seeds an unseen id with defaultCount and returns the stored count, so after the first call
	 * the value in countsMap wins over whatever the Topping carries.
	 */
	public int getlistToppingCount(Guid id, int defaultCount) {
		if (!countsMap.containsKey(id)) {
			countsMap.put(id, defaultCount);
		}
		return countsMap.get(id);
	}

	/**
	 * Same lookup for grid cells, but unseen ids start at 0, meaning not on the pizza.
	 */
	public int getFooterToppingCount(Guid id) {
		if (!countsMap.containsKey(id)) {
			countsMap.put(id, 0);
		}
		return countsMap.get(id);
	}

	public void setFooterData(ArrayList<Topping> allData) {
		this.allToppings = allData;
		notifyDataSetChanged();
	}

	public ArrayList<Topping> getBaseToppings() {
		return baseToppings;
	}

	/**
	 * Builds a new list holding only added toppings with a count above 0; toppings lowered to 0
	 * stay in the adapter's rows but are left out here.
	 */
	public ArrayList<Topping> getAddToppings() {
		ArrayList<Topping> add = new ArrayList<Topping>();
		for (Topping item : addToppings) {
			if (item.count > 0) {
				add.add(item);
			}
		}
		return add;
	}

	/**
	 * View holder stored as the row's tag, so recycled rows skip the findViewById calls.
	 */
	class Holder {
		View priceFrame;
		TextView titleText;
		TextView priceText;
		ImageView imageView;
		TextView nameText;
		View minusBtn;
		TextView countText;
		View addBtn;
	}

	@Override
	public int getCount() {
		// Base rows come first, then added rows; isBaseTopping splits positions at
		// baseToppings.size().
		return baseToppings.size() + addToppings.size();
	}

	@Override
	public Topping getItem(int position) {
		Topping result;
		if (isBaseTopping(position)) {
			result = baseToppings.get(position);
		} else {
			result = addToppings.get(position - baseToppings.size());
		}
		// Copies the shared count onto the Topping so row and grid show the same value.
		result.count = getlistToppingCount(result.id, result.count);
		return result;
	}

	public boolean isBaseTopping(int position) {
		return position < baseToppings.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.list_item_topping, null);
			holder.priceFrame = convertView.findViewById(R.id.priceFrame);
			holder.titleText = (TextView) convertView.findViewById(R.id.titleText);
			holder.priceText = (TextView) convertView.findViewById(R.id.priceText);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
			holder.minusBtn = convertView.findViewById(R.id.minusBtn);
			holder.countText = (TextView) convertView.findViewById(R.id.countText);
			holder.addBtn = convertView.findViewById(R.id.addBtn);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final Topping topping = getItem(position);
		holder.nameText.setText(topping.name);
		//imageView
		holder.imageView.setImageResource(R.drawable.default_topping);
		DominosApp.getImageLoader().DisplayImage(topping.imageUrl, ImageScaleType.FITINSIDE, listImageWidth, listImageWidth, holder.imageView, null);
		holder.countText.setText(String.valueOf(topping.count));
		// Listeners capture position and reread the item on click, so they act on the current
		// count from countsMap.
		holder.minusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Topping item = getItem(position);
				if (isBaseTopping(position)) {
					// Counts stop at 0, and the row stays in the list at 0.
					if (item.count > 0) {
						countsMap.put(item.id, --item.count);
						notifyDataSetChanged();
					}
				} else {
					if (item.count > 0) {
						countsMap.put(item.id, --item.count);
						notifyDataSetChanged();
					}
				}
			}
		});
		holder.addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Topping item = getItem(position);
				// A topping that is not addible can go from 0 to 1 but no higher; addible toppings
				// have no upper limit.
				if (item.addible || (!item.addible && item.count < 1)) {
					countsMap.put(item.id, ++item.count);
					notifyDataSetChanged();
				}
			}
		});
		// Position 0 heads the base section and baseToppings.size() heads the added section. With
		// no base toppings both are 0, and only the added heading shows.
		if (position == 0 && !baseToppings.isEmpty()) {//小标题(title+price)
			holder.priceFrame.setVisibility(View.VISIBLE);
			holder.titleText.setText(R.string.base_toppings);
			holder.priceText.setText(inflater.getContext().getString(R.string.rmb) + getBaseToppingsPrice());
		} else if (position == baseToppings.size()) {
			holder.priceFrame.setVisibility(View.VISIBLE);
			holder.titleText.setText(R.string.added_toppings);
			holder.priceText.setText(inflater.getContext().getString(R.string.rmb) + getAddToppingsPrice());
		} else {
			holder.priceFrame.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Also rebuilds the grid, so each count change from a row or a cell redraws both views.
	 */
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		initToppingsFrame(allToppings);
	}

	private void initToppingsFrame(ArrayList<Topping> data) {
		toppingsFrame.removeAllViews();
		if (data != null) {
			// One row per four toppings, plus one: with 5 toppings, (5 + 4) / 4 = 2 rows, the
			// second showing one cell and hiding three.
			int rowCount = (data.size() + 4) / 4;
			for (int i = 0; i < rowCount; i++) {
				int index = i * 4;
				View linearItem = inflater.inflate(R.layout.linear_item_toppings, null);
				ArrayList<View> items = new ArrayList<View>();
				items.add(linearItem.findViewById(R.id.item1));
				items.add(linearItem.findViewById(R.id.item2));
				items.add(linearItem.findViewById(R.id.item3));
				items.add(linearItem.findViewById(R.id.item4));
				for (View item : items) {
					if (index < data.size()) {
						Topping topping = data.get(index++);
						printToppings(item, topping);
					} else {
						// INVISIBLE keeps the unused cell's space in the row layout.
						item.setVisibility(View.INVISIBLE);
					}
				}
				toppingsFrame.addView(linearItem);
			}
		}
	}

	private void printToppings(View toppingItem, Topping topping) {
		toppingItem.findViewById(R.id.addFrame).setVisibility(View.INVISIBLE);
		toppingItem.setTag(topping);
		DominosApp.getImageLoader().DisplayImage(topping.imageUrl, ImageScaleType.FITINSIDE, footerImageWidth, footerImageWidth, (ImageView) toppingItem.findViewById(R.id.imageView), null);
		TextView nameText = (TextView) toppingItem.findViewById(R.id.nameText);
		nameText.setText(topping.name);
		// Reads the shared count, where unseen ids start at 0; a count of 0 hides the number.
		topping.count = getFooterToppingCount(topping.id);
		TextView countText = (TextView) toppingItem.findViewById(R.id.countText);
		if (topping.count > 0) {
			countText.setText(String.valueOf(topping.count));
		} else {
			countText.setVisibility(View.INVISIBLE);
		}
		toppingItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The topping comes from the tag set above, so each cell changes its own topping.
				Topping topping = (Topping) v.getTag();
				countsMap.put(topping.id, ++topping.count);
				// A clicked topping joins the added list only if it is not already there and its
				// id is not a base topping's; for a base topping only the shared count rises,
				// which its row then shows.
				if (!addToppings.contains(topping)) {
					boolean contains = false;
					for (Topping baseTopping : baseToppings) {
						if (topping.id.equals(baseTopping.id)) {
							contains = true;
						}
					}
					if (!contains) {
						addToppings.add(topping);
					}
				}
				notifyDataSetChanged();
			}
		});
	}

}
