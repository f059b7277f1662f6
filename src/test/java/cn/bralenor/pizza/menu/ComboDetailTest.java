/*
 * Drives the combo screen from start to finish. A combo is opened from the first menu tab, its
 * pizza and side slots are filled through their chooser screens, the quantity is raised and the
 * combo is added to the cart. Each chooser finishes with a result that answer passes back to the
 * combo screen by hand, since under Robolectric a finished activity's result reaches its caller
 * only through receiveResult. The test then checks the price label and the combo that CartKeeper
 * holds.
 */
package cn.bralenor.pizza.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.menu.ChooseOtherFoodActivity;
import cn.bralenor.pizza.activity.menu.ChoosePizzaActivity;
import cn.bralenor.pizza.activity.menu.ComboDetailActivity;
import cn.bralenor.pizza.entity.Combo;
import cn.bralenor.pizza.entity.ComboItem;
import cn.bralenor.pizza.entity.Pizza;
import cn.bralenor.pizza.utils.CartKeeper;

public class ComboDetailTest extends MenuTestBase {

	/** Hands what a chooser set as its result to the combo screen, as the system would. */
	private static void answer(Activity chooser, ComboDetailActivity combo) {
		// The chooser must already be finishing before its result code and intent are read and
		// handed over.
		assertTrue(chooser.isFinishing());
		shadowOf(combo).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		settle();
	}

	@Test
	public void slotsAreChangedAndTheComboAddedWithTheChosenOptions() {
		pickUpAt("Wangjing");
		tapItem(openMenu(R.id.topTab1), "Meal for two");
		ComboDetailActivity combo = startNext(ComboDetailActivity.class);
		ListView slots = (ListView) combo.findViewById(R.id.listView);
		// The slots load after the screen opens; five adapter entries plus more than one laid-out
		// row mean the slot rows can be found and tapped by their text.
		waitFor(() -> slots.getAdapter().getCount() == 5 && slots.getChildCount() > 1);
		assertEquals("¥119.0", text(combo, R.id.textRightBtn));

		tapItem(slots, "Pizza");
		ChoosePizzaActivity pizza = startNext(ChoosePizzaActivity.class);
		tap(pizza, "12''");
		tap(pizza, "Cheese-stuffed crust");
		tap(pizza, "Supreme");
		pizza.findViewById(R.id.imageLeftBtn).performClick();
		answer(pizza, combo);
		// 119, the Premium category 10, the 12'' size 25, the pizza 5 and the crust 15.
		assertEquals("¥174.0", text(combo, R.id.textRightBtn));
		assertTrue(find(slots, "Supreme") != null && find(slots, "12''") != null);

		tapItem(slots, "Side");
		ChooseOtherFoodActivity side = startNext(ChooseOtherFoodActivity.class);
		tapItem((ListView) side.findViewById(R.id.listView), "French fries");
		answer(side, combo);
		assertTrue(find(slots, "French fries") != null);

		combo.findViewById(R.id.countAddBtn).performClick();
		// Raising the count from one to two doubles the price: 174 × 2 = 348.
		assertEquals("¥348.0", text(combo, R.id.textRightBtn));
		combo.findViewById(R.id.addToCart).performClick();
		settle();
		assertTrue(combo.isFinishing());
		assertEquals("Added to your cart", lastToast());

		// The cart is cleared before each test, so the combo added here is the first entry.
		Combo added = CartKeeper.getCart().combos.get(0);
		assertEquals(2, added.count);
		ComboItem pizzaSlot = added.comboItems.get(0);
		assertEquals("Supreme", ((Pizza) pizzaSlot.getChoosedFood()).name);
		// The chosen size and crust are kept as the ids of the server's options, and the crust is
		// taken from the chosen size's list by choosedCrustPosition.
		assertEquals("a1000000-0000-4000-8000-000000000012", pizzaSlot.getChoosedItemSeq().pizzaSize.id.toString());
		assertEquals("a2000000-0000-4000-8000-000000000003",
				pizzaSlot.getChoosedItemSeq().pizzaSize.crusts.get(pizzaSlot.choosedCrustPosition).id.toString());
		assertEquals(2, pizzaSlot.itemSeq);
		ComboItem sideSlot = added.comboItems.get(1);
		assertEquals("French fries", sideSlot.getChoosedOtherFood().name);
		// The second option of the slot, as the server numbers it.
		assertEquals(2, sideSlot.itemSeq);
	}
}
