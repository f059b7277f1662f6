/*
 * Shows one pizza passed in the launching intent, lets the user pick size, crust, sauce, extra
 * toppings and quantity, and adds the configured pizza to the cart. onCreate reads the Pizza,
 * wires the quantity buttons and title bar, then starts two independent async requests: one copies
 * sizes, base toppings and sauces into the same Pizza and builds the selector grids, the other
 * fills a topping price map. Selection handlers write chosen indices or ids into that shared Pizza
 * and then call refreshPrice, which recomputes both totals from those choices and the price map.
 */
package cn.bralenor.pizza.activity.menu;

import android.app.Activity;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeEngine;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.MainFragmentActivity;
import cn.bralenor.pizza.activity.main.FastOrderActivity;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.entity.Pizza;
import cn.bralenor.pizza.entity.PizzaItemCrust;
import cn.bralenor.pizza.entity.PizzaSize;
import cn.bralenor.pizza.entity.Sauce;
import cn.bralenor.pizza.entity.Topping;
import cn.bralenor.pizza.image.ImageScaleType;
import cn.bralenor.pizza.invokeitems.menu.PizzaDetailInvokeItem;
import cn.bralenor.pizza.invokeitems.menu.ToppingPriceInvokeItem;
import cn.bralenor.pizza.utils.CartKeeper;
import cn.bralenor.pizza.utils.DensityUtils;
import cn.bralenor.pizza.utils.LanguageUtils;
import cn.bralenor.pizza.utils.PizzaInfoUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class PizzaDetailActivity extends Activity implements OnClickListener{

	private Pizza pizza;
	
	private TextView countText;
	private TextView priceText;
	private LayoutInflater inflater;
	
	private ArrayList<View> crustViews;
	private ArrayList<View> sauceViews;
	private ArrayList<View> sizeViews;
	private ImageView imageView;
	private LinearLayout sizeFrame;
	private LinearLayout crustFrame;
	private LinearLayout diyFrame;
	private LinearLayout sauceFrame;
	private LinearLayout ll_sauce_container;
	
	/**
	 * Keyed by topping id text followed by size id text, so one topping has a separate price per
	 * size. Until queryToppingPrice succeeds the map is empty and every topping lookup misses,
	 * adding nothing to the price.
	 */
	private HashMap<String,Topping> toppingPrice = new HashMap<String,Topping>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pizza_detail);
		
		// The pizza must be present in the intent, since its name and id are read right below.
		pizza = (Pizza) getIntent().getSerializableExtra("pizza");
		
		// Must run before initNavigationBar, which calls refreshPrice, and refreshPrice parses
		// countText.
		initCountFrame();
		initNavigationBar(pizza.name);
		
		inflater = LayoutInflater.from(this);
		imageView = (ImageView)findViewById(R.id.imageView);
		DominosApp.getImageLoader().DisplayImage(pizza.imageUrl, ImageScaleType.FITOUTSIDE, DensityUtils.getScreenWidth(this), DensityUtils.dp2Px(this, 220), imageView, null);
		
		sizeFrame = (LinearLayout)findViewById(R.id.sizeFrame);
		crustFrame = (LinearLayout)findViewById(R.id.crustFrame);
		diyFrame = (LinearLayout)findViewById(R.id.diyFrame);
		sauceFrame = (LinearLayout)findViewById(R.id.sauceFrame);
		ll_sauce_container = (LinearLayout) findViewById(R.id.ll_sauce_container);

		// Filling the price map does not itself refresh the shown price; its values are used on
		// the next refreshPrice call.
		queryPizza(pizza.id);
		queryToppingPrice();
	}

	private void initNavigationBar(String title){
		((TextView)findViewById(R.id.activity_title)).setText(title);
		ImageView imageLeftBtn = (ImageView)findViewById(R.id.imageLeftBtn);
		imageLeftBtn.setImageResource(R.drawable.action_back);
		imageLeftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		priceText = (TextView)findViewById(R.id.textRightBtn);
		priceText.setTextColor(getResources().getColor(R.color.text_red));
		refreshPrice();
	}

	private void refreshPrice(){
		// Quantity comes from the on-screen text rather than a field, so the text must always hold
		// an integer.
		int count = Integer.parseInt(countText.getText().toString());
		// Both totals restart from the base price on every call. listAmount gains the size price,
		// while salesAmount gains the size, crust, topping and sauce prices.
		pizza.listAmount = pizza.price;
		pizza.salesAmount = pizza.price;
		// Before the detail query returns, sizes is null and only the base price is shown.
		if(pizza.sizes != null && pizza.choosedSizePosition < pizza.sizes.size()){
			PizzaSize size = pizza.sizes.get(pizza.choosedSizePosition);
			double sizeAddPrice = MainFragmentActivity.getPizzaSizePrice(size.id);
			pizza.listAmount+=sizeAddPrice;
			pizza.salesAmount+=sizeAddPrice;
			if(size.crusts != null && pizza.choosedCrustPosition < size.crusts.size()){
				PizzaItemCrust crust = size.crusts.get(pizza.choosedCrustPosition);
				crust.addPrice = MainFragmentActivity.getCrustAddPrice(size.id, crust.id);
				pizza.salesAmount+=crust.addPrice;
				//加料价格
				for (Topping topping : pizza.baseToppings) {
					String key = topping.id.toString() + size.id.toString();
					// A base topping's first unit is part of the pizza, so only units beyond one
					// are charged: count 3 at addPrice 5 adds 10. Extra toppings below are charged
					// for every unit, so count 2 at 5 also adds 10.
					if(toppingPrice.containsKey(key) && topping.count > 1){
						pizza.salesAmount+=(toppingPrice.get(key).addPrice * ((topping.count) - 1));
					}
				}
				for (Topping topping : pizza.addToppings) {
					String key = topping.id.toString() + size.id.toString();
					if(toppingPrice.containsKey(key)){
						pizza.salesAmount+=toppingPrice.get(key).addPrice * topping.count;
					}
				}
				if(pizza.sauces != null
						&& pizza.choosedSaucePositon < pizza.sauces.size() && pizza.sauceId != null
						) {
					Sauce sauce = pizza.sauces.get(pizza.choosedSaucePositon);
					// The chosen sauce's addPrice is added only when its isSelected() returns
					// false.
					if (!sauce.isSelected()) {
						pizza.salesAmount += sauce.getAddPrice();
					}
				}
			}
		}
		// The shown total is the unit price times quantity, e.g. a salesAmount of 60.0 with
		// quantity 2 shows the rmb string followed by 120.0.
		priceText.setText(getString(R.string.rmb) + pizza.salesAmount*count);
	}
	
	private void initCountFrame(){
		countText = (TextView)findViewById(R.id.countText);
		findViewById(R.id.countMinusBtn).setOnClickListener(this);
		findViewById(R.id.countAddBtn).setOnClickListener(this);
		findViewById(R.id.addToCart).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int count = Integer.parseInt(countText.getText().toString());
		switch(v.getId()){
		case R.id.countMinusBtn:
			// Quantity never drops below 1; the price is refreshed either way.
			if(count > 1)
				countText.setText(String.valueOf(count - 1));
			refreshPrice();
			break;
		case R.id.countAddBtn:
			countText.setText(String.valueOf(count + 1));
			refreshPrice();
			break;
		case R.id.addToCart:
			// Without a store id, FastOrderActivity opens with both flags false, the pizza is not
			// added and this screen stays open.
			if(!CartKeeper.hasStoreId())
			{
				Intent intent = new Intent(this,FastOrderActivity.class);
				intent.putExtra("hasAddress", false);
				intent.putExtra("needJumpToMenu", false);
				startActivity(intent);
			}
			else
			{
				// sizes is only set once the detail query has succeeded, so tapping before that
				// does nothing.
				if(pizza != null && pizza.sizes != null){
					pizza.count = count;
					CartKeeper.addPizza(pizza);
					DominosApp.showToast(R.string.added_to_cart);
					finish();
				}
			}
			break;
		}
	}
	
	private void queryPizza(Guid pizzaId){
		PizzaDetailInvokeItem item = new PizzaDetailInvokeItem(pizzaId, LanguageUtils.getLanguageInvokeCode(this));
		// Each success rebuilds the size, topping and sauce grids from scratch, because their init
		// methods clear the containers first.
		DominosApp.getDominosEngine().invokeAsync(item, HttpInvokeEngine.MODE_CACHE_THEN_NETWORK, true, new HttpEngineCallback(){

			@Override
			public void handleSuccess(HttpInvokeItem invokeItem, boolean fromCache) {
				Pizza resultPizza = ((PizzaDetailInvokeItem)invokeItem).getOutPut();
				// Skips touching views once the activity is finishing.
				if(!isFinishing()){
					// Only these fields are copied into the existing pizza, so the price, name,
					// size choice and extra toppings from the intent are kept.
					pizza.sizes = resultPizza.sizes;
					pizza.baseToppings = resultPizza.baseToppings;
					pizza.sauces = resultPizza.sauces;
					pizza.sauceId = resultPizza.sauceId;
					pizza.choosedSaucePositon = resultPizza.choosedSaucePositon;
					DominosApp.getImageLoader().DisplayImage(resultPizza.imageUrl, ImageScaleType.FITOUTSIDE, imageView.getWidth(), imageView.getHeight(), imageView, null);
					initSizeFrame();
					initToppingsFrame(pizza.baseToppings);
					// The sauce section is made visible only when sauces exist.
					if(pizza.sauces != null && pizza.sauces.size() > 0) {
						ll_sauce_container.setVisibility(View.VISIBLE);
						initSauceFrame(pizza.sauces);
					}
					refreshPrice();
				}
			}

			@Override
			public void handleFailure(HttpInvokeItem invokeItem, boolean fromCache) {
				// Cache failures stay silent; only network failures show a toast.
				if(!fromCache)
					DominosApp.showToast(R.string.invoke_failed);
			}

		}); 
	}
	
	private void initSizeFrame(){
		sizeFrame.removeAllViews();
		sizeViews = new ArrayList<View>();
		// Two sizes per row, rounded up: 5 sizes give 3 rows, and the last row hides its right
		// cell.
		int rowCount = (pizza.sizes.size() + 1)/2;
		for(int j = 0 ; j < rowCount ; j ++){
			int i = j * 2;

			View pizzaItem = inflater.inflate(R.layout.linear_item_two_size, null);
			View leftView = pizzaItem.findViewById(R.id.leftView);
			View rightView = pizzaItem.findViewById(R.id.rightView);
			
			printPizzaSize(leftView, pizza.sizes.get(i), i);
			i++;
			if(i < pizza.sizes.size())
				printPizzaSize(rightView, pizza.sizes.get(i), i);
			else
				rightView.setVisibility(View.INVISIBLE);

			sizeFrame.addView(pizzaItem);
		}
		// choosedSizePosition must be a valid index into sizes here.
		PizzaSize pizzaSize = pizza.sizes.get(pizza.choosedSizePosition);
		pizza.listAmount = pizza.price + MainFragmentActivity.getPizzaSizePrice(pizzaSize.id);
	}
	
	/**
	 * Registers the cell in sizeViews, shows its text, wires its click handler and sets its
	 * selected look.
	 */
	private void printPizzaSize(View view,PizzaSize size,final int position){
		sizeViews.add(view);
		PizzaInfoUtils.showPizzaSize(
				(TextView)view.findViewById(R.id.sizeText),
				(TextView)view.findViewById(R.id.dscText), size);
		
		view.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				for(View sizeView : sizeViews){
					// The tapped cell becomes disabled, which marks it as chosen, and all others
					// are re-enabled.
					final boolean enabled = sizeView != v;
					
					sizeView.setEnabled(enabled);
					sizeView.findViewById(R.id.sizeText).setEnabled(enabled);
					sizeView.findViewById(R.id.dscText).setEnabled(enabled);
				}
				pizza.choosedSizePosition = position;
				PizzaSize size = pizza.sizes.get(pizza.choosedSizePosition);
				// Changing size rebuilds the crust grid, which resets the crust choice to the
				// first one, then refreshToppingsPrice re-reads per-size topping prices and
				// refreshes the total.
				initCrustFrame(size.crusts);
				refreshToppingsPrice();
			}
		});
		
		// The chosen item is shown disabled, and every other item stays enabled and clickable.
		final boolean enabled = pizza.choosedSizePosition != position;
		
		view.setEnabled(enabled);
		view.findViewById(R.id.sizeText).setEnabled(enabled);
		view.findViewById(R.id.dscText).setEnabled(enabled);		
		
		// Runs once for each printed size, so the crust grid is rebuilt repeatedly and ends up
		// showing the chosen size's crusts.
		initCrustFrame(pizza.sizes.get(pizza.choosedSizePosition).crusts);
	}

	private void printPizzaSauce(View sauceView, final Sauce sauce, final int position) {
		sauceViews.add(sauceView);

		sauceView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				for (View sauceView : sauceViews){
					sauceView.setEnabled(sauceView != v);
					sauceView.findViewById(R.id.imageFrame).setEnabled(sauceView != v);
					sauceView.findViewById(R.id.nameText).setEnabled(sauceView != v);
				}

				// The id drives the selected look when the grid is rebuilt, while the position is
				// what refreshPrice uses for pricing.
				pizza.sauceId = sauce.getId();
				pizza.choosedSaucePositon = position;

				refreshPrice();
			}
		});
		
		int imgWidth = DensityUtils.dp2Px(this, 55);
		DominosApp.getImageLoader().DisplayImage(sauce.getImageUrl(), ImageScaleType.FITINSIDE, imgWidth, imgWidth,
				(ImageView)sauceView.findViewById(R.id.imageView), null);
		((TextView)sauceView.findViewById(R.id.nameText)).setText(sauce.getName());
		
		// If pizza.sauceId is null, no sauce cell is marked chosen.
		boolean enabled = !sauce.getId().equals(pizza.sauceId);

		sauceView.setEnabled(enabled);
		sauceView.findViewById(R.id.imageFrame).setEnabled(enabled);
		sauceView.findViewById(R.id.nameText).setEnabled(enabled);
	}

	private void initSauceFrame(ArrayList<Sauce> sauces) {
		sauceFrame.removeAllViews();
		sauceViews = new ArrayList<View>();
		// Four sauces per row, rounded up: 6 sauces give 2 rows, and the last two cells of row two
		// are hidden.
		int rowCount = (sauces.size() + 3)/4;
		for(int j = 0 ; j < rowCount ; j ++){
			int i = j * 4;

			View sauceItem = inflater.inflate(R.layout.linear_item_sauces, null);

			ArrayList<View> views = new ArrayList<View>();
			views.add(sauceItem.findViewById(R.id.item1));
			views.add(sauceItem.findViewById(R.id.item2));
			views.add(sauceItem.findViewById(R.id.item3));
			views.add(sauceItem.findViewById(R.id.item4));

			for(View view : views){
				if(i < sauces.size()){
					printPizzaSauce(view, sauces.get(i), i);
					i ++;
				}else
					view.setVisibility(View.INVISIBLE);
			}

			sauceFrame.addView(sauceItem);
		}
	}
	
	private void initCrustFrame(ArrayList<PizzaItemCrust> crusts){
		crustFrame.removeAllViews();
		crustViews = new ArrayList<View>();
		// Every rebuild resets the choice to the first crust, so a size change never keeps a crust
		// index that may not exist for the new size.
		pizza.choosedCrustPosition = 0;
		int rowCount = (crusts.size() + 3)/4;
		for(int j = 0 ; j < rowCount ; j ++){
			int i = j * 4;

			View crustItem = inflater.inflate(R.layout.linear_item_crusts, null);

			ArrayList<View> views = new ArrayList<View>();
			views.add(crustItem.findViewById(R.id.item1));
			views.add(crustItem.findViewById(R.id.item2));
			views.add(crustItem.findViewById(R.id.item3));
			views.add(crustItem.findViewById(R.id.item4));

			for(View view : views){
				if(i < crusts.size()){
					printPizzaCrust(view, crusts.get(i),i);
					i++;
				}else
					view.setVisibility(View.INVISIBLE);
			}

			crustFrame.addView(crustItem);
		}
	}
	
	private void printPizzaCrust(View crustView,final PizzaItemCrust crust,final int position){
		crustViews.add(crustView);

		crustView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				for(View crustView : crustViews){
					crustView.setEnabled(crustView != v);
					crustView.findViewById(R.id.imageFrame).setEnabled(crustView != v);
					crustView.findViewById(R.id.nameText).setEnabled(crustView != v);
				}

				pizza.choosedCrustPosition = position;

				refreshPrice();
			}
		});
		
		int imgWidth = DensityUtils.dp2Px(this, 55);
		DominosApp.getImageLoader().DisplayImage(crust.imageUrl, ImageScaleType.FITINSIDE, imgWidth, imgWidth,
				(ImageView)crustView.findViewById(R.id.imageView), null);
		((TextView)crustView.findViewById(R.id.nameText)).setText(crust.crustName);
		
		// Because the position was just reset to 0, the first crust is the one shown as chosen.
		boolean enabled = pizza.choosedCrustPosition != position;
		
		crustView.setEnabled(enabled);
		crustView.findViewById(R.id.imageFrame).setEnabled(enabled);
		crustView.findViewById(R.id.nameText).setEnabled(enabled);
	}
	
	private void initToppingsFrame(ArrayList<Topping> toppings){
		diyFrame.removeAllViews();

		// Adds one extra cell for the add-topping button: 3 toppings give 1 row with the button in
		// the fourth cell, and 4 toppings give 2 rows, the button first in row two.
		int rowCount = (toppings.size() + 4)/4;
		for(int j = 0 ; j < rowCount ; j ++){
			int i = j * 4;

			View toppingItem = inflater.inflate(R.layout.linear_item_toppings, null);

			ArrayList<View> views = new ArrayList<View>();
			views.add(toppingItem.findViewById(R.id.item1));
			views.add(toppingItem.findViewById(R.id.item2));
			views.add(toppingItem.findViewById(R.id.item3));
			views.add(toppingItem.findViewById(R.id.item4));

			for(View view : views){
				if(i < toppings.size()){
					printToppings(view, toppings.get(i));
					i++;
				}else if(i == toppings.size()){
					// The cell right after the last topping becomes an add button: its topping
					// content is hidden and a tap opens ToppingsActivity with request code 1007,
					// passing the current size id and both topping lists.
					view.findViewById(R.id.toppingFrame).setVisibility(View.INVISIBLE);
					view.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(v.getContext(),ToppingsActivity.class);
							intent.putExtra("sizeId", pizza.sizes.get(pizza.choosedSizePosition).id);
							intent.putExtra("baseToppings", pizza.baseToppings);
							intent.putExtra("addToppings", pizza.addToppings);
							startActivityForResult(intent,1007);
						}
					});
					i++;
				}else
					view.setVisibility(View.INVISIBLE);
			}

			diyFrame.addView(toppingItem);
		}
	}
	
	private void printToppings(View toppingItem,Topping topping){
		// countText here is the cell's own view, not the quantity field of the same name.
		toppingItem.findViewById(R.id.addFrame).setVisibility(View.INVISIBLE);
		
		int imgWidth = DensityUtils.dp2Px(this, 55);
		DominosApp.getImageLoader().DisplayImage(topping.imageUrl, ImageScaleType.FITINSIDE, imgWidth, imgWidth,
				(ImageView)toppingItem.findViewById(R.id.imageView), null);
		((TextView)toppingItem.findViewById(R.id.nameText)).setText(topping.name);
		TextView countText = (TextView)toppingItem.findViewById(R.id.countText);
		// A count of 0 hides the number instead of showing 0.
		if(topping.count > 0){
			countText.setText(String.valueOf(topping.count));
		}else{
			countText.setVisibility(View.INVISIBLE);
		}
		
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not OK are ignored; only request 1007, from the add-topping cell, is
		// handled.
		if (RESULT_OK != resultCode) {
			return;
		} else if (1007 == requestCode) {
			pizza.baseToppings = (ArrayList<Topping>) data.getSerializableExtra("baseToppings");
			pizza.addToppings= (ArrayList<Topping>) data.getSerializableExtra("addToppings");
			// The grid shows base toppings whose count is above zero, then every extra topping,
			// while pizza.baseToppings keeps the zero-count ones so pricing and the next
			// ToppingsActivity call still see them.
			ArrayList<Topping> shownToppings = new ArrayList<Topping>();
			for (Topping topping : pizza.baseToppings) {
				if (topping.count > 0) {
					shownToppings.add(topping);
				}
			}
			shownToppings.addAll(pizza.addToppings);
			initToppingsFrame(shownToppings);
			refreshPrice();
		}
	}
	
	private void queryToppingPrice(){
		ToppingPriceInvokeItem item = new ToppingPriceInvokeItem();
		DominosApp.getDominosEngine().invokeAsync(item, HttpInvokeEngine.MODE_CACHE_THEN_NETWORK, true, new HttpEngineCallback(){
			@Override
			public void handleSuccess(HttpInvokeItem invokeItem, boolean fromCache) {
				ArrayList<Topping> result = ((ToppingPriceInvokeItem)invokeItem).getOutPut();
				if(!isFinishing()){
					// The map is cleared before refilling, so a later result fully replaces an
					// earlier one. Keys use the same id plus size id text as the lookups in
					// refreshPrice.
					toppingPrice.clear();
					for(Topping topping: result){
						toppingPrice.put(topping.id.toString() + topping.sizeId.toString(), topping);
					}
				}
			}
			@Override
			public void handleFailure(HttpInvokeItem invokeItem, boolean fromCache) {
				// Toasts only for network failures and only while the activity is still showing.
				if(!fromCache && !isFinishing())
					DominosApp.showToast(R.string.invoke_failed);
			}
		});
	}
	
	/**
	 * Copies the current size's price into each topping's addPrice; a topping with no entry keeps
	 * its old value. refreshPrice reads the map directly rather than these fields.
	 */
	public void refreshToppingsPrice(){
		for (Topping topping : pizza.baseToppings) {
			String key = topping.id.toString() + pizza.sizes.get(pizza.choosedSizePosition).id.toString();
			if(toppingPrice.containsKey(key)){
				topping.addPrice = toppingPrice.get(key).addPrice;
			}
		}
		for (Topping topping : pizza.addToppings) {
			String key = topping.id.toString() + pizza.sizes.get(pizza.choosedSizePosition).id.toString();
			if(toppingPrice.containsKey(key)){
				topping.addPrice = toppingPrice.get(key).addPrice;
			}
		}
		refreshPrice();
	}
}
