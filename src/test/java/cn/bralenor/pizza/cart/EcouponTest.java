/*
 * Drives the e-coupon screen opened from the cart. Verifying a code shows a confirmation and
 * accepting it adds the coupon. Going back hands the result to the cart, which checks the cart
 * again before it shows the coupon's row. Other tests cover refused codes, the cart's coupon
 * limits, an empty cart, and backing out of the confirmation.
 */
package cn.bralenor.pizza.cart;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.cart.EcouponActivity;
import cn.bralenor.pizza.activity.cart.UsesedCouponsActivity;
import cn.bralenor.pizza.activity.promotions.PromotionsDetailActivity;
import cn.bralenor.pizza.utils.CartKeeper;

public class EcouponTest extends CartTestBase {

	@Test
	public void redeemsACodeIntoTheCartAndShowsItAmongTheCouponsInUse() {
		pickUpAt(SANLITUN, 12);
		addDrink("Cola", 1);
		View cart = openCart();
		EcouponActivity ecoupons = openEcoupons(cart);
		verify(ecoupons, "fries01");
		// The confirmation shows the coupon's name and its description.
		assertEquals("Free fries: A portion of French fries on us", message());
		press(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> ecoupons.findViewById(R.id.verifyBtn).isEnabled());
		assertEquals("The coupon is in your cart", lastToast());
		ecoupons.findViewById(R.id.imageLeftBtn).performClick();
		returnFrom(ecoupons);
		waitChecked(cart);
		// The free fries row costs nothing, so the total stays at one cola's ¥8.
		assertEquals(asList("Cola x1 ¥8.0", "French fries x1 ¥0.0"), rows(cart));
		assertEquals("¥8.0", text(cart, R.id.totalPriceText));

		cart.findViewById(R.id.couponsBtn).performClick();
		// The coupons-in-use screen lists just the one coupon, and tapping it opens its detail.
		Activity inUse = startNext(UsesedCouponsActivity.class);
		ListView list = (ListView) inUse.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity detail = startNext(PromotionsDetailActivity.class);
		assertEquals("Free fries", text(detail, R.id.titleText));
	}

	/** An unknown code is refused; the cart takes one discount coupon, two gift coupons and each code once. */
	@Test
	public void unknownCodesAndTheCartsCouponLimitsAreRefused() {
		pickUpAt(SANLITUN, 12);
		addDrink("Cola", 1);
		EcouponActivity ecoupons = openEcoupons(openCart());
		verify(ecoupons, "NOSUCH1");
		assertEquals("Unknown coupon code", lastToast());

		// OFF85 is the one discount coupon allowed, so SAVE15A is refused, and OFF85 is refused a
		// second time as already added. Two gift codes pass and a third is refused, leaving OFF85,
		// FRIES01 and FRIES02.
		redeem(ecoupons, "OFF85");
		redeem(ecoupons, "SAVE15A");
		assertEquals(main.getString(R.string.ecoupon_not_for_free_count), lastToast());
		redeem(ecoupons, "OFF85");
		assertEquals(main.getString(R.string.coupon_has_add), lastToast());
		redeem(ecoupons, "FRIES01");
		redeem(ecoupons, "FRIES02");
		redeem(ecoupons, "PIZZAGIFT");
		assertEquals(main.getString(R.string.ecoupon_control_toast), lastToast());
		assertEquals(3, CartKeeper.getCart().coupons.size());
	}

	/** With a store chosen but nothing in the cart, a code is not checked: the screen says the cart is empty. */
	@Test
	public void aCodeIsNotCheckedWhileTheCartIsEmpty() {
		pickUpAt(SANLITUN, 12);
		// Built directly rather than from the cart, with a store set but no item added.
		EcouponActivity ecoupons = Robolectric.buildActivity(EcouponActivity.class).setup().get();
		verify(ecoupons, "FRIES01");
		assertEquals(ecoupons.getString(R.string.e_coupon_cue_words), message());
	}

	/** The back key closes the confirmation as its "no" does: the code can be verified again. */
	@Test
	public void backingOutOfTheConfirmationLetsTheCodeBeVerifiedAgain() {
		pickUpAt(SANLITUN, 12);
		addDrink("Cola", 1);
		EcouponActivity ecoupons = openEcoupons(openCart());
		verify(ecoupons, "FRIES01");
		// The back key closes the confirmation. The verify button is enabled again and the loading
		// view is hidden, as after the confirmation's "no".
		dialog().onBackPressed();
		idle(10);
		assertTrue(ecoupons.findViewById(R.id.verifyBtn).isEnabled());
		assertEquals(View.GONE, ecoupons.findViewById(R.id.loading).getVisibility());
	}
}
