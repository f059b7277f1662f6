/*
 * Shows the city's stores as a list and as map markers, filtered either by distance from the
 * device's location or by district. Two headers, one in the list and one over the map, keep their
 * radio buttons and spinner labels in step. A filter choice arrives in onActivityResult under
 * request code 1002 and starts one of three store queries. Each query clears the list and the map
 * first, and only the most recent query may fill them. Location updates fill locData. The first
 * accepted fix centres the map and runs a default distance query, unless the user has already
 * picked a filter.
 */
package cn.bralenor.pizza.activity.store;

import android.app.Activity;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeEngine;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.store.adapter.StoreListAdapter;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.app.config.AppConfig;
import cn.bralenor.pizza.app.config.Distances;
import cn.bralenor.pizza.app.config.Guids;
import cn.bralenor.pizza.entity.District;
import cn.bralenor.pizza.entity.Store;
import cn.bralenor.pizza.invokeitems.store.AllStoreListInvokeItem;
import cn.bralenor.pizza.invokeitems.store.DistanceStoreListInvokeItem;
import cn.bralenor.pizza.invokeitems.store.DistrictStoreListInvokeItem;
import cn.bralenor.pizza.invokeitems.store.DistrictsInvokeItem;
import cn.bralenor.pizza.map.MyLocationListenner;
import cn.bralenor.pizza.map.MyOverlay;
import cn.bralenor.pizza.utils.LanguageUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class StoreActivity extends Activity implements AdapterView.OnItemClickListener {

	private MapView mMapView = null;
	private MapController mMapController = null;
	private LocationClient mLocClient;
	private LocationData locData = new LocationData();
	MyLocationOverlay myLocationOverlay = null;
	private StoreListAdapter adapter;
	private View listHeader;
	private View mapHeader;
	/**
	 * Read from the "isChoose" extra. It is handed to the adapter and the map overlay, and it
	 * changes what tapping a store does.
	 */
	private boolean isChooseStore;
	private MyOverlay mOverlay;
	/**
	 * True while radio0, the distance tab, is checked. While it is false, location updates are
	 * ignored and showMarker centres the map on a fixed city point.
	 */
	private boolean isNear = true;

	/**
	 * Fixed city-centre points. They are the map centre in district mode and the location
	 * overlay's data until a fix arrives.
	 */
	private LocationData bjLoca = new LocationData();
	private LocationData shLoca = new LocationData();
	/**
	 * Stays null until the district query succeeds, and is read each time the spinner is clicked.
	 */
	private ArrayList<District> districts;
	/**
	 * Cleared by every explicit query (a distance query only once there is a fix), so the first
	 * location fix does not replace a filter the user already picked.
	 */
	private boolean isNeedLocationCompletedQuery = true;
	/** The latest store query; answers to earlier ones are dropped. */
	private HttpInvokeItem storeInvokeItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);

		isChooseStore = getIntent().getBooleanExtra("isChoose", false);

		initLoca();
		initNavigationBar();
		initMapHeader();
		// The adapter must exist before initMap, because initOverlay hands it to the map overlay.
		adapter = new StoreListAdapter(this, isChooseStore);

		initMap();
		initListHeader();
		ListView listView = (ListView) findViewById(R.id.listView);
		// The header is added as not selectable, so a tap on it never reaches onItemClick.
		listView.addHeaderView(listHeader, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		queryDistricts();
		// Only the label is set here; the first store query waits for a location fix.
		printSpinner(Distances.distances[0] + getString(R.string._distance));
		showList();
	}

	private void initLoca() {
		// 北京
		bjLoca.latitude = 39.909736;
		bjLoca.longitude = 116.398389;
		// 上海
		shLoca.latitude = 31.236582;
		shLoca.longitude = 121.473029;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Store store = (Store) parent.getItemAtPosition(position);

		Intent intent = new Intent(parent.getContext(),
				StoreDetailActivity.class);
		intent.putExtra("store", store);
		if (isChooseStore) {
			intent.putExtra("isChooseStore", isChooseStore);
			// With FORWARD_RESULT, the result that StoreDetailActivity sets goes to whoever
			// started this screen for a result. This screen then finishes, so it drops out of the
			// chain.
			startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
			finish();
		} else {
			startActivity(intent);
		}

	}

	private void initMapHeader() {
		mapHeader = findViewById(R.id.mapHeader);
		((RadioGroup) mapHeader.findViewById(R.id.radioGroup1))
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					// This listener only mirrors the change into the list header, whose own
					// listener does the actual work. setChecked on a button that is already
					// checked fires nothing, so the two listeners do not call each other forever.
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						((RadioButton) listHeader.findViewById(checkedId))
								.setChecked(true);
					}
				});
		// In map mode the button offers a switch back to the list.
		TextView typeBtn = (TextView) mapHeader.findViewById(R.id.typeBtn);
		typeBtn.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.btn_store_list, 0, 0);
		typeBtn.setText(R.string.list_type);
		typeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showList();
			}
		});
	}

	private void initListHeader() {
		listHeader = LayoutInflater.from(this).inflate(
				R.layout.list_header_store, null);
		((RadioGroup) listHeader.findViewById(R.id.radioGroup1))
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// radio0 is the distance tab; any other checked id counts as the district
						// tab.
						if (checkedId == R.id.radio0) {
							isNear = true;
						} else {
							isNear = false;
						}
						((RadioButton) mapHeader.findViewById(checkedId))
								.setChecked(true);
						// This runs when a change is made from either header, because the map
						// header forwards its changes here.
						onRadioChanged();
					}
				});
		TextView typeBtn = (TextView) listHeader.findViewById(R.id.typeBtn);
		typeBtn.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.btn_store_map, 0, 0);
		typeBtn.setText(R.string.map_type);
		typeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMap();
			}
		});
	}

	/**
	 * Feeds a made-up filter result through onActivityResult, so switching tabs resets the filter.
	 * On the distance tab it queries the first entry of Distances.distances, if that value is
	 * above zero. On the district tab the null district leads to the whole-city query.
	 */
	private void onRadioChanged() {
		Intent data = new Intent();
		data.putExtra("distance", Distances.distances[0]);
		// The cast selects the Serializable overload of putExtra, so a null value can be stored.
		data.putExtra("district", (District) null);
		onActivityResult(1002, RESULT_OK, data);
	}

	// 初始化顶部导航栏
	private void initNavigationBar() {
		((TextView) findViewById(R.id.activity_title))
				.setText(R.string.main_store_list);

		ImageView imageLeftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		imageLeftBtn.setImageResource(R.drawable.action_back);
		imageLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	private void queryDistricts() {
		DistrictsInvokeItem invokeItem = new DistrictsInvokeItem(
				AppConfig.getCityId(this),
				LanguageUtils.getLanguageInvokeCode(this));
		// Only a failure that did not come from the cache shows a toast. A cache miss alone stays
		// silent.
		DominosApp.getDominosEngine().invokeAsync(invokeItem, HttpInvokeEngine.MODE_CACHE_THEN_NETWORK, true,
				new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem invokeItem,
							boolean isCache) {
						// Each success replaces the list. The spinner listener reads this field at
						// click time, so the filter screen always gets the latest list.
						districts = ((DistrictsInvokeItem) invokeItem)
								.getOutPut();
						// Spinner clicks are wired with the first district list, cached or fresh.
						// Until then, tapping the spinner does nothing.
						if (!isFinishing()) {
							initSpinner();
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem invokeItem,
							boolean isCache) {
						if (!isCache) {
							DominosApp.showToast(R.string.invoke_failed);
						}
					}

				});
	}

	/**
	 * One listener serves both spinners.
	 */
	private void initSpinner() {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both headers have a radio0 and are kept in the same checked state, so whichever
				// one findViewById finds gives the right answer.
				boolean isDistance = ((RadioButton) findViewById(R.id.radio0))
						.isChecked();
				Intent intent = new Intent(v.getContext(),
						StoreFilterActivity.class);
				intent.putExtra("isDistance", isDistance);
				if (isDistance) {
					// A zero in either coordinate is taken to mean there is no fix yet, because
					// locData starts out empty.
					if (locData.longitude != 0 && locData.latitude != 0) {
						startActivityForResult(intent, 1002);
					} else {
						DominosApp.showToast(R.string.map_location_not_ready);
						return;
					}
				} else {// district
					// StoreFilterActivity adds an "all stores" entry in front of this list.
					intent.putExtra("districts", districts);
					startActivityForResult(intent, 1002);
				}

			}
		};
		listHeader.findViewById(R.id.spinner)
				.setOnClickListener(listener);
		mapHeader.findViewById(R.id.spinner)
				.setOnClickListener(listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1002 covers both the filter screen and onRadioChanged. A cancelled filter screen
		// changes nothing.
		if (resultCode == RESULT_OK && requestCode == 1002) {
			String text = null;
			if (((RadioButton) findViewById(R.id.radio0)).isChecked()) {// 距离
				// A missing distance reads as 0. The label then shows 0 and no query runs.
				int distance = data.getIntExtra("distance", 0);
				text = distance + getString(R.string._distance);
				if (distance > 0) {
					queryDistanceStores(distance);
				}
			} else {// 城区
				District district = (District) data
						.getSerializableExtra("district");
				// A null district, or the filter screen's "all stores" entry with an empty Guid,
				// leads to the whole-city query.
				if (district != null && !Guid.isNullOrEmpty(district.id)) {
					text = district.name;
					queryDistrictStores(district.id);
				} else {
					text = getString(R.string.all_stores);
					queryCityStores();
				}
			}
			printSpinner(text);
		}
	}

	private void printSpinner(String text) {
		((TextView) listHeader.findViewById(R.id.spinner)).setText(text);
		((TextView) mapHeader.findViewById(R.id.spinner)).setText(text);
	}

	// 查询距离内门店
	private void queryDistanceStores(int distance) {
		// From here on, the first location fix no longer triggers its own query, unless there is no
		// fix yet to query around.
		isNeedLocationCompletedQuery = locData.longitude == 0 || locData.latitude == 0;
		// The list and map are cleared even when no query can run yet, so stores from an older
		// filter do not stay on screen.
		clearStores();
		if (isNeedLocationCompletedQuery) {
			// Clearing the pending query drops any late answer to an earlier query. The first fix
			// will then start its own query.
			storeInvokeItem = null;
			return;
		}

		DistanceStoreListInvokeItem invokeItem = new DistanceStoreListInvokeItem(
				locData.longitude, locData.latitude, distance,
				AppConfig.getCityId(this),
				LanguageUtils.getLanguageInvokeCode(this));
		storeInvokeItem = invokeItem;
		DominosApp.getDominosEngine().invokeAsync(invokeItem, HttpInvokeEngine.MODE_CACHE_THEN_NETWORK, true,
				new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem invokeItem,
							boolean isCache) {
						ArrayList<Store> data = ((DistanceStoreListInvokeItem) invokeItem)
								.getOutPut();
						// An answer is shown only if its item is still the latest one in
						// storeInvokeItem, and only while the screen is not finishing.
						if (!isFinishing() && invokeItem == storeInvokeItem) {
							adapter.setData(data, true);
							showMarker(data);
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem invokeItem,
							boolean isCache) {
						if (!isCache) {
							DominosApp.showToast(R.string.invoke_failed);
						}
					}

				});
	}

	// 查询区域内门店
	private void queryDistrictStores(Guid districtId) {
		// A district choice must not be overridden by a later first fix.
		isNeedLocationCompletedQuery = false;
		clearStores();

		DistrictStoreListInvokeItem invokeItem = new DistrictStoreListInvokeItem(
				districtId, LanguageUtils.getLanguageInvokeCode(this));
		storeInvokeItem = invokeItem;
		DominosApp.getDominosEngine().invokeAsync(invokeItem, HttpInvokeEngine.MODE_CACHE_THEN_NETWORK, true,
				new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem invokeItem,
							boolean isCache) {
						ArrayList<Store> data = ((DistrictStoreListInvokeItem) invokeItem)
								.getOutPut();
						if (!isFinishing() && invokeItem == storeInvokeItem) {
							adapter.setData(data, false);
							showMarker(data);
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem invokeItem,
							boolean isCache) {
						if (!isCache) {
							DominosApp.showToast(R.string.invoke_failed);
						}
					}

				});
	}

	// 查询城市内门店
	private void queryCityStores() {
		// Same rule as the district query: a later first fix must not replace this choice.
		isNeedLocationCompletedQuery = false;
		clearStores();

		AllStoreListInvokeItem invokeItem = new AllStoreListInvokeItem(
				AppConfig.getCityId(this),
				LanguageUtils.getLanguageInvokeCode(this));
		storeInvokeItem = invokeItem;
		DominosApp.getDominosEngine().invokeAsync(invokeItem, HttpInvokeEngine.MODE_CACHE_THEN_NETWORK, true,
				new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem invokeItem,
							boolean isCache) {
						ArrayList<Store> data = ((AllStoreListInvokeItem) invokeItem)
								.getOutPut();
						if (!isFinishing() && invokeItem == storeInvokeItem) {
							adapter.setData(data, false);
							showMarker(data);
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem invokeItem,
							boolean isCache) {
						if (!isCache) {
							DominosApp.showToast(R.string.invoke_failed);
						}
					}

				});
	}

	// 清空列表和地图
	private void clearStores() {
		// The empty list goes through the same path as a real result, so the marker popup and the
		// markers are removed too.
		ArrayList<Store> stores = new ArrayList<Store>();
		adapter.setData(stores, false);
		showMarker(stores);
	}

	// 地图上显示标记
	private void showMarker(ArrayList<Store> stores) {
		// The popup is hidden first, because the item it belongs to is about to be removed.
		mOverlay.hidePop(mMapView);
		mOverlay.removeAll();
		for (Store store : stores) {
			// GeoPoint takes whole microdegrees. For example, 39.909736 × 1e6 gives 39909736, and
			// any further fraction is cut off by the int cast.
			GeoPoint p = new GeoPoint((int) (store.latitude * 1e6),
					(int) (store.longitude * 1e6));
			OverlayItem item = new OverlayItem(p, store.name, store.address);
			mOverlay.addItem(item);
		}

		// In distance mode the map centres on the current location, which is still (0,0) before
		// any fix. In district mode it centres on the Beijing point when the city is CITY_BJ, and
		// on the Shanghai point for any other city.
		if (isNear) {
			mMapController.setCenter(new GeoPoint((int) (locData.latitude * 1e6),
					(int) (locData.longitude * 1e6)));
		} else {// 城市
			if (AppConfig.getCityId(this).equals(Guids.City.CITY_BJ)) {// 北京
				mMapController
						.setCenter(new GeoPoint((int) (bjLoca.latitude * 1e6),
								(int) (bjLoca.longitude * 1e6)));
			} else {// 上海
				mMapController
						.setCenter(new GeoPoint((int) (shLoca.latitude * 1e6),
								(int) (shLoca.longitude * 1e6)));
			}
		}
		// The zoom to fit the markers, animated over 500 ms, happens only while the map is
		// visible. In list mode only the centre moves.
		if (mMapView.isShown()) {
			mMapController.zoomToSpanWithAnimation(mOverlay.getLatSpanE6(),
					mOverlay.getLonSpanE6(), 500);
		}

		// Redraws the map so the changed overlay items appear.
		mMapView.refresh();
	}

	private void showList() {
		findViewById(R.id.mapFrame).setVisibility(View.GONE);
		findViewById(R.id.listView).setVisibility(View.VISIBLE);
	}

	private void showMap() {
		findViewById(R.id.mapFrame).setVisibility(View.VISIBLE);
		findViewById(R.id.listView).setVisibility(View.GONE);
	}

	// 初始化地图
	private void initMap() {
		mMapView = (MapView) findViewById(R.id.mapView);
		mMapController = mMapView.getController();
		// Starts at zoom level 14, with rotation and tilt gestures turned off.
		mMapController.setZoom(14);
		mMapController.setRotationGesturesEnabled(false);
		mMapController.setOverlookingGesturesEnabled(false);

		// 添加覆盖物
		initOverlay();
		// 初始化定位
		initLocation();

	}

	/**
	 * 添加覆盖物
	 */
	private void initOverlay() {
		// The overlay gets the adapter and the choose flag, so adapter and isChooseStore must be
		// set before this runs.
		mOverlay = new MyOverlay(this, isChooseStore, getResources()
				.getDrawable(R.drawable.ic_marker), mMapView, adapter);
		mMapView.getOverlays().add(mOverlay);
	}

	/**
	 * 初始化定位
	 */
	private void initLocation() {
		// 定位SDK
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new MyLocationListenner() {

			// Belongs to this one listener. Ignored updates leave it true, so the first accepted
			// fix is the one treated as first.
			private boolean isFirstLoc = true;

			@Override
			public void onReceiveLocation(BDLocation location) {
				// Fixes that arrive while the district tab is checked are dropped, and locData
				// keeps its last value.
				if (location == null || !isNear) {
					return;
				}
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				locData.accuracy = location.getRadius();

				myLocationOverlay.setData(locData);
				mMapView.refresh();

				if (isFirstLoc) {
					if (mLocClient != null) {
						// The 1000 ms scan span set below asks for repeated fixes, so the client
						// is stopped after the first accepted one.
						mLocClient.stop();
					}

					mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6),
							(int) (locData.longitude * 1e6)));
					// The query runs only if no explicit filter has cleared the flag, or if a
					// distance query earlier had no fix to work with.
					if (isNeedLocationCompletedQuery) {
						queryDistanceStores(Distances.distances[0]);
					}
				}
				isFirstLoc = false;
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// 设置定位数据
		myLocationOverlay = new MyLocationOverlay(mMapView);
		// Until a real fix arrives, the location marker sits at the city point.
		if (AppConfig.getCityId(this).equals(Guids.City.CITY_BJ)) {
			myLocationOverlay.setData(bjLoca);
		} else {
			myLocationOverlay.setData(shLoca);
		}
		mMapView.getOverlays().add(myLocationOverlay);
		mMapView.refresh();
	}

	@Override
	protected void onPause() {
		// The map view must follow the activity's lifecycle, so each callback is forwarded to it.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The client may already have stopped after the first fix; stopping it again here covers
		// the case where no fix was ever accepted.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map's own state is saved in the same bundle and restored from it in
		// onRestoreInstanceState.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

}
