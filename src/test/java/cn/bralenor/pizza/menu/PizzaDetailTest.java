/*
 * Checks the pizza detail and toppings screens against the test server. Size, crust, sauce and
 * quantity must set the shown price, and adding a pizza must first send the user to the order
 * settings when none are saved. Topping portions must change the section prices and the pizza
 * price, and a failed request must leave the cart untouched. Screens are opened from the menu's
 * second tab or directly with an intent, and the results of the toppings and settings screens are
 * passed back by hand with receiveResult. Prices are read from the right-hand title button, and
 * the cart is read from CartKeeper.
 */
package cn.bralenor.pizza.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.Guid;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.main.FastOrderActivity;
import cn.bralenor.pizza.activity.menu.PizzaDetailActivity;
import cn.bralenor.pizza.activity.menu.ToppingsActivity;
import cn.bralenor.pizza.entity.Pizza;
import cn.bralenor.pizza.entity.Topping;
import cn.bralenor.pizza.utils.CartKeeper;

public class PizzaDetailTest extends MenuTestBase {

	private PizzaDetailActivity openPizza(String name) {
		tap(openMenu(R.id.topTab2), name);
		PizzaDetailActivity detail = startNext(PizzaDetailActivity.class);
		// The detail fetches its options after it opens; once the crust frame has children, the
		// options have arrived.
		waitUntil(() -> ((ViewGroup) detail.findViewById(R.id.crustFrame)).getChildCount() > 0);
		return detail;
	}

	private static String price(Activity activity) {
		return text(activity, R.id.textRightBtn);
	}

	@Test
	public void choicesAndQuantitySetThePriceAndAddWaitsForTheOrderSettings() {
		PizzaDetailActivity detail = openPizza("Margherita");
		// Starting at 49, the 12'' size adds 30 to reach 79, the crust adds 15 for 94, the sauce
		// adds 3 for 97, and a count of 2 gives 194.
		assertEquals("¥49.0", price(detail));
		tap(detail, "12''");
		assertEquals("¥79.0", price(detail));
		tap(detail, "Cheese-stuffed crust");
		assertEquals("¥94.0", price(detail));
		tap(detail, "BBQ sauce");
		assertEquals("¥97.0", price(detail));
		detail.findViewById(R.id.countAddBtn).performClick();
		assertEquals("¥194.0", price(detail));

		// No pick-up store or address has been saved yet, so the first add opens the settings
		// screen instead of filling the cart.
		detail.findViewById(R.id.addToCart).performClick();
		Intent settingsIntent = shadowOf(detail).getNextStartedActivity();
		assertFalse(settingsIntent.getBooleanExtra("hasAddress", true));
		TimeZone zone = TimeZone.getDefault();
		// "Now" is at noon on the device, within the shop's hours.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
		try {
			FastOrderActivity settings = org.robolectric.Robolectric.buildActivity(FastOrderActivity.class, settingsIntent).setup().get();
			((RadioButton) settings.findViewById(R.id.pickRadio)).setChecked(true);
			settings.findViewById(R.id.unchooseHowFrame).performClick();
			// The settings screen's store chooser is answered with the Wangjing store, in the form
			// the chooser would return it.
			shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().putExtra("store", store("Wangjing")));
			settings.findViewById(R.id.textRightBtn).performClick();
			assertTrue(settings.isFinishing());
			// Saving the settings only closes that screen; the pizza goes into the cart only on
			// the next tap on add.
			assertTrue(CartKeeper.getCart().pizzas.isEmpty());
		} finally {
			// The default zone is shared by the whole JVM, so it is put back even when an
			// assertion fails.
			TimeZone.setDefault(zone);
		}

