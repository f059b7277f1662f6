/*
 * Turns on online payment through the admin settings, submits an order to be paid online, and
 * leaves it unpaid. It then checks that the cart is unchanged and that the unpaid orders list
 * holds the order.
 */
package cn.bralenor.pizza.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.cart.CartSubmitActivity;
import cn.bralenor.pizza.activity.setting.order.MyOrderActivity;
import cn.bralenor.pizza.entity.Order;
import cn.bralenor.pizza.utils.CartKeeper;

public class PayOnlineTest extends CartTestBase {

	@Test
	public void unpaidOnlinePaymentLeavesTheOrderCreatedAndUnpaid() throws Exception {
		// The setting is posted before any screen starts. The submit screen shows e_payment only
		// once it has loaded the settings, so the test waits for it below.
		admin("Settings", "{\"EPayment\":true}");
		logIn(null);
		pickUpAt(SANLITUN, 12);
		addDrink("Cola", 2);
		openCart().findViewById(R.id.goPayBtn).performClick();
		CartSubmitActivity submit = openForResult(null, CartSubmitActivity.class);
		waitUntil(() -> submit.findViewById(R.id.e_payment).getVisibility() == View.VISIBLE);
		((TextView) submit.findViewById(R.id.nameEdit)).setText("Li Lei");
		((TextView) submit.findViewById(R.id.phoneEdit)).setText("13900000001");
		submit.findViewById(R.id.e_payment).performClick();
		assertEquals(main.getString(R.string.go_pay_str), text(submit, R.id.submitBtn));
		submit.findViewById(R.id.submitBtn).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		// Waits until the latest toast is exactly this text. The submit screen stays open with its
		// button enabled.
		waitUntil(() -> "支付失败".equals(lastToast()));
		assertFalse(submit.isFinishing());
		assertTrue(submit.findViewById(R.id.submitBtn).isEnabled());
		// The cart still holds both colas.
		assertEquals(2, CartKeeper.getCart().getItems().get(0).count);

		main.findViewById(R.id.radio5).performClick();
		idle(10);
		main.getCurrentFragment().getView().findViewById(R.id.unpaid_order).performClick();
		Activity unpaid = startNext(MyOrderActivity.class);
		List<Order> listed = CheckoutTest.listed(unpaid);
		// One unpaid order of ¥16, two colas at ¥8, is listed.
		assertEquals(1, listed.size());
		assertEquals(16.0, listed.get(0).amount, 0);
	}
}
