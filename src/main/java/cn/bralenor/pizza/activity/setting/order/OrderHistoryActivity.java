/*
 * Shows the user's order history as a paged pull-to-refresh list, and opens a detail screen when
 * an order is tapped. onCreate wires the list to its adapter and then loads the first page.
 * Pulling down reloads from page one, and pulling up appends the next page. queryOrders turns each
 * trigger into a page number and a request mode. Its callback replaces or extends the adapter's
 * data and then ends the refresh animation.
 */
package cn.bralenor.pizza.activity.setting.order;

import android.app.Activity;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeEngine;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.setting.order.adapter.MyOrderListAdapter;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.app.config.AppConfig;
import cn.bralenor.pizza.entity.Order;
import cn.bralenor.pizza.invokeitems.order.OrderHistoryInvokeItem;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 历史订单
 */
public class OrderHistoryActivity extends Activity
		implements AdapterView.OnItemClickListener {

	private PullToRefreshListView listView;
	private MyOrderListAdapter adapter;
	/**
	 * Kept so the anonymous refresh listener can pass this activity as the Context when it formats
	 * the timestamp.
	 */
	private Activity activity;
	/**
	 * A progress view that only the first load shows; it is hidden again whenever a result
	 * arrives.
	 */
	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pull_refresh_list);
		activity = this;
		initNavigationBar();
		
		loading = findViewById(R.id.loading);
		
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		adapter = new MyOrderListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// BOTH allows pulling at either end, and each direction reaches its own listener method
		// below.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(
				new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Puts the current date and time in the header, so the user can see when this
				// refresh ran.
				String label = DateUtils.formatDateTime(activity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// PULL_FROM_START makes queryOrders restart at page one and replace what the list
				// holds.
				queryOrders(PullToRefreshBase.Mode.PULL_FROM_START);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(activity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// PULL_FROM_END makes queryOrders ask for the page after the rows already shown
				// and append the result.
				queryOrders(PullToRefreshBase.Mode.PULL_FROM_END);
			}
		});
		// MANUAL_REFRESH_ONLY marks this first load: queryOrders shows the loading view and reads
		// the cache before the network.
		queryOrders(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
	}

	private void initNavigationBar() {
		TextView textView = (TextView) findViewById(R.id.activity_title);
		textView.setText(R.string.history_order);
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
	public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
		Intent intent = new Intent(this, OrderDetailActivity.class);
		Order order = (Order)parent.getItemAtPosition(position);
		// Order is sent as an intent extra, so it must be Serializable or Parcelable.
		intent.putExtra("order", order);
		startActivity(intent);
	}

	/**
	 * Chooses an offset and a request mode from the trigger. The first load starts at zero and
	 * reads the cache, then the network. A pull-down starts at zero and uses the network only. A
	 * pull-up starts at the adapter's current row count.
	 */
	private void queryOrders(final PullToRefreshBase.Mode mode) {
		int offset = 0;
		int pageSize = 10;
		int invokeType = HttpInvokeEngine.MODE_NETWORK;
		if (PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY.equals(mode)) {
			loading.setVisibility(View.VISIBLE);
			offset = 0;
			invokeType = HttpInvokeEngine.MODE_CACHE_THEN_NETWORK;
		} else {
			offset = adapter.getCount();
		}
		if (PullToRefreshBase.Mode.PULL_FROM_START.equals(mode)) {
			offset = 0;
		}
		// Rounds the offset up to whole pages of ten and adds one for a one-based index. For
		// example, offset 0 gives page 1, 10 gives page 2 and 15 gives page 3.
		int pageIndex = (offset + pageSize - 1) / pageSize + 1;
		OrderHistoryInvokeItem invokeItem =
				new OrderHistoryInvokeItem(AppConfig.getUserId(this),
						pageIndex);
		DominosApp.getDominosEngine().invokeAsync(
				invokeItem, invokeType, true, new HttpEngineCallback() {

			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				ArrayList<Order> orders = ((OrderHistoryInvokeItem) item).getOutPut();
				// Skips all view updates once the activity is finishing, because the callback can
				// arrive after the user has left.
				if (!isFinishing()) {
					loading.setVisibility(View.GONE);
					// Only a pull-up appends. The first load and a pull-down replace the list,
					// which drops any pages fetched earlier.
					if (PullToRefreshBase.Mode.PULL_FROM_END.equals(mode)) {
						adapter.addData(orders);
					} else {
						adapter.setData(orders);
					}
					listView.onRefreshComplete();
				}

			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
				// A failed cache read stays silent. Only a network failure ends the refresh
				// animation, hides the loading view and shows the error toast.
				if (!isFinishing() && !isCache) {
					listView.onRefreshComplete();
					loading.setVisibility(View.GONE);
					DominosApp.showToast(R.string.invoke_failed);
				}

			}
		});
	}

}
