/*
 * Shows the user's orders in a pull-to-refresh list, or only unpaid ones when the launching intent
 * carries the "isunpaid" flag. onCreate reads the flag before building the title bar, since
 * initNavigationBar picks its title from it. It then wires the adapter and starts a first load.
 * queryOrders picks the request type by the flag; its callback hides the loading view, fills the
 * adapter and ends the refresh animation. Tapping a row opens that order's detail screen for a
 * result, and this screen closes itself when the detail reports RESULT_OK.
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
import cn.bralenor.pizza.invokeitems.order.MyOrdersInvokeItem;
import cn.bralenor.pizza.invokeitems.order.UnPaidOrderInvokeItem;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class MyOrderActivity extends Activity implements AdapterView.OnItemClickListener{

	/**
	 * Set once in onCreate from the intent; both the title and the choice of request depend on it.
	 */
	private boolean isUnpaid = false;
	private Activity activity;
	private PullToRefreshListView listView;
	private MyOrderListAdapter adapter;
	private View loading;
	/**
	 * Request code matched in onActivityResult to pick out replies from the detail screen.
	 */
	private final int SWITCH_TO_DETAIL = 10000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_pull_refresh_list);
		// Kept so the anonymous listeners can pass this activity as a Context.
		this.activity = this;
		
		Intent intent = this.getIntent();
		this.isUnpaid = intent.getBooleanExtra("isunpaid", false);

		this.initNavigationBar();
		
		this.loading = this.findViewById(R.id.loading);
		
		this.listView = (PullToRefreshListView)this.findViewById(R.id.listView);
		this.adapter = new MyOrderListAdapter(this);
		this.listView.setAdapter(this.adapter);
		listView.setOnItemClickListener(this);
		
		// Only pull-down is enabled, so onPullUpToRefresh is left empty.
		this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Stamps the refresh header with the current date and time, using abbreviated
				// names, before the request is sent.
				String label = DateUtils.formatDateTime(
						activity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down refreshes go straight to the network without the loading view, since
				// the refresh header already shows progress.
				queryOrders(PullToRefreshBase.Mode.PULL_FROM_START);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
		});
		
		// MANUAL_REFRESH_ONLY serves only as a marker for the first load; queryOrders checks for
		// it to show the loading view and read the cache before the network.
		queryOrders(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
		
	}
	
	private void initNavigationBar() {
		TextView title = (TextView)this.findViewById(R.id.activity_title);
		if(this.isUnpaid)
			title.setText(R.string.unpaid_order);
		else
			title.setText(R.string.my_order);
		ImageView imageLeftBtn = (ImageView)this.findViewById(R.id.imageLeftBtn);
		imageLeftBtn.setImageResource(R.drawable.action_back);
		imageLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyOrderActivity.this.onBackPressed();
			}
		});
		ImageView imageRightBtn = (ImageView)this.findViewById(R.id.imageRightBtn);
		imageRightBtn.setImageResource(R.drawable.order_history_track);
		imageRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, OrderHistoryActivity.class));
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Intent intent = new Intent(this, OrderDetailActivity.class);
		// The cast picks the putExtra overload, so Order must be Serializable or Parcelable for
		// this to compile.
		intent.putExtra("order", (Order)parent.getItemAtPosition(position));
		startActivityForResult(intent, SWITCH_TO_DETAIL);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == SWITCH_TO_DETAIL && resultCode == Activity.RESULT_OK)
		{
			// A RESULT_OK from the detail screen closes this list as well, handing control back to
			// whatever opened it.
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void queryOrders(final PullToRefreshBase.Mode mode)
	{
		int invokeMode = HttpInvokeEngine.MODE_NETWORK;
		// the initial load shows the loading view and uses invoke type 0
		if(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY.equals(mode))
		{
			this.loading.setVisibility(View.VISIBLE);
			invokeMode = HttpInvokeEngine.MODE_CACHE_THEN_NETWORK;
		}
		
		if(isUnpaid)
		{
			UnPaidOrderInvokeItem item = new UnPaidOrderInvokeItem(AppConfig.getUserId(this));
			DominosApp.getDominosEngine().invokeAsync(item, invokeMode, true, new HttpEngineCallback(){

				@Override
				public void handleSuccess(HttpInvokeItem item,
						boolean isInCacheMode) {
					ArrayList<Order> orders = ((UnPaidOrderInvokeItem)item).getOutPut();
					
					loading.setVisibility(View.GONE);
					adapter.setData(orders);
					listView.onRefreshComplete();
					
				}

				@Override
				public void handleFailure(HttpInvokeItem item,
						boolean isInCacheMode) {
					// In cache-then-network mode, a failure flagged as cache mode is ignored, so
					// the loading view stays up until the network reply arrives.
					if(!isInCacheMode)
					{
						loading.setVisibility(View.GONE);
						listView.onRefreshComplete();
						DominosApp.showToast(R.string.invoke_failed);
					}
				}});
		}else
		{
			MyOrdersInvokeItem item = new MyOrdersInvokeItem(AppConfig.getUserId(this),7);
			DominosApp.getDominosEngine().invokeAsync(item, invokeMode, true, new HttpEngineCallback(){
				@Override
				public void handleSuccess(HttpInvokeItem item, boolean isInCacheMode) {
					
					
					ArrayList<Order> orders = ((MyOrdersInvokeItem)item).getOutPut();
					// Replies that arrive while the activity is finishing are dropped, so the
					// views of a closing screen are not touched.
					if(!isFinishing())
					{
						loading.setVisibility(View.GONE);
						adapter.setData(orders);
						listView.onRefreshComplete();
					}
				}
				@Override
				public void handleFailure(HttpInvokeItem item, boolean isInCacheMode) {
					if(!isFinishing() && !isInCacheMode)
					{
						loading.setVisibility(View.GONE);
						listView.onRefreshComplete();
						DominosApp.showToast(R.string.invoke_failed);
					}
				}});
		}
	}

}
