/*
 * Drives the home screen. Five tiles open other screens, and a ViewPager shows promotion images
 * fetched from the server, rotating them every four seconds. Until AppConfig has a location on
 * record, a one-time fix picks between the two cities. Rotation uses one Handler and Runnable:
 * resume posts it, pause and finger drags remove it, and each settle of the pager posts it again,
 * so a timed page change keeps the cycle going by itself. The coupon callback fills the adapter
 * and then the dot row, so after a load the dot count equals the page count.
 */
package cn.bralenor.pizza.activity.main;

import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeEngine;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.MainFragmentActivity;
import cn.bralenor.pizza.activity.cart.EcouponActivity;
import cn.bralenor.pizza.activity.main.adapter.MainPagerAdapter;
import cn.bralenor.pizza.activity.setting.account.LoginActivity;
import cn.bralenor.pizza.activity.setting.account.UserDetailActivity;
import cn.bralenor.pizza.activity.setting.order.MyOrderActivity;
import cn.bralenor.pizza.activity.store.StoreActivity;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.app.config.AppConfig;
import cn.bralenor.pizza.app.config.Guids;
import cn.bralenor.pizza.entity.Coupon;
import cn.bralenor.pizza.invokeitems.promotions.HomepageImagesInvokeItem;
import cn.bralenor.pizza.map.MyLocationListenner;
import cn.bralenor.pizza.utils.AddressKeeper;
import cn.bralenor.pizza.utils.CartKeeper;
import cn.bralenor.pizza.utils.DensityUtils;
import cn.bralenor.pizza.utils.LanguageUtils;
import cn.bralenor.pizza.utils.StoreKeeper;
import cn.bralenor.pizza.view.SwitchView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;

/**
 * 主页
 *
 */
public class MainFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener{

