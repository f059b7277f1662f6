/*
 * Tests the start of the app. Setting up MainFragmentActivity starts the splash screen, which
 * shows a picture from the server and closes itself after a delay, starting the guide on the first
 * run only. It also tests the tab bar, where the selected tab is disabled and the others switch
 * fragments, and the cart badge, which only updates when the refresh broadcast is sent.
 */
package cn.bralenor.pizza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.common.Guid;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.bralenor.pizza.AppTestBase;
import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.cart.CartFragment;
import cn.bralenor.pizza.activity.main.MainFragment;
import cn.bralenor.pizza.activity.menu.MenuFragment;
import cn.bralenor.pizza.activity.promotions.PromotionsFragment;
import cn.bralenor.pizza.activity.setting.SettingFragment;
import cn.bralenor.pizza.entity.Food;
import cn.bralenor.pizza.utils.CartKeeper;

public class StartTest extends AppTestBase {

	/**
	 * This action must equal the one the main activity listens for to refresh its cart badge.
	 */
	private static final String REFRESH_CART_COUNT = "com.dominos.pizza.activity.menufragmentact.refreshCartCount";

	private StartAppActivity launchToSplash() {
		Robolectric.buildActivity(MainFragmentActivity.class).setup();
		// Setting up the main activity makes it start the splash, which startNext then builds.
		return startNext(StartAppActivity.class);
	}

	@Test
	public void splashShowsTheServersPictureThenTheGuideOnlyOnTheFirstRun() {
		StartAppActivity splash = launchToSplash();
		ImageView picture = (ImageView) splash.findViewById(R.id.start_app);
		waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
		// The picture is loaded first; moving the clock by 2000 ms then fires the splash's delayed
		// close.
		advance(2000);
		assertTrue(splash.isFinishing());
		GuideActivity guide = startNext(GuideActivity.class);
		assertEquals(3, ((LinearLayout) guide.findViewById(R.id.pagerIndex)).getChildCount());

		// On the second run the splash closes without starting anything, so the guide is shown
		// only once.
		StartAppActivity again = launchToSplash();
		advance(5000);
		assertTrue(again.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void tabsShowTheirScreensAndTheBadgeCountsTheCart() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		assertTrue(main.getCurrentFragment() instanceof MainFragment);
		// The selected tab is disabled so it cannot be chosen again; selecting another re-enables
		// radio1.
		assertFalse(main.findViewById(R.id.radio1).isEnabled());
		int[] tabs = { R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5 };
		Class<?>[] screens = { MenuFragment.class, PromotionsFragment.class, CartFragment.class, SettingFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			idle(0);
			assertTrue(screens[i].isInstance(main.getCurrentFragment()));
			assertTrue(main.getCurrentFragment().isAdded());
			assertFalse(main.findViewById(tabs[i]).isEnabled());
			assertTrue(main.findViewById(R.id.radio1).isEnabled());
		}

		View badge = main.findViewById(R.id.cartCountText);
		assertEquals(View.GONE, badge.getVisibility());
		Food drink = new Food();
		drink.id = Guid.newGuid();
		drink.count = 2;
		CartKeeper.addOtherFood(R.id.topTab5, drink);
		// The badge changes only when this broadcast arrives. One drink with count 2 shows "2",
		// and an empty cart hides the badge.
		main.sendBroadcast(new Intent(REFRESH_CART_COUNT));
		idle(0);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", text(main, R.id.cartCountText));
		CartKeeper.clear();
		main.sendBroadcast(new Intent(REFRESH_CART_COUNT));
		idle(0);
		assertEquals(View.GONE, badge.getVisibility());
	}
}
