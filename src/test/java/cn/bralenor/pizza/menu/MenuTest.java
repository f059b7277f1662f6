/*
 * Checks the menu screen against the test server. The five top tabs must fill their lists, the
 * per-tab and cart badges must count what the cart holds, foods must go into the cart from both
 * the detail screen and the quick dialog, and the cart with its pick-up store and order time must
 * outlive a process restart. Cart contents are set either directly through CartKeeper or by
 * driving the screens. Every check reads either a view's text or the cart that CartKeeper returns.
 */
package cn.bralenor.pizza.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.common.Guid;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.MainFragmentActivity;
import cn.bralenor.pizza.activity.menu.FoodDetailActivity;
import cn.bralenor.pizza.activity.menu.PizzaDetailActivity;
import cn.bralenor.pizza.app.config.Guids;
import cn.bralenor.pizza.entity.Cart;
import cn.bralenor.pizza.entity.Food;
import cn.bralenor.pizza.invokeitems.menu.OthersListInvokeItem;
import cn.bralenor.pizza.utils.CartKeeper;
import cn.bralenor.pizza.utils.LanguageUtils;

public class MenuTest extends MenuTestBase {

	/**
	 * Returns a badge's number, or an empty string while the badge is hidden, so several hidden
	 * badges can be checked at once by joining them.
	 */
	private String badge(int id) {
		View badge = main.findViewById(id);
		return badge.getVisibility() == View.VISIBLE ? text(badge, id) : "";
	}

	private static Food firstFood(Guid type) {
		// The request sends the language code the app itself would send, so the foods returned
		// match the ones the menu shows.
		int lang = LanguageUtils.getLanguageInvokeCode(RuntimeEnvironment.getApplication());
		return call(new OthersListInvokeItem(type, lang)).getOutPut().get(0).foods.get(0);
	}

	@Test
	public void fiveTabsAreFilledFromTheServerCountTheirCartItemsAndTheLastOneIsKept() {
		Food cola = firstFood(Guids.Menu.DRINKS_DESSERT);
		// Counts are set before adding, so before the menu opens the cart holds two colas under
		// the fifth tab and one wings entry under the fourth.
		cola.count = 2;
		CartKeeper.addOtherFood(R.id.topTab5, cola);
		Food wings = firstFood(Guids.Menu.SIDE);
		wings.count = 1;
		CartKeeper.addOtherFood(R.id.topTab4, wings);

		ListView list = openMenu(R.id.topTab1);
		assertTrue(find(list, "Meal for two") != null && find(list, "Family feast") != null);
		String[][] tabs = { { "Pizza", "Classics", "Margherita" }, { "Pasta & rice", "Pasta", "Spaghetti Bolognese" },
				{ "Drinks & desserts", "Drinks", "Cola" }, { "Sides", "Sides", "French fries" } };
		for (String[] tab : tabs) {
			tap(main, tab[0]);
			waitFor(() -> find(list, tab[1]) != null && find(list, tab[2]) != null);
		}
		// The first three tabs hold nothing, so their badges are hidden and join to an empty
		// string.
		assertEquals("", badge(R.id.tab1CountText) + badge(R.id.tab2CountText) + badge(R.id.tab3CountText));
		assertEquals("1", badge(R.id.tab4CountText));
		assertEquals("2", badge(R.id.tab5CountText));
		// The cart badge sums the counts across tabs: 1 + 2 = 3.
		assertEquals("3", badge(R.id.cartCountText));

		// Leaving for the first bottom tab and coming back to the menu must show the last top tab
		// again: the sides tab button is disabled and the sides list shows French fries.
		main.findViewById(R.id.radio1).performClick();
		main.findViewById(R.id.radio2).performClick();
		settle();
		assertFalse(main.findViewById(R.id.topTab4).isEnabled());
		ListView again = (ListView) main.findViewById(R.id.menuList);
		waitFor(() -> find(again, "French fries") != null);
	}

