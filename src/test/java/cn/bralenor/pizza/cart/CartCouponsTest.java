/*
 * Tests choosing an item coupon that needs a code for a 9-inch Margherita in the cart, using the
 * pickup, ordering and cart helpers of CartTestBase. The coupon screen checks the typed code as it
 * changes, showing a status text and a check icon on its only row. Confirming a coupon with a good
 * code returns to the cart with the discounted price. A coupon chosen without a good code is
 * refused with a toast, and the screen stays open.
 */
package cn.bralenor.pizza.cart;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.cart.CartCouponsActivity;

public class CartCouponsTest extends CartTestBase {

	/**
	 * chooseCouponForPizza keeps the cart so a test can check it after returning from the coupon
	 * screen.
	 */
	private View cart;

	private View couponRow(Activity coupons) {
		// The coupons are children of a LinearLayout, and the only one offered here is the first
		// child.
		return ((LinearLayout) coupons.findViewById(R.id.listView)).getChildAt(0);
	}

	private void typeCode(Activity coupons, String code) {
		((TextView) couponRow(coupons).findViewById(R.id.editText)).setText(code);
	}

	/** Opens the coupon choice of a 9-inch Margherita in the cart. */
	private CartCouponsActivity chooseCouponForPizza() {
		pickUpAt(SANLITUN, 12);
		addPizza("Margherita");
		cart = openCart();
		assertEquals(View.VISIBLE, row(cart, 0).findViewById(R.id.couponBtn).getVisibility());
		row(cart, 0).findViewById(R.id.couponBtn).performClick();
		CartCouponsActivity coupons = openForResult(null, CartCouponsActivity.class);
		assertEquals("10 off with a coupon code", text(couponRow(coupons), R.id.titleText));
		return coupons;
	}

	@Test
	public void choosesAnItemCouponByTypingItsCode() {
		CartCouponsActivity coupons = chooseCouponForPizza();
		// The status and check icon follow the text as it is set, with no button press: the first
		// code is refused and the second accepted.
		typeCode(coupons, "prq123");
		assertEquals(main.getString(R.string.coupon_code_cannot), text(couponRow(coupons), R.id.statusText));
		assertEquals(View.INVISIBLE, couponRow(coupons).findViewById(R.id.checkIcon).getVisibility());
		typeCode(coupons, "PRQ6210005");
		assertEquals(main.getString(R.string.coupon_code_can), text(couponRow(coupons), R.id.statusText));
		assertEquals(View.VISIBLE, couponRow(coupons).findViewById(R.id.checkIcon).getVisibility());

		coupons.findViewById(R.id.textRightBtn).performClick();
		returnFrom(coupons);
		waitChecked(cart);
		// The coupon takes 10 off the ¥49.0 price, leaving ¥39.0 both for the row and for the
		// total.
		assertEquals(asList("Margherita x1 ¥39.0"), rows(cart));
		assertEquals("¥49.0", text(row(cart, 0), R.id.oldPriceText));
		assertEquals("¥39.0", text(cart, R.id.totalPriceText));
	}

	/** A code that passes the checker selects its row; the field keeps the focus and the cursor, so typing goes on. */
	@Test
	public void theCodeFieldKeepsTheFocusWhenItsCodePasses() {
		CartCouponsActivity coupons = chooseCouponForPizza();
		EditText edit = (EditText) couponRow(coupons).findViewById(R.id.editText);
		edit.requestFocus();
		edit.append("PRQ6210005");
		// The row is looked up again after typing; the new field must still have the focus, with
		// the cursor at 10, the length of the code.
		edit = (EditText) couponRow(coupons).findViewById(R.id.editText);
		assertEquals(View.VISIBLE, couponRow(coupons).findViewById(R.id.checkIcon).getVisibility());
		assertTrue(edit.isFocused());
		assertEquals(10, edit.getSelectionEnd());
	}

	/** A chosen coupon that needs a code is not kept without a right one. */
	@Test
	public void codeCouponIsRefusedWithoutAGoodCode() {
		CartCouponsActivity coupons = chooseCouponForPizza();
		// Choosing the row without typing a code gives the hint toast, a wrong code gives the
		// error toast, and in both cases the screen stays open.
		couponRow(coupons).performClick();
		coupons.findViewById(R.id.textRightBtn).performClick();
		assertEquals(main.getString(R.string.coupon_code_hint), lastToast());
		typeCode(coupons, "prq6220001");
		coupons.findViewById(R.id.textRightBtn).performClick();
		assertEquals(main.getString(R.string.coupon_code_erro), lastToast());
		assertFalse(coupons.isFinishing());
	}
}
