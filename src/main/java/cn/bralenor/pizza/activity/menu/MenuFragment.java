/*
 * Menu screen with five top tabs that share one ListView, each tab swapping in its own adapter.
 * The first time a tab is shown with an empty adapter, a list request is sent through the app's
 * HTTP engine in cache-then-network mode, and the result fills that adapter only if the fragment
 * is still attached. The selected tab id is stored in DominosApp.menuTabId so a recreated fragment
 * opens on the same tab. Per-tab cart counts from CartKeeper are shown as badges, refreshed on
 * resume and when onCountChanged is called from outside.
 */
package cn.bralenor.pizza.activity.menu;

import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeEngine;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.MainFragmentActivity;
import cn.bralenor.pizza.activity.menu.adapter.MenuOthersListAdapter;
import cn.bralenor.pizza.activity.menu.adapter.MenuPackageListAdapter;
import cn.bralenor.pizza.activity.menu.adapter.MenuPizzaListAdapter;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.app.config.Guids;
import cn.bralenor.pizza.entity.Combo;
import cn.bralenor.pizza.entity.FoodCategory;
import cn.bralenor.pizza.invokeitems.menu.ComboListInvokeItem;
import cn.bralenor.pizza.invokeitems.menu.OthersListInvokeItem;
import cn.bralenor.pizza.invokeitems.menu.PizzaListInvokeItem;
import cn.bralenor.pizza.utils.CartKeeper;
import cn.bralenor.pizza.utils.LanguageUtils;

import java.util.ArrayList;