		detail.findViewById(R.id.addToCart).performClick();
		idle(0);
		assertTrue(detail.isFinishing());
		assertEquals("Added to your cart", lastToast());
		Pizza pizza = CartKeeper.getCart().pizzas.get(0);
		assertEquals("Margherita", pizza.name);
		assertEquals(2, pizza.count);
		assertEquals("a1000000-0000-4000-8000-000000000012", pizza.sizes.get(pizza.choosedSizePosition).id.toString());
		assertEquals("a2000000-0000-4000-8000-000000000003",
				pizza.sizes.get(pizza.choosedSizePosition).crusts.get(pizza.choosedCrustPosition).id.toString());
		assertEquals("a4000000-0000-4000-8000-000000000002", pizza.sauceId.toString());
		assertEquals("c2000000-0000-4000-8000-000000000001", CartKeeper.getCart().storeId.toString());
	}

	/** Opens the toppings from the pizza detail and waits for all toppings and their prices. */
	private ToppingsActivity openToppings(PizzaDetailActivity detail) {
		tap(detail, "Add toppings");
		ToppingsActivity toppings = startNext(ToppingsActivity.class);
		waitUntil(() -> find(toppings.findViewById(R.id.toppingsFrame), "Pepperoni") != null);
		return toppings;
	}

	/** Leaves the toppings by the back arrow and hands their result to the pizza detail. */
	private static void back(ToppingsActivity toppings, PizzaDetailActivity detail) {
		toppings.findViewById(R.id.imageLeftBtn).performClick();
		assertTrue(toppings.isFinishing());
		// The intent only needs to name the toppings screen; the result code and data are the ones
		// the toppings screen set.
		shadowOf(detail).receiveResult(new Intent(detail, ToppingsActivity.class), shadowOf(toppings).getResultCode(),
				shadowOf(toppings).getResultIntent());
	}

	/** The row of the toppings list that shows this topping. */
	private static View row(ToppingsActivity toppings, String name) {
		ListView list = (ListView) toppings.findViewById(R.id.listView);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Only rows with an add button are topping rows, so section headers and other rows are
			// skipped.
			if (row.findViewById(R.id.addBtn) != null && name.equals(text(row, R.id.nameText))) {
				return row;
			}
		}
		return null;
	}

	/** The price shown beside a section's title ("Base toppings", "Added toppings"), or null. */
	private static String sectionPrice(ToppingsActivity toppings, String title) {
		View titleText = find(toppings.findViewById(R.id.listView), title);
		// The section price sits in the title's parent, beside the title text.
		return titleText == null ? null : text((View) titleText.getParent(), R.id.priceText);
	}

	@Test
	public void toppingPortionsAreAddedRemovedAndResetAndThePizzaPriceFollows() {
		PizzaDetailActivity detail = openPizza("Margherita");
		ToppingsActivity toppings = openToppings(detail);
		tap(row(toppings, "Mozzarella"), "+");
		// Raising Mozzarella from its included single portion to 2 puts the extra portion at ¥6.0
		// in the base section.
		waitFor(() -> "¥6.0".equals(sectionPrice(toppings, "Base toppings")));
		assertEquals("2", text(row(toppings, "Mozzarella"), R.id.countText));
		tap(toppings.findViewById(R.id.toppingsFrame), "Pepperoni");
		tap(toppings.findViewById(R.id.toppingsFrame), "Pepperoni");
		// Two Pepperoni taps make two portions at ¥8.0 each, ¥16.0 in all; the minus button then
		// drops one, leaving ¥8.0.
		assertEquals("¥16.0", sectionPrice(toppings, "Added toppings"));
		tap(row(toppings, "Pepperoni"), "−");
		assertEquals("¥8.0", sectionPrice(toppings, "Added toppings"));

		// Reset returns the base toppings to their included counts at no charge and removes the
		// added ones.
		tap(toppings, "Reset");
		assertEquals("¥0.0", sectionPrice(toppings, "Base toppings"));
		assertEquals("1", text(row(toppings, "Mozzarella"), R.id.countText));
		assertEquals(null, row(toppings, "Pepperoni"));
		tap(toppings.findViewById(R.id.toppingsFrame), "Mushroom");
		back(toppings, detail);

		// With the base reset and one Mushroom portion the price is 54, so Mushroom adds 5 to the
		// base price of 49; Pepperoni no longer shows in the custom list.
		assertEquals("¥54.0", price(detail));
		View diy = detail.findViewById(R.id.diyFrame);
		assertTrue(find(diy, "Mozzarella") != null && find(diy, "Mushroom") != null && find(diy, "Pepperoni") == null);
	}

	@Test
	public void aToppingAddedOnAnEarlierVisitIsNotAddedOrChargedTwice() {
		PizzaDetailActivity detail = openPizza("Margherita");
		ToppingsActivity toppings = openToppings(detail);
		tap(toppings.findViewById(R.id.toppingsFrame), "Pepperoni");
		back(toppings, detail);
		// One Pepperoni portion lifts 49 to 57.
		assertEquals("¥57.0", price(detail));

		ToppingsActivity again = openToppings(detail);
		tap(again.findViewById(R.id.toppingsFrame), "Pepperoni");
		assertEquals(2, ((ListView) again.findViewById(R.id.listView)).getAdapter().getCount() - 1);
		back(again, detail);
		// 65 is 49 plus two ¥8 portions: the earlier portion counts once and the new tap adds one
		// more.
		assertEquals("¥65.0", price(detail));
	}

	@Test
	public void aPizzaWithoutBaseToppingsHeadsItsAddedOnesAsSuch() {
		// The toppings screen is started without the menu and with empty base and added lists.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToppingsActivity.class)
				.putExtra("sizeId", Guid.parse("a1000000-0000-4000-8000-000000000009"))
				.putExtra("baseToppings", new ArrayList<Topping>()).putExtra("addToppings", new ArrayList<Topping>());
		ToppingsActivity toppings = Robolectric.buildActivity(ToppingsActivity.class, intent).setup().get();
		waitUntil(() -> find(toppings.findViewById(R.id.toppingsFrame), "Pepperoni") != null);
		tap(toppings.findViewById(R.id.toppingsFrame), "Pepperoni");
		waitFor(() -> "¥8.0".equals(sectionPrice(toppings, "Added toppings")));
		// With no base toppings, no section carries that title, so sectionPrice finds nothing.
		assertEquals(null, sectionPrice(toppings, "Base toppings"));
	}

	@Test
	public void withoutTheServerThePizzaDetailSaysSoAndAddsNothing() {
		pickUpAt("Wangjing");
		ListView list = openMenu(R.id.topTab2);
		// The menu has already loaded when the server stops, so only the detail's own request
		// fails.
		server.stop();
		tap(list, "Margherita");
		PizzaDetailActivity detail = startNext(PizzaDetailActivity.class);
		waitFor(() -> "The network request failed. Please try again later.".equals(lastToast()));
		detail.findViewById(R.id.addToCart).performClick();
		// With no options loaded, add keeps the detail open and the cart stays empty.
		assertFalse(detail.isFinishing());
		assertTrue(CartKeeper.getCart().pizzas.isEmpty());
	}
}
