/*
 * Lets the user choose a size, a crust and a pizza for one pizza slot of a combo. The ComboItem
 * and its slot index come in as intent extras, and the sizes come from its itemSeqs. The crusts
 * and pizzas shown are those of the ItemSeq at itemSeqPosition, so picking a size rebuilds both
 * lower sections. Every tap writes straight into comboItem, and leaving by back returns it with
 * the slot index. In each section the chosen view is the one set disabled and the others are
 * enabled.
 */
package cn.bralenor.pizza.activity.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.entity.ComboItem;
import cn.bralenor.pizza.entity.Food;
import cn.bralenor.pizza.entity.ItemSeq;
import cn.bralenor.pizza.entity.Pizza;
import cn.bralenor.pizza.entity.PizzaItemCrust;
import cn.bralenor.pizza.image.ImageScaleType;
import cn.bralenor.pizza.utils.DensityUtils;
import cn.bralenor.pizza.utils.PizzaInfoUtils;

import java.util.ArrayList;

/**
 * 选择披萨大小 饼底 和具体的种类
 */
public class ChoosePizzaActivity extends Activity {

	private LinearLayout	sizeFrame;
	private LinearLayout	crustFrame;
	private LinearLayout	pizzaFrame;
	private LayoutInflater	inflater;
	ComboItem		comboItem;
	int				position;
	private int		imageWidth;
	private int		imageHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_pizza);
		comboItem = (ComboItem) getIntent().getSerializableExtra("comboItem");
		position = getIntent().getIntExtra("position", 0);
		initNavigationBar(comboItem.productTypeName);

		inflater = LayoutInflater.from(this);

		sizeFrame = (LinearLayout) findViewById(R.id.sizeFrame);
		crustFrame = (LinearLayout) findViewById(R.id.crustFrame);
		pizzaFrame = (LinearLayout) findViewById(R.id.pizzaFrame);

		// Each pizza image takes half the screen width minus 30dp, and the height keeps a 240:302
		// shape; on a 1080px screen at density 3 that gives 540 - 90 = 450 wide and 450 * 302 /
		// 240 = 566 high.
		imageWidth = (DensityUtils.getScreenWidth(this) / 2) - DensityUtils.dp2Px(this, 30);
		imageHeight = imageWidth * 302 / 240;

		initSizes(comboItem.itemSeqs);
	}

	private void initNavigationBar(String title) {
		((TextView) findViewById(R.id.activity_title)).setText(title);
		ImageView imageLeftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		imageLeftBtn.setImageResource(R.drawable.action_back);
		imageLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Lays out sizes two per row, and (n + 1) / 2 rounds up, so 3 sizes make 2 rows and the last
	 * row's right cell is hidden. The crust and pizza sections are built afterwards because they
	 * read itemSeqPosition.
	 */
	private void initSizes(ArrayList<ItemSeq> itemSeqs) {
		sizeFrame.removeAllViews();
		// Reset before printPizzaSize fills it, since each click handler walks this list to move
		// the selection.
		sizeViews = new ArrayList<View>();
		int pageCount = (itemSeqs.size() + 1) / 2;

		for (int i = 0; i < pageCount; i++) {
			int position = i * 2;
			View pizzaItem = inflater.inflate(R.layout.linear_item_two_size, null);
			View leftView = pizzaItem.findViewById(R.id.leftView);
			View rightView = pizzaItem.findViewById(R.id.rightView);
			printPizzaSize(leftView, itemSeqs.get(position), position);
			position++;
			if (position < itemSeqs.size()) {
				printPizzaSize(rightView, itemSeqs.get(position), position);
			} else {
				rightView.setVisibility(View.INVISIBLE);
			}
			sizeFrame.addView(pizzaItem);
		}

		refreshCrusts();
		refreshPizzaFrame();
	}
	
	private ArrayList<View>	sizeViews;
	
	private void printPizzaSize(View view, ItemSeq itemSeq, final int position) {
		sizeViews.add(view);
		TextView sizeText = (TextView) view.findViewById(R.id.sizeText);
		PizzaInfoUtils.showPizzaSize(sizeText, itemSeq.pizzaSize);
		TextView dscText = (TextView) view.findViewById(R.id.dscText);
		dscText.setText(itemSeq.categoryName);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for (View sizeView : sizeViews) {
					boolean enabled = (sizeView != v);
					sizeView.setEnabled(enabled);
					sizeView.findViewById(R.id.sizeText).setEnabled(enabled);
					sizeView.findViewById(R.id.dscText).setEnabled(enabled);
				}
				// A new size has its own crust and food lists, so both choices go back to the
				// first entry to stay in range before the sections are rebuilt.
				comboItem.itemSeqPosition = position;
				comboItem.choosedCrustPosition = 0;
				comboItem.setChoosedPosition(0);
				refreshCrusts();
				refreshPizzaFrame();
			}
		});
		
		// Initial state: only the size at itemSeqPosition starts disabled, marking it as chosen.
		boolean enabled = (position != comboItem.itemSeqPosition);
		view.setEnabled(enabled);
		view.findViewById(R.id.sizeText).setEnabled(enabled);
		view.findViewById(R.id.dscText).setEnabled(enabled);
	}


	private ArrayList<View>	crustViews;

	/**
	 * Rebuilds the crust section four per row for the current size. (n + 3) / 4 rounds up, so 5
	 * crusts make 2 rows, with the second showing one crust and hiding three cells. crustViews is
	 * renewed each time so views from discarded rows take no part in selection.
	 */
	private void refreshCrusts() {
		ArrayList<PizzaItemCrust> crusts = comboItem.itemSeqs.get(comboItem.itemSeqPosition).pizzaSize.crusts;
		crustViews = new ArrayList<View>();
		crustFrame.removeAllViews();
		int pageCount = (crusts.size() + 3) / 4;
		for (int i = 0; i < pageCount; i++) {
			int position = i * 4;
			View crustItem = inflater.inflate(R.layout.linear_item_crusts, null);
			ArrayList<View> items = new ArrayList<View>();
			items.add(crustItem.findViewById(R.id.item1));
			items.add(crustItem.findViewById(R.id.item2));
			items.add(crustItem.findViewById(R.id.item3));
			items.add(crustItem.findViewById(R.id.item4));
			for (View crustView : items) {
				if (position < crusts.size()) {
					PizzaItemCrust crust = crusts.get(position);
					printPizzaCrust(crustView, crust, position);
					position++;
				} else {
					crustView.setVisibility(View.INVISIBLE);
				}
			}
			crustFrame.addView(crustItem);
		}
	}
	private void printPizzaCrust(View view, PizzaItemCrust crust, final int position) {
		crustViews.add(view);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for (View crustView : crustViews) {
					boolean enabled = (crustView != v);
					crustView.setEnabled(enabled);
					crustView.findViewById(R.id.imageFrame).setEnabled(enabled);
					crustView.findViewById(R.id.nameText).setEnabled(enabled);
				}
				// Only the index changes here; the pizza list does not depend on the crust, so
				// nothing is rebuilt.
				comboItem.choosedCrustPosition = position;
			}
		});
		// Crust images are loaded into a 55dp square.
		int width = DensityUtils.dp2Px(this, 55);
		
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		DominosApp.getImageLoader().DisplayImage(crust.imageUrl, ImageScaleType.FITINSIDE, width, width, imageView, null);
		TextView nameText = (TextView) view.findViewById(R.id.nameText);
		nameText.setText(crust.crustName);
		
		boolean enabled = (comboItem.choosedCrustPosition != position);
		view.setEnabled(enabled);
		view.findViewById(R.id.imageFrame).setEnabled(enabled);
		view.findViewById(R.id.nameText).setEnabled(enabled);
	}
	
	private ArrayList<View>	pizzaViews;
	
	/**
	 * Rebuilds the pizza section two per row from the current size's foodList, rounding rows up as
	 * the size section does.
	 */
	private void refreshPizzaFrame() {
		ArrayList<Food> pizzas = comboItem.itemSeqs.get(comboItem.itemSeqPosition).foodList;

		pizzaFrame.removeAllViews();
		pizzaViews = new ArrayList<View>();
		int pageCount = (pizzas.size() + 1) / 2;
		for (int i = 0; i < pageCount; i++) {
			int position = i * 2;
			View pizzaItem = inflater.inflate(R.layout.linear_item_two_food, null);
			View leftView = pizzaItem.findViewById(R.id.leftView);
			View rightView = pizzaItem.findViewById(R.id.rightView);
			printPizzaItem(leftView, position);
			position++;
			if (position < pizzas.size()) {
				printPizzaItem(rightView, position);
			} else {
				rightView.setVisibility(View.INVISIBLE);
			}
			pizzaFrame.addView(pizzaItem);
		}

	}
	
	private void printPizzaItem(View pizzaView, final int position) {
		pizzaViews.add(pizzaView);
		
		// The cast assumes every food in this slot's list is a Pizza; any other Food type throws
		// ClassCastException here.
		Pizza pizza = (Pizza) comboItem.itemSeqs.get(comboItem.itemSeqPosition).foodList.get(position);
		
		// The index is stored as the tag so the click handler reads it back from the tapped view.
		pizzaView.setTag(position);
		pizzaView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for (View pizzaView : pizzaViews) {
					boolean enabled = (pizzaView != v);
					pizzaView.setEnabled(enabled);
				}
				comboItem.setChoosedPosition((Integer)v.getTag());
			}
		});
		
		boolean enabled = (position != comboItem.getChoosedPosition());
		pizzaView.setEnabled(enabled);
		
		ImageView imageView = (ImageView) pizzaView.findViewById(R.id.imageView);
		TextView nameText = (TextView) pizzaView.findViewById(R.id.nameText);
		TextView priceText = (TextView) pizzaView.findViewById(R.id.priceText);
		nameText.setText(pizza.name);
		priceText.setText(getString(R.string.rmb) + pizza.productAddPrice);
		
		// A zero surcharge hides the price line instead of showing the currency sign with 0.
		if (pizza.productAddPrice==0) {
			priceText.setVisibility(View.GONE);
		}
		
		DominosApp.getImageLoader().DisplayImage(pizza.imageUrl, ImageScaleType.FITINSIDE, imageWidth, imageHeight, imageView, null);
	}
	
	/**
	 * Both the system back key and the navigation bar image end here, so the edited comboItem is
	 * returned with RESULT_OK on either path.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("comboItem", comboItem);
		intent.putExtra("position", position);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

}
