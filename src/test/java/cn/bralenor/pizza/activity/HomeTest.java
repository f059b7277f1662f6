/*
 * Tests the home screen of MainFragmentActivity against the stub server. It covers the promotion
 * banner loaded from the server and what its pages open, switching the city and what that clears,
 * taking the city from the device's location once per start, and where each shortcut leads for a
 * guest and for a logged-in user. launch discards the intents the activity starts while it is
 * being set up, so next sees only what a click starts.
 */
package cn.bralenor.pizza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.common.Guid;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.bralenor.pizza.AppTestBase;
import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.cart.EcouponActivity;
import cn.bralenor.pizza.activity.main.FastOrderActivity;
import cn.bralenor.pizza.activity.main.adapter.MainPagerAdapter;
import cn.bralenor.pizza.activity.promotions.PromotionsDetailActivity;
import cn.bralenor.pizza.activity.setting.account.LoginActivity;
import cn.bralenor.pizza.activity.setting.account.UserDetailActivity;
import cn.bralenor.pizza.activity.setting.order.MyOrderActivity;
import cn.bralenor.pizza.activity.store.StoreActivity;
import cn.bralenor.pizza.app.config.AppConfig;
import cn.bralenor.pizza.app.config.Guids;
import cn.bralenor.pizza.entity.Address;
import cn.bralenor.pizza.entity.Coupon;
import cn.bralenor.pizza.entity.Food;
import cn.bralenor.pizza.entity.Store;
import cn.bralenor.pizza.invokeitems.account.LoginInvokeItem;
import cn.bralenor.pizza.utils.AddressKeeper;
import cn.bralenor.pizza.utils.CartKeeper;
import cn.bralenor.pizza.utils.StoreKeeper;

public class HomeTest extends AppTestBase {

	private static MainFragmentActivity launch() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return main;
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void opens(MainFragmentActivity main, int shortcut, Class<?> screen) {
		main.findViewById(shortcut).performClick();
		// Each click is expected to start exactly one activity; next consumes it, so consecutive
		// calls check consecutive clicks.
		assertEquals(screen.getName(), next().getComponent().getClassName());
	}

	@Test
	public void theBannerShowsThePromotionImagesAndOpensTheirTargets() {
		MainFragmentActivity main = launch();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		// The stub server serves three promotions, and the page dots match their number.
		waitUntil(() -> pager.getAdapter().getCount() == 3);
		assertEquals(3, ((LinearLayout) main.findViewById(R.id.pagerIndex)).getChildCount());
		// Lets the pager lay out its pages after the adapter has changed.
		idle(0);
		ImageView first = (ImageView) pager.getChildAt(0);
		// The image is downloaded in the background, so the click waits until a bitmap is in
		// place.
		waitUntil(() -> first.getDrawable() instanceof BitmapDrawable);
		first.performClick();
		Intent detail = next();
		assertEquals(PromotionsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertNotNull(((Coupon) detail.getSerializableExtra("coupon")).id);

		// Jumps without scrolling, then takes the pager's last child as the page just shown; that
		// page opens a browser view of its image URL.
		pager.setCurrentItem(2, false);
		idle(0);
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		Intent web = next();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString().endsWith("/Images/web-promotion.png"));
	}

	@Test
	public void aBannerWithASecureLinkOpensThatLink() {
		MainFragmentActivity main = launch();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		waitUntil(() -> pager.getAdapter().getCount() == 3);
		// A hand-built coupon with its target field set to 1 and an https link replaces the
		// server's banners; tapping it opens that link.
		Coupon coupon = new Coupon();
		coupon.appOpenTarget = 1;
		coupon.openUrl = "https://shop.example/promotion";
		coupon.imageUrl = coupon.openUrl;
		((MainPagerAdapter) pager.getAdapter()).setData(new ArrayList<Coupon>(Arrays.asList(coupon)));
		idle(0);
		pager.getChildAt(0).performClick();
		assertEquals("https://shop.example/promotion", next().getDataString());
	}

	@Test
	public void switchingTheCityDropsTheCartStoreAndAddress() {
		MainFragmentActivity main = launch();
		Food drink = new Food();
		drink.id = Guid.newGuid();
		drink.count = 1;
		// Fills the cart, the kept store and the kept address so the switch can be seen clearing
		// all three.
		CartKeeper.addOtherFood(R.id.topTab5, drink);
		Store store = new Store();
		store.id = Guid.newGuid();
		StoreKeeper.keepStore(store);
		Address address = new Address();
		address.id = Guid.newGuid();
		AddressKeeper.keepAddress(address);

		// The switch toggles between two cities: the first click gives Shanghai, the second gives
		// Beijing back.
		main.findViewById(R.id.placeSwitch).performClick();

		assertEquals(Guids.City.CITY_SH, AppConfig.getCityId(main));
		assertEquals(0, CartKeeper.getCartSize());
		// After the switch the keepers still return objects, but with empty ids.
		assertTrue(Guid.isNullOrEmpty(StoreKeeper.getStore().id));
		assertTrue(Guid.isNullOrEmpty(AddressKeeper.getAddress().id));
		main.findViewById(R.id.placeSwitch).performClick();
		assertEquals(Guids.City.CITY_BJ, AppConfig.getCityId(main));
	}

	@Test
	public void theCityIsTakenFromTheDevicesLocationOncePerStart() {
		Location shanghai = new Location(LocationManager.NETWORK_PROVIDER);
		shanghai.setLatitude(31.23);
		shanghai.setLongitude(121.47);
		// The fix is stamped with the current time, like a fresh reading.
		shanghai.setTime(System.currentTimeMillis());
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, shanghai);

		MainFragmentActivity main = launch();
		// The located city is applied in the background, so the test waits for it.
		waitUntil(() -> Guids.City.CITY_SH.equals(AppConfig.getCityId(main)));
		// Switching to Beijing and then leaving and returning to the home tab must not apply the
		// location again; the 1500 ms idle gives a repeat lookup time to show up.
		main.findViewById(R.id.placeSwitch).performClick();
		main.findViewById(R.id.radio2).performClick();
		main.findViewById(R.id.radio1).performClick();
		idle(1500);
		assertEquals("located once", Guids.City.CITY_BJ, AppConfig.getCityId(main));

		// A new launch counts as a new start and applies the location again. The check reads
		// through the earlier activity because the city setting is shared by every activity of the
		// app.
		launch();
		waitUntil(() -> Guids.City.CITY_SH.equals(AppConfig.getCityId(main)));
	}

	@Test
	public void theShortcutsOpenTheirScreensAndAskAGuestToLogIn() {
		MainFragmentActivity main = launch();
		opens(main, R.id.fastFrame, FastOrderActivity.class);
		opens(main, R.id.storeFrame, StoreActivity.class);
		opens(main, R.id.ecouponFrame, EcouponActivity.class);
		opens(main, R.id.orderFrame, LoginActivity.class);
		opens(main, R.id.accountFrame, LoginActivity.class);

		LoginInvokeItem.Result user = new LoginInvokeItem.Result();
		user.userId = Guid.parse("d1000000-0000-4000-8000-000000000001");
		user.nickName = "Demo";
		// Keeping a current user makes the order and account shortcuts open their own screens
		// instead of login.
		AppConfig.keepCurrentUser(main, user);
		opens(main, R.id.orderFrame, MyOrderActivity.class);
		opens(main, R.id.accountFrame, UserDetailActivity.class);
	}
}