	/**
	 * Carries the delayed rotation step; stopScroll removes every pending post of the runnable.
	 */
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// A step can fire after the fragment has left its activity; this check keeps it from
			// moving a detached pager.
			if(isAdded()){
				// The smooth page change puts the pager into the settling state, and
				// onPageScrollStateChanged then posts the next step, which keeps the loop running.
				viewPager.setCurrentItem(getNextPagePosition());// 切换当前显示的图片 
			}
		}
	};;
	private LinearLayout pagerIndex;
	private ViewPager viewPager;
	private MainPagerAdapter adapter;
	private TextView userNameText;
	private LocationClient mLocClient;
	private SwitchView placeSwitch;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, null);
		
		view.findViewById(R.id.fastFrame).setOnClickListener(this);
		view.findViewById(R.id.orderFrame).setOnClickListener(this);
		view.findViewById(R.id.storeFrame).setOnClickListener(this);
		view.findViewById(R.id.accountFrame).setOnClickListener(this);
		view.findViewById(R.id.ecouponFrame).setOnClickListener(this);
		
		userNameText = (TextView) view.findViewById(R.id.userNameText);
		pagerIndex = (LinearLayout) view.findViewById(R.id.pagerIndex);
		
		placeSwitch = (SwitchView) view.findViewById(R.id.placeSwitch);
		
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		adapter = new MainPagerAdapter(getActivity());
		viewPager.setAdapter(adapter);// ViewPager设置适配器 
		viewPager.setOnPageChangeListener(this);
		
		queryCoupons();// 查询优惠券
		
		// Location runs only until AppConfig.loced has recorded a fix, so later visits skip it.
		if(!AppConfig.isLoced(getActivity())){
			location();
		}
		
		return view;
	}
	
	/**
	 * 定位
	 */
	private void location() {
		// 定位初始化
		mLocClient = new LocationClient(getActivity());
		MyLocationListenner myListener = new MyLocationListenner(){
			// Fixes keep arriving every second until stop takes effect; this flag lets only the
			// first non-null one count.
			private boolean isFirstLoc = true;
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null){
					if(isFirstLoc){
						String cityCode = location.getCityCode();
						boolean isShangHai = false;
						// Without a city code the current city is kept and no cart clearing
						// happens: Shanghai, unless the stored id is the Beijing one.
						if(cityCode == null){
							if(Guids.City.CITY_BJ.toString().equals(AppConfig.getCityId(DominosApp.getInstance()).toString())){
								isShangHai = false;
							}else{
								isShangHai = true;
							}
						}else if(cityCode.startsWith("289")){
							isShangHai = true;
							clearCart(Guids.City.CITY_SH);
						}else {
							clearCart(Guids.City.CITY_BJ);
						}
						// While attached, the switch is turned with true for Beijing and false for
						// Shanghai; once detached, the city id is written directly instead.
						if(isAdded()){
							placeSwitch.turn(!isShangHai);
						}else{
							if(isShangHai){
								AppConfig.setCityId(DominosApp.getInstance(), Guids.City.CITY_SH);
							}else{
								AppConfig.setCityId(DominosApp.getInstance(), Guids.City.CITY_BJ);
							}
						}
						// Records that location is done, so onCreateView no longer starts it.
						AppConfig.loced(DominosApp.getInstance());
						if (mLocClient != null){
							mLocClient.stop();
						}
					}
					isFirstLoc = false;
				}
			}
		};
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setAddrType("all");
		// Requests a fix every 1000 ms; the repetition ends with stop() after the first usable
		// fix, or in onDestroy.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	/**
	 * Runs only on a city change. Cart, store and address all belong to the old city, so they are
	 * dropped together and the cart badge is refreshed. The host must be a MainFragmentActivity;
	 * a fix that comes once the fragment has left it leaves the badge to the host's next resume.
	 */
	protected void clearCart(Guid city) {
		// Compares by string form. When the new city equals the stored one nothing is cleared, so
		// a fix in the current city keeps the cart.
		if (!city.toString().equals(AppConfig.getCityId(DominosApp.getInstance()).toString())) {
			CartKeeper.clear();
			StoreKeeper.clear();
			AddressKeeper.clear();
			if (getActivity() != null) {
				((MainFragmentActivity) getActivity()).refreshCartCount();
			}
		}
	}

	@Override
	public void onDestroy() {
		// The client is still running if no fix arrived, so stopping it here ends the periodic
		// requests; it stays null when location was never started.
		if (mLocClient != null){
			mLocClient.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A null or empty user id means nobody is logged in, so the label shows the quick-login
		// text.
		if(!Guid.isNullOrEmpty(AppConfig.getUserId(getActivity()))){
			userNameText.setText(AppConfig.getUserName(getActivity()));
		}else{
			userNameText.setText(R.string.main_fast_login);
		}
		// Rotation runs only while resumed; onPause removes the pending step.
		startScroll();
	}
	@Override
	public void onPause() {
		stopScroll();
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fastFrame://快速点餐
			startActivity(new Intent(getActivity(), FastOrderActivity.class));
			break;
		case R.id.orderFrame://订单
			// The orders tile and the account tile both need a logged-in user and fall back to the
			// login screen.
			if(Guid.isNullOrEmpty(AppConfig.getUserId(getActivity()))){
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}else{
				startActivity(new Intent(getActivity(), MyOrderActivity.class));
			}
			break;
		case R.id.storeFrame://门店
			startActivity(new Intent(getActivity(), StoreActivity.class));
			break;
		case R.id.ecouponFrame:
			startActivity(new Intent(getActivity(), EcouponActivity.class));
			break;
		case R.id.accountFrame:
			if(Guid.isNullOrEmpty(AppConfig.getUserId(getActivity()))){
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}else{
				startActivity(new Intent(getActivity(), UserDetailActivity.class));//个人信息
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 查询优惠券
	 */
	private void queryCoupons(){
		HomepageImagesInvokeItem invokeItem = new HomepageImagesInvokeItem(LanguageUtils.getLanguageInvokeCode(getActivity()));
		// Each success replaces the adapter data and rebuilds the dots, so a repeated report
		// leaves no duplicates.
		DominosApp.getDominosEngine().invokeAsync(invokeItem, HttpInvokeEngine.MODE_CACHE_THEN_NETWORK, true, new HttpEngineCallback() {
			@Override
			public void handleSuccess(HttpInvokeItem httpInvokeItem, boolean fromCache) {
				ArrayList<Coupon> coupons = ((HomepageImagesInvokeItem)httpInvokeItem).getOutPut();
				// The reply may land after the fragment is gone; isAdded guards the views.
				if(isAdded()){
					adapter.setData(coupons);
					initPagerIndex(coupons.size());
					// A run that found too few pages started no settle, so the rotation starts
					// again with these pages.
					if(isResumed()){
						stopScroll();
						startScroll();
					}
				}
			}

			@Override
			public void handleFailure(HttpInvokeItem httpInvokeItem,
					boolean fromCache) {
				// Only a network failure shows the toast; a failed cache read stays silent.
				if(isAdded() && !fromCache){
					DominosApp.showToast(R.string.invoke_failed);
				}
			}
		});
	}
	
	private void initPagerIndex(int size){
		// Cleared first, so a second load does not append to the old dots.
		pagerIndex.removeAllViews();
		// 2 dp converted to pixels for the current screen density.
		int padding = DensityUtils.dp2Px(getActivity(), 2);// 图像内间距
		for (int i = 0; i < size; i++) {
			pagerIndex.addView(createIndexImage(padding));
		}
		// Highlights the first dot; with no pages the loop added nothing and this does nothing.
		onPageSelected(0);
	}
	private ImageView createIndexImage(int padding){
		ImageView imageView = new ImageView(getActivity());
		imageView.setPadding(padding, padding, padding, padding);
		return imageView;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		case ViewPager.SCROLL_STATE_DRAGGING:// 手拖页面状态下，取消自动轮换
			stopScroll();
			break;
		case ViewPager.SCROLL_STATE_SETTLING:// 自行滚动阶段，开始自动轮换
			startScroll();
			break;
		default:
			break;
		}
	}
	private void startScroll(){
		handler.postDelayed(runnable, 4 * 1000); //每4秒自动轮换
	}
	private void stopScroll(){
		handler.removeCallbacks(runnable);
	}
	private int getNextPagePosition(){
		int currentItem = viewPager.getCurrentItem();
		currentItem ++;
		// Wraps past the last page. With 3 pages, position 2 becomes 3, which is not below 3, so
		// it resets to 0. With 0 or 1 pages the result stays 0; setting the current item again
		// starts no settle, so rotation pauses until new data arrives.
		if(currentItem >=adapter.getCount()){
			currentItem = 0;
		}
		return currentItem;
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	@Override
	public void onPageSelected(int position) {
		// Dot i gets the selected drawable only when i equals the page position; every other dot
		// gets the normal one.
		for (int i = 0; i < pagerIndex.getChildCount(); i++) {
			ImageView imageView = (ImageView) pagerIndex.getChildAt(i);
			imageView.setImageResource(i == position ? R.drawable.point_pager_selected : R.drawable.point_pager_normal);
		}
	}
}
