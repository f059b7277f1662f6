/*
 * Lets the user pick one food for a combo slot. The ComboItem and its slot index arrive as intent
 * extras, and the foods of all its item sequences are shown as one list. A tap records the choice
 * and returns both extras to the caller with RESULT_OK.
 */
package cn.bralenor.pizza.activity.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.menu.adapter.ChooseOtherFoodListAdapter;
import cn.bralenor.pizza.entity.ComboItem;
import cn.bralenor.pizza.entity.Food;

import java.util.ArrayList;

public class ChooseOtherFoodActivity extends Activity implements AdapterView.OnItemClickListener {
	
	ComboItem	comboItem;
	int		position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		
		comboItem = (ComboItem) getIntent().getSerializableExtra("comboItem");
		// The slot index is not used here; it is only handed back so the caller knows which row to
		// replace.
		position = getIntent().getIntExtra("position", 0);
		
		initNavigationBar(comboItem.productTypeName);
		
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new ChooseOtherFoodListAdapter(this, getTotalFoods(), comboItem.getChoosedPosition()));
		listView.setOnItemClickListener(this);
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		comboItem.setChoosedPosition(position);
		// Each option of such a slot holds one food, so the row is also the chosen option (ItemSeq).
		comboItem.itemSeqPosition = position;
		Intent intent = new Intent();
		intent.putExtra("position", this.position);
		intent.putExtra("comboItem", comboItem);
		
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Concatenates the foodList of each ItemSeq in order, so row numbers run across sequences;
	 * with two sequences of one food each, row 1 is the food of the second sequence.
	 */
	private ArrayList<Food> getTotalFoods() {
		ArrayList<Food> foods = new ArrayList<Food>();
		for (int i = 0; i < comboItem.itemSeqs.size(); i++) {
			foods.addAll(comboItem.itemSeqs.get(i).foodList);
		}
		return foods;
	}

}
