/*
 * Opens the promotions tab, waits for its four rows to load with their pictures, checks the third
 * promotion's title and text, and opens its detail. The detail's picture must load, and its
 * into-menu button must ask for the menu tab with CLEAR_TOP; delivering that intent to the main
 * screen must switch it to MenuFragment.
 */
package cn.bralenor.pizza.promotions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.bralenor.pizza.AppTestBase;
import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.MainFragmentActivity;
import cn.bralenor.pizza.activity.menu.MenuFragment;
import cn.bralenor.pizza.activity.promotions.PromotionsDetailActivity;

public class PromotionsTest extends AppTestBase {

	@Test
	public void theTabListsThePromotionsWithPicturesAndTheDetailLeadsIntoTheMenu() {
		ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		main.get().findViewById(R.id.radio3).performClick();
		idle(0);
		ListView list = (ListView) main.get().findViewById(R.id.listView);
		// The wait ends when four rows exist, the loading view is hidden and the last row's
		// picture has loaded as a bitmap.
		waitUntil(() -> list.getChildCount() == 4 && !main.get().findViewById(R.id.loading).isShown()
				&& ((ImageView) list.getChildAt(3).findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable);
		assertEquals("Meal for two at 119", text(list.getChildAt(2), R.id.titleText));
		assertEquals("One pizza, one side and two drinks for just 119 yuan.", text(list.getChildAt(2), R.id.contentText));

		// Position and id are both 2, the third row, whose title was just checked.
		list.performItemClick(list.getChildAt(2), 2, 2);
		PromotionsDetailActivity detail = startNext(PromotionsDetailActivity.class);
		assertEquals("Meal for two at 119", text(detail, R.id.activity_title));
		assertEquals("Meal for two at 119", text(detail, R.id.titleText));
		// Window focus is reported to the detail by hand before the wait for its picture.
		detail.onWindowFocusChanged(true);
		ImageView picture = (ImageView) detail.findViewById(R.id.imageView);
		waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);

		detail.findViewById(R.id.intoMenuBtn).performClick();
		Intent toMenu = shadowOf(detail).getNextStartedActivity();
		// The intent carries the menu tab's id under "tabId".
		assertEquals(R.id.radio2, toMenu.getIntExtra("tabId", 0));
		assertTrue((toMenu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Delivering the intent through the controller's newIntent stands in for the system
		// handing it to the existing main screen.
		main.newIntent(toMenu);
		idle(0);
		assertTrue(main.get().getCurrentFragment() instanceof MenuFragment);
	}
}