	@Test
	public void foodsAreAddedFromTheDetailAndTheQuickDialogWithTheBadgesFollowing() {
		pickUpAt("Wangjing");
		ListView list = openMenu(R.id.topTab4);
		tap(list, "Roast chicken wings (6)");
		FoodDetailActivity detail = startNext(FoodDetailActivity.class);
		// The detail opens at 29. With the chili sauce chosen, the minus button leaves the count
		// at 1 and the price at 31, so the sauce adds 2; one more tap on add doubles that to 62.
		assertEquals("¥29.0", text(detail, R.id.textRightBtn));
		tap(detail, "Hot chili sauce");
		detail.findViewById(R.id.countMinusBtn).performClick();
		assertEquals("1", text(detail, R.id.countText));
		assertEquals("¥31.0", text(detail, R.id.textRightBtn));
		detail.findViewById(R.id.countAddBtn).performClick();
		assertEquals("¥62.0", text(detail, R.id.textRightBtn));
		detail.findViewById(R.id.addToCart).performClick();
		settle();
		assertTrue(detail.isFinishing());
		assertEquals("Added to your cart", lastToast());
		assertEquals("2", badge(R.id.cartCountText));
		// The main screen is paused and resumed, as when the detail closes above it, before its
		// tab badge is read.
		app.pause().resume();
		assertEquals("2", badge(R.id.tab4CountText));

		tap(list, "Garlic bread");
		// Garlic bread opens a quick-add dialog instead of a detail screen. Minus and then add
		// leave a count of 2, so the cart badge reaches 4: 2 wings plus 2 garlic bread.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.minusBtn).performClick();
		assertEquals("1", text(dialog.findViewById(R.id.countText), R.id.countText));
		dialog.findViewById(R.id.addBtn).performClick();
		dialog.findViewById(R.id.addToCartBtn).performClick();
		settle();
		assertFalse(dialog.isShowing());
		assertEquals("4", badge(R.id.cartCountText));
		assertEquals("4", badge(R.id.tab4CountText));

		Cart cart = CartKeeper.getCart();
		// The wings entry keeps the id of the sauce that was chosen.
		assertEquals("a4000000-0000-4000-8000-000000000005", cart.products.get(0).foodSauceId.toString());
		assertEquals("Garlic bread", cart.products.get(1).name);
		assertEquals(2, cart.products.get(1).count);
		assertEquals(2, cart.products.get(1).productType);
	}

	@Test
	public void theCartAndItsOrderTimeSurviveARestartOfTheApp() throws Exception {
		pickUpAt("Wangjing");
		// The order time is set to noon on the next day, so it lies after the current time.
		Calendar noon = Calendar.getInstance();
		noon.add(Calendar.DAY_OF_MONTH, 1);
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 0);
		CartKeeper.setOrderTime(noon.getTime());
		CartKeeper.setIsOrderNow(false);
		// The cart's text form of the order time is captured here so it can be compared after the
		// restart.
		String orderTime = CartKeeper.getCart().orderTime;
		tap(openMenu(R.id.topTab2), "Pepperoni");
		PizzaDetailActivity pizza = startNext(PizzaDetailActivity.class);
		// Crust choices appear only after the pizza's options load, so the test waits before
		// tapping one.
		waitFor(() -> find(pizza.findViewById(R.id.crustFrame), "Italian thin") != null);
		tap(pizza, "Italian thin");
		pizza.findViewById(R.id.addToCart).performClick();
		tap(main, "Drinks & desserts");
		ListView list = (ListView) main.findViewById(R.id.menuList);
		waitFor(() -> find(list, "Cola") != null);
		tap(list, "Cola");
		ShadowDialog.getLatestDialog().findViewById(R.id.addToCartBtn).performClick();
		settle();

		// The process ends: the app's static cart is gone, only what was kept remains.
		app.pause().stop().destroy();
		// Clearing the private static cart by reflection leaves getCart to rebuild the cart from
		// what was saved, as a new process would.
		Field kept = CartKeeper.class.getDeclaredField("cart");
		kept.setAccessible(true);
		kept.set(null, null);
		// A fresh main screen reads the rebuilt cart: one pizza and one cola give a badge of 2.
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		assertEquals("2", badge(R.id.cartCountText));

		Cart cart = CartKeeper.getCart();
		assertEquals("c2000000-0000-4000-8000-000000000001", cart.storeId.toString());
		assertTrue(cart.bySelf);
		assertFalse(cart.orderNow);
		assertEquals(orderTime, cart.orderTime);
		assertEquals("Pepperoni", cart.pizzas.get(0).name);
		assertEquals("a2000000-0000-4000-8000-000000000002", cart.pizzas.get(0).sizes.get(0).crusts.get(0).id.toString());
		assertEquals("Cola", cart.products.get(0).name);
		assertEquals(3, cart.products.get(0).productType);
	}
}
