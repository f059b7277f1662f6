/*
 * Lists either the fixed distances or the city's districts, based on the "isDistance" extra.
 * Tapping a row returns it with RESULT_OK, as an Integer under "distance" or as a District under
 * "district". In district mode an "all stores" entry with an empty Guid comes first, and the
 * caller reads that entry as the whole city. A single adapter serves both modes: its district list
 * is null in distance mode.
 */
package cn.bralenor.pizza.activity.store;

import android.app.Activity;
import android.common.Guid;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.app.config.Distances;
import cn.bralenor.pizza.entity.District;

import java.util.ArrayList;

public class StoreFilterActivity extends Activity implements
		AdapterView.OnItemClickListener {

	private boolean isDistance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		// A missing extra defaults to distance mode.
		isDistance = getIntent().getBooleanExtra("isDistance", true);
		// Only read in district mode. If it is still null there, the list shows just the "all
		// stores" entry.
		ArrayList<District> districts = null;
		if (!isDistance) {
			districts = (ArrayList<District>) getIntent()
					.getSerializableExtra("districts");
		}
		initNavigationBar(isDistance);
		ListView listView = (ListView) findViewById(R.id.listView);
		// The adapter's flag is the reverse of isDistance.
		listView.setAdapter(new ListAdapter(this, districts, !isDistance));
		listView.setOnItemClickListener(this);
	}

	// 初始化顶部导航栏
	private void initNavigationBar(boolean isDistance) {
		if (isDistance) {
			((TextView) findViewById(R.id.activity_title))
					.setText(R.string.store_tab1);
		} else {
			((TextView) findViewById(R.id.activity_title))
					.setText(R.string.store_tab2);
		}

		ImageView imageLeftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		imageLeftBtn.setImageResource(R.drawable.action_back);
		imageLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();

		if (isDistance) {
			// In distance mode getItem returns an Integer, so this cast holds, and the caller
			// reads the value with getIntExtra.
			intent.putExtra("distance", (Integer) parent.getItemAtPosition(position));
		} else {
			// Row 0 is the "all stores" entry with Guid.empty as its id.
			intent.putExtra("district",
					(District) parent.getItemAtPosition(position));
		}

		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * A null districts field selects distance mode. In that mode both the row count and the items
	 * come from Distances.distances.
	 */
	static class ListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<District> districts;

		public ListAdapter(Context context, ArrayList<District> data,
				boolean isDistrict) {
			inflater = LayoutInflater.from(context);
			if (isDistrict) {
				initDistrict(context, data);
			}
		}

		private void initDistrict(Context context, ArrayList<District> data) {
			// The list is built fresh with the "all stores" entry at position 0, so the count is
			// one more than the data: 5 districts give 6 rows.
			districts = new ArrayList<District>();
			District allDistrict = new District();
			allDistrict.id = Guid.empty;
			allDistrict.name = context.getString(R.string.all_stores);
			districts.add(allDistrict);
			if (data != null) {
				districts.addAll(data);
			}
		}

		@Override
		public int getCount() {
			return districts == null ? Distances.distances.length
					: districts.size();
		}

		@Override
		public Object getItem(int position) {
			return districts == null ? Integer.valueOf(Distances.distances[position])
					: districts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are reused when the list supplies them. The casts below assume that the
				// root of this layout is a TextView.
				convertView = inflater.inflate(R.layout.list_item_address_search, null);
			}
			if (districts == null) {
				((TextView) convertView).setText(Distances.distances[position] +
						inflater.getContext().getResources().getString(R.string._distance));
			} else {
				((TextView) convertView).setText(districts.get(position).name);
			}
			
			return convertView;
		}

	}

}
