/*
 * Drives the Cart tab on a cart the server has checked: it changes a count, deletes rows by swipe,
 * clears the cart and redeems a discount coupon, and waits for the check to answer before it reads
 * the rows each time. The last test skips the server and gives the list adapter a check result
 * built by hand, to see how a gift coupon's group is drawn. The prices follow from the checked
 * rows, where a Cola costs ¥8 and a Lemon tea ¥10.
 */
package cn.bralenor.pizza.cart;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.cart.EcouponActivity;
import cn.bralenor.pizza.activity.cart.adapter.CheckResultListAdapter;
import cn.bralenor.pizza.activity.menu.MenuFragment;
import cn.bralenor.pizza.entity.CheckOrderResult;
import cn.bralenor.pizza.entity.Coupon;
import cn.bralenor.pizza.entity.CouponGroup;
import cn.bralenor.pizza.entity.Food;
import cn.bralenor.pizza.entity.Pizza;
import cn.bralenor.pizza.utils.CartKeeper;

public class CartTabTest extends CartTestBase {

	@Test
	public void showsTheCheckedCartChangesAndEmptiesIt() {
		pickUpAt(SANLITUN, 12);
		addDrink("Cola", 2);
		addDrink("Lemon tea", 1);
		View cart = openCart();
		// Two colas at ¥8 and one lemon tea at ¥10 give 16 + 10 = ¥26, and the top and bottom
		// totals both show it.
		assertEquals(asList("Cola x2 ¥16.0", "Lemon tea x1 ¥10.0"), rows(cart));
		assertEquals("¥26.0", text(cart, R.id.topTotalPriceText));
		assertEquals("¥26.0", text(cart, R.id.totalPriceText));

		// Tapping the count opens the count dialog. One tap on add takes Cola from 2 to 3, so its
		// line becomes ¥24 and the total 24 + 10 = ¥34 once the cart is checked again.
		row(cart, 0).findViewById(R.id.countText).performClick();
		Dialog count = ShadowDialog.getLatestDialog();
		// The search starts at the dialog's root view, reached through its submit button, so
		// nameText is found anywhere in the dialog.
		assertEquals("Cola", text(count.findViewById(R.id.submitBtn).getRootView(), R.id.nameText));
		count.findViewById(R.id.addBtn).performClick();
		count.findViewById(R.id.submitBtn).performClick();
		waitChecked(cart);
		assertEquals(asList("Cola x3 ¥24.0", "Lemon tea x1 ¥10.0"), rows(cart));
		assertEquals("¥34.0", text(cart, R.id.totalPriceText));

		// Row 1 is the lemon tea, so deleting it leaves the colas alone, and the subtotal becomes
		// their ¥24.
		swipeAndDelete(row(cart, 1));
		waitChecked(cart);
		assertEquals(asList("Cola x3 ¥24.0"), rows(cart));
		assertEquals("¥24.0", text(cart, R.id.subtotalPriceText));

		// The clear button asks first. Only the positive button empties both the list and
		// CartKeeper, and the empty view then leads back to the Menu tab.
		cart.findViewById(R.id.imageRightBtn).performClick();
		assertEquals(main.getString(R.string.clear_cart_tip), message());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, cart.findViewById(R.id.emptyView).getVisibility());
		assertTrue(CartKeeper.getCart().getItems().isEmpty());

		cart.findViewById(R.id.emptyView).performClick();
		idle(10);
		assertTrue(main.getCurrentFragment() instanceof MenuFragment);
	}

	/** A discount coupon's row shows its name, its value and the discount it gives; swiping deletes it. */
	@Test
	public void discountCouponRowShowsItsNameAndAmountsAndDeletes() {
		pickUpAt(SANLITUN, 12);
		addDrink("Cola", 10);
		View cart = openCart();
		EcouponActivity ecoupons = openEcoupons(cart);
		redeem(ecoupons, "OFF85");
		ecoupons.findViewById(R.id.imageLeftBtn).performClick();
		returnFrom(ecoupons);
		waitChecked(cart);
		// Ten colas at ¥8 make ¥80, and the 15% coupon row takes ¥12 off, so the total is 80 − 12
		// = ¥68. The coupon row's old price shows ¥85.
		assertEquals(asList("Cola x10 ¥80.0", "15% off x1 ¥12.0"), rows(cart));
		assertEquals("¥85.0", text(row(cart, 1), R.id.oldPriceText));
		assertEquals("¥68.0", text(cart, R.id.totalPriceText));

		// Deleting the coupon row also removes the coupon from CartKeeper, and the total goes back
		// to the plain ¥80.
		swipeAndDelete(row(cart, 1));
		waitChecked(cart);
		assertEquals(asList("Cola x10 ¥80.0"), rows(cart));
		assertEquals("¥80.0", text(cart, R.id.totalPriceText));
		assertTrue(CartKeeper.getCart().coupons.isEmpty());
	}

	/** A gift coupon's group that holds a pizza and a product is one row, as the coupon's delete takes both. */
	@Test
	public void giftGroupWithAPizzaAndAProductIsOneRow() {
		pickUpAt(SANLITUN, 12);
		addDrink("Cola", 1);
		View cart = openCart();
		CouponGroup group = new CouponGroup();
		group.cartPizza = new Pizza();
		group.cartPizza.name = "Gift pizza";
		group.cartProduct = new Food();
		Coupon coupon = new Coupon();
		coupon.type = 3;
		coupon.groupItems = new ArrayList<CouponGroup>(asList(group));
		CheckOrderResult result = new CheckOrderResult();
		result.coupons.add(coupon);
		ListView list = (ListView) cart.findViewById(R.id.listView);
		((CheckResultListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).setData(result);
		// The group's pizza and product keep their default count and price, so the row reads 0 for
		// both. The group gives a single row, named after its pizza.
		assertEquals(asList("Gift pizza x0 ¥0.0"), rows(cart));
	}
}