public class MenuFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView menuList;
	/**
	 * The currently selected tab, kept so the next tab click can enable it again.
	 */
	private View lastTab;

	private MenuPackageListAdapter packageAdapter;
	private MenuPizzaListAdapter pizzaAdapter;
	private MenuOthersListAdapter tab3Adapter;
	private MenuOthersListAdapter tab4Adapter;
	private MenuOthersListAdapter tab5Adapter;

	/**
	 * Badge per tab, indexed 0 to 4 in tab order to match the array from CartKeeper.getCounts.
	 */
	private TextView[] tabCountTexts = new TextView[5];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_menu, null);
		menuList = (ListView) view.findViewById(R.id.menuList);
		menuList.setDivider(getResources().getDrawable(R.color.theme));
		menuList.setSelector(android.R.color.transparent);
		menuList.setOnItemClickListener(this);

		// The host must be a MainFragmentActivity, since the adapters take that type.
		MainFragmentActivity activity = (MainFragmentActivity) getActivity();
		packageAdapter = new MenuPackageListAdapter(activity);
		pizzaAdapter = new MenuPizzaListAdapter(activity);
		tab3Adapter = new MenuOthersListAdapter(activity, R.id.topTab3);
		tab4Adapter = new MenuOthersListAdapter(activity, R.id.topTab4);
		tab5Adapter = new MenuOthersListAdapter(activity, R.id.topTab5);
		tabCountTexts[0] = (TextView) view.findViewById(R.id.tab1CountText);
		tabCountTexts[1] = (TextView) view.findViewById(R.id.tab2CountText);
		tabCountTexts[2] = (TextView) view.findViewById(R.id.tab3CountText);
		tabCountTexts[3] = (TextView) view.findViewById(R.id.tab4CountText);
		tabCountTexts[4] = (TextView) view.findViewById(R.id.tab5CountText);

		// DominosApp.menuTabId must be the id of one of the five tabs, because its view is passed
		// straight to onClick.
		initTabs(view, DominosApp.menuTabId);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		onCountChanged();
	}

	public void onCountChanged() {
		int[] counts = CartKeeper.getCounts();
		// CartKeeper.getCounts is read at indices 0 to 4; a count of 0 hides the badge with GONE.
		for (int i = 0; i < 5; i++) {
			tabCountTexts[i].setVisibility(counts[i] > 0 ? View.VISIBLE
					: View.GONE);
			tabCountTexts[i].setText(String.valueOf(counts[i]));
		}
	}

	private void initTabs(View view, int tabId) {
		view.findViewById(R.id.topTab1).setOnClickListener(this);
		view.findViewById(R.id.topTab2).setOnClickListener(this);
		view.findViewById(R.id.topTab3).setOnClickListener(this);
		view.findViewById(R.id.topTab4).setOnClickListener(this);
		view.findViewById(R.id.topTab5).setOnClickListener(this);
		onClick(view.findViewById(tabId));
	}

	@Override
	public void onClick(View v) {
		// The selected tab is shown disabled; the previous one is enabled again before the new one
		// is disabled.
		if (lastTab != null) {
			lastTab.setEnabled(true);
		}
		lastTab = v;

		// Stored before the switch so the choice survives the fragment being recreated.
		DominosApp.menuTabId = v.getId();

		lastTab.setEnabled(false);
		switch (v.getId()) {
		case R.id.topTab1:
			// Only the package tab uses a 1px divider; every other tab sets height 0.
			menuList.setDividerHeight(1);
			menuList.setAdapter(packageAdapter);
			// Loading is lazy and once per adapter; a failed request leaves the adapter empty, so
			// selecting the tab again sends the request again.
			if (packageAdapter.getCount() == 0) {
				queryPackage();
			}
			break;
		case R.id.topTab2:
			menuList.setDividerHeight(0);
			menuList.setAdapter(pizzaAdapter);
			if (pizzaAdapter.getCount() == 0) {
				queryPizza();
			}
			break;
		case R.id.topTab3:
			menuList.setDividerHeight(0);
			menuList.setAdapter(tab3Adapter);
			if (tab3Adapter.getCount() == 0) {
				queryOtherFood(tab3Adapter, Guids.Menu.PASTA_RICE);
			}
			break;
		case R.id.topTab4:
			menuList.setDividerHeight(0);
			menuList.setAdapter(tab4Adapter);
			if (tab4Adapter.getCount() == 0) {
				queryOtherFood(tab4Adapter, Guids.Menu.SIDE);
			}
			break;
		case R.id.topTab5:
			menuList.setDividerHeight(0);
			menuList.setAdapter(tab5Adapter);
			if (tab5Adapter.getCount() == 0) {
				queryOtherFood(tab5Adapter, Guids.Menu.DRINKS_DESSERT);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only combo rows open a detail screen from here; item clicks on the other four tabs do
		// nothing in this method.
		if (parent.getAdapter() instanceof MenuPackageListAdapter) {
			Intent intent = new Intent(getActivity(),
					ComboDetailActivity.class);
			intent.putExtra("combo", (Combo) parent.getItemAtPosition(position));
			startActivity(intent);
		}
	}

	/**
	 * Requests the combo list in the current language code and puts it into packageAdapter.
	 */
	private void queryPackage() {
		ComboListInvokeItem item = new ComboListInvokeItem(
				LanguageUtils.getLanguageInvokeCode(getActivity()));
		DominosApp.getDominosEngine().invokeAsync(item, HttpInvokeEngine.MODE_CACHE_THEN_NETWORK, true,
				new HttpEngineCallback() {
					@Override
					public void handleSuccess(HttpInvokeItem item,
							boolean fromCache) {
						ArrayList<Combo> pacs = ((ComboListInvokeItem) item)
								.getOutPut();
						// The callback can arrive after the fragment is detached; isAdded stops
						// the adapter from being filled then.
						if (isAdded()) {
							packageAdapter.setData(pacs);
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem item,
							boolean fromCache) {
					}
				});
	}

	/**
	 * Same flow as queryPackage, but fills pizzaAdapter with food categories.
	 */
	private void queryPizza() {
		PizzaListInvokeItem item = new PizzaListInvokeItem(
				LanguageUtils.getLanguageInvokeCode(getActivity()));
		DominosApp.getDominosEngine().invokeAsync(item, HttpInvokeEngine.MODE_CACHE_THEN_NETWORK, true,
				new HttpEngineCallback() {
					@Override
					public void handleSuccess(HttpInvokeItem item,
							boolean fromCache) {
						ArrayList<FoodCategory> categories = ((PizzaListInvokeItem) item)
								.getOutPut();
						if (isAdded()) {
							pizzaAdapter.setData(categories);
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem item,
							boolean fromCache) {
					}
				});
	}

	/**
	 * Shared loader for tabs 3 to 5: the product type guid picks which list is fetched, and the
	 * final adapter parameter lets the callback fill the tab that asked.
	 */
	private void queryOtherFood(final MenuOthersListAdapter adapter,
			Guid productTypeId) {
		OthersListInvokeItem item = new OthersListInvokeItem(productTypeId,
				LanguageUtils.getLanguageInvokeCode(getActivity()));
		DominosApp.getDominosEngine().invokeAsync(item, HttpInvokeEngine.MODE_CACHE_THEN_NETWORK, true,
				new HttpEngineCallback() {
					@Override
					public void handleSuccess(HttpInvokeItem item,
							boolean fromCache) {
						ArrayList<FoodCategory> categories = ((OthersListInvokeItem) item)
								.getOutPut();
						if (isAdded()) {
							adapter.setData(categories);
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem item,
							boolean fromCache) {
					}
				});
	}
}
