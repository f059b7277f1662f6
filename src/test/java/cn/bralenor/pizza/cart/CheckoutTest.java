/*
 * Follows go pay from the Cart tab to a placed order. Along the way it takes the login and
 * order-settings detours, fills in the submit screen with its invoice, remarks and item list, and
 * tries its checks on missing input, then reads the placed order back from the server. Other tests
 * check that go pay stops at a closed store, warns of a small delivery, and ends quietly when the
 * user leaves during the store check. Screens opened for a result are built with openForResult and
 * answered with returnFrom.
 */
package cn.bralenor.pizza.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.cart.CartDetailActivity;
import cn.bralenor.pizza.activity.cart.CartSubmitActivity;
import cn.bralenor.pizza.activity.cart.InvoiceActivity;
import cn.bralenor.pizza.activity.main.FastOrderActivity;
import cn.bralenor.pizza.activity.setting.account.LoginActivity;
import cn.bralenor.pizza.activity.setting.order.MyOrderActivity;
import cn.bralenor.pizza.entity.Order;
import cn.bralenor.pizza.invokeitems.order.OrderDetailInvokeItem;
import cn.bralenor.pizza.utils.CartKeeper;

public class CheckoutTest extends CartTestBase {

	/** The orders a my-orders screen lists. */
	static List<Order> listed(Activity orders) {
		// Waits for the first load to finish. Only items that are Order objects are kept, and any
		// other rows the list holds are skipped.
		waitUntil(() -> orders.findViewById(R.id.loading).getVisibility() == View.GONE);
		// The pull-to-refresh view wraps a plain ListView, and that ListView holds the adapter.
		ListView list = ((PullToRefreshListView) orders.findViewById(R.id.listView)).getRefreshableView();
		List<Order> listed = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof Order) {
				listed.add((Order) list.getItemAtPosition(i));
			}
		}
		return listed;
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	@Test
	public void goPayChecksThenTheOrderIsPaidOnDelivery() {
		addDrink("Cola", 2);
		View cart = openCart();
		// With no user logged in, go pay starts the login screen. Logging in there lets the second
		// tap go further.
		cart.findViewById(R.id.goPayBtn).performClick();
		logIn(startNext(LoginActivity.class));
		cart.findViewById(R.id.goPayBtn).performClick();
		// With no store or address set, the second tap opens the order settings with hasAddress
		// false.
		assertFalse(startNext(FastOrderActivity.class).getIntent().getBooleanExtra("hasAddress", true));
		// The settings screen saves the store and sends the user to the Menu; they come back to the Cart.
		pickUpAt(SANLITUN, 12);
		// Moving to the Menu tab and back to Cart builds a new cart tab, which reads the store
		// just saved.
		main.findViewById(R.id.radio2).performClick();
		cart = reopenCart();
		cart.findViewById(R.id.goPayBtn).performClick();
		CartSubmitActivity submit = openForResult(null, CartSubmitActivity.class);
		idle(100);
		assertEquals(main.getString(R.string.by_self), text(submit, R.id.howText));
		assertEquals("010-64700002 19 Sanlitun Road, Chaoyang", text(submit, R.id.addressText));
		// Two colas at ¥8 come to ¥16. Online payment is hidden and cash on delivery is
		// preselected.
		assertEquals("¥16.0", text(submit, R.id.totalPriceText));
		assertEquals(View.GONE, submit.findViewById(R.id.e_payment).getVisibility());
		assertTrue(((RadioButton) submit.findViewById(R.id.cash_on_delivery)).isChecked());
		type(submit, R.id.nameEdit, "Li Lei");
		type(submit, R.id.phoneEdit, "13900000001");

		submit.findViewById(R.id.invoiceText).performClick();
		InvoiceActivity invoice = openForResult(submit, InvoiceActivity.class);
		// radio2 needs a title, and the title comes back with the invoice screen's result.
		invoice.findViewById(R.id.radio2).performClick();
		type(invoice, R.id.titleEdit, "Acme Ltd");
		invoice.findViewById(R.id.textRightBtn).performClick();
		returnFrom(invoice);
		assertEquals(main.getString(R.string.cart_invoice_type2), text(submit, R.id.invoiceText));
		LinearLayout remarks = (LinearLayout) submit.findViewById(R.id.ll_remark_content);
		((LinearLayout) remarks.getChildAt(0)).getChildAt(0).performClick();

		submit.findViewById(R.id.showListBtn).performClick();
		Activity list = startNext(CartDetailActivity.class);
		assertEquals("Cola", text(((LinearLayout) list.findViewById(R.id.contentFrame)).getChildAt(0), R.id.nameText));
		assertEquals("¥16.0", text(list, R.id.totalText));

		submit.findViewById(R.id.submitBtn).performClick();
		assertEquals(main.getString(R.string.cart_submit_tip), message());
		press(DialogInterface.BUTTON_POSITIVE);
		// The screen finishes once the order is placed, then shows the success toast and starts
		// the orders list.
		waitUntil(submit::isFinishing);
		assertEquals(main.getString(R.string.cart_submit_success), lastToast());
		Activity orders = startNext(MyOrderActivity.class);
		// The cart tab shows empty only after the submit result reaches the main screen.
		returnFrom(submit);
		assertEquals(View.VISIBLE, cart.findViewById(R.id.emptyView).getVisibility());
		assertTrue(CartKeeper.getCart().getItems().isEmpty());

		Order listed = listed(orders).get(0);
		assertEquals(16.0, listed.amount, 0);
		// The order is read back with the detail call to check what was stored: status, pay
		// method, name, invoice title and remark.
		Order placed = call(new OrderDetailInvokeItem(listed.id)).getOutPut();
		assertEquals(1, placed.status);
		assertEquals(0, placed.payMethod);
		assertEquals("Li Lei", placed.recipientName);
		assertEquals("Acme Ltd", placed.invoiceTitle);
		assertEquals(main.getString(R.string.remarkItem0), placed.comments);
	}

	/** Submitting needs a name and a mobile number; a company invoice needs its title. */
	@Test
	public void submitScreenRefusesAMissingNameABadPhoneAndAnUntitledInvoice() {
		logIn(null);
		pickUpAt(SANLITUN, 12);
		addDrink("Cola", 1);
		View cart = openCart();
		cart.findViewById(R.id.goPayBtn).performClick();
		CartSubmitActivity submit = openForResult(null, CartSubmitActivity.class);
		// The checks run in order and stop at the first failure: an empty name, then an empty
		// phone, then a number the screen refuses, here ten digits starting with 2.
		submit.findViewById(R.id.submitBtn).performClick();
		assertEquals(main.getString(R.string.register_name_empty), lastToast());
		type(submit, R.id.nameEdit, "Li Lei");
		submit.findViewById(R.id.submitBtn).performClick();
		assertEquals(main.getString(R.string.register_phone_empty), lastToast());
		type(submit, R.id.phoneEdit, "2390000000");
		submit.findViewById(R.id.submitBtn).performClick();
		assertEquals(main.getString(R.string.register_phone_illegal), lastToast());

		submit.findViewById(R.id.invoiceText).performClick();
		InvoiceActivity invoice = openForResult(submit, InvoiceActivity.class);
		invoice.findViewById(R.id.radio2).performClick();
		// Saving radio2 with no title shows a toast and keeps the screen open.
		invoice.findViewById(R.id.textRightBtn).performClick();
		assertEquals(main.getString(R.string.cart_invoice_type2_empty), lastToast());
		assertFalse(invoice.isFinishing());
	}

	/** Go pay stops at a store that takes no orders then, and warns of a delivery under the minimum. */
	@Test
	public void goPayStopsAtAClosedStoreAndWarnsOfASmallDelivery() {
		logIn(null);
		// Pick-up at Wangjing at 23:00, outside the 10:00-21:30 hours the message gives.
		pickUpAt("Wangjing", 23);
		addDrink("Cola", 2);
		View cart = openCart();
		cart.findViewById(R.id.goPayBtn).performClick();
		waitForMessage("The store takes orders 10:00-21:30");

		// Switches to delivery. ¥16 of colas is under the ¥60 minimum, so go pay warns.
		deliverHome();
		reopenCart().findViewById(R.id.goPayBtn).performClick();
		waitForMessage("Delivery orders start at 60 yuan");
		press(DialogInterface.BUTTON_POSITIVE);
		// After the warning is accepted, no screen has started, whether for a result or not.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Backing out of go pay's progress dialog and leaving the Cart tab before the store check answers ends go pay quietly. */
	@Test
	public void leavingTheCartBeforeTheStoreCheckAnswersEndsGoPay() {
		logIn(null);
		pickUpAt("Wangjing", 23);
		addDrink("Cola", 2);
		View cart = openCart();
		cart.findViewById(R.id.goPayBtn).performClick();
		// Cancels go pay's progress dialog while the store check is still out.
		ShadowDialog.getLatestDialog().cancel();
		main.findViewById(R.id.radio1).performClick();
		// Runs the tab switch at once, so the cart fragment is gone before the check answers
		// during the idle.
		main.getSupportFragmentManager().executePendingTransactions();
		idle(1000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
