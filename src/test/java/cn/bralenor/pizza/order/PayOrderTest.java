/*
 * Tests paying an online order from its detail screen. openUnpaidOrder places one online order,
 * logs in, opens the order from the unpaid list and waits for the pay button.
 * PayTask.answerPaidForTests sets what the payment call answers, and the @After method puts it
 * back to unpaid. The tests cover a failed payment, an order past its time, a payment reported to
 * the server without the app, the countdown of a destroyed screen, and a successful payment that
 * closes both the detail and the unpaid list.
 */
package cn.bralenor.pizza.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;

import org.junit.After;
import org.junit.Test;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.setting.order.MyOrderActivity;
import cn.bralenor.pizza.activity.setting.order.OrderDetailActivity;

public class PayOrderTest extends OrderTestBase {

	/**
	 * Kept so aPaidOrderIsSubmitted can hand the detail's result back to the unpaid list that
	 * opened it.
	 */
	private MyOrderActivity unpaid;

	/** Me tab, unpaid orders, the first one's detail. */
	private OrderDetailActivity openUnpaidOrder() throws Exception {
		order(true);
		logIn().findViewById(R.id.unpaid_order).performClick();
		unpaid = startNext(MyOrderActivity.class);
		waitUntil(() -> unpaid.findViewById(R.id.loading).getVisibility() == View.GONE);
		tapRow(unpaid.findViewById(R.id.listView), 0);
		OrderDetailActivity detail = startNext(OrderDetailActivity.class);
		waitUntil(() -> detail.findViewById(R.id.go_pay_btn).getVisibility() == View.VISIBLE);
		assertEquals("Awaiting payment", text(detail, R.id.statusText));
		return detail;
	}

	@After
	public void unpaidAgain() {
		// Runs after every test, so a test that set a paid answer leaves the next test with the
		// unpaid answer the other tests start from.
		PayTask.answerPaidForTests(false);
	}

	@Test
	public void alipayAnswersUnpaidAndAnOrderPastItsTimeCannotBePaid() throws Exception {
		OrderDetailActivity detail = openUnpaidOrder();
		detail.findViewById(R.id.go_pay_btn).performClick();
		waitUntil(() -> "Payment failed".equals(lastToast()));
		// After the failure, a refresh must still show the order awaiting payment with its pay
		// button.
		detail.findViewById(R.id.imageRightBtn).performClick();
		waitUntil(() -> detail.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertEquals("Awaiting payment", text(detail, R.id.statusText));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.go_pay_btn).getVisibility());

		// Sixteen minutes on, the same button must refuse and hide itself.
		admin("Clock", "{\"AddMinutes\":16}");
		detail.findViewById(R.id.go_pay_btn).performClick();
		waitUntil(() -> "The payment time for this order is over".equals(lastToast()));
		assertEquals(View.GONE, detail.findViewById(R.id.go_pay_btn).getVisibility());
	}

	@Test
	public void aRefreshShowsAPaymentMadeMeanwhile() throws Exception {
		OrderDetailActivity detail = openUnpaidOrder();
		// The payment reaches the server directly, keyed by the order number shown on screen, so
		// only a refresh can reveal it.
		post("/ShopWS/payment/alipaynotify", "{\"out_trade_no\":\"" + text(detail, R.id.numText) + "\",\"trade_status\":\"TRADE_SUCCESS\"}");
		detail.findViewById(R.id.imageRightBtn).performClick();
		waitUntil(() -> detail.findViewById(R.id.go_pay_btn).getVisibility() == View.GONE);
		assertEquals("Paid", text(detail, R.id.pay_status));
	}

	@Test
	public void afterARefreshNoCountdownOutlivesTheScreen() throws Exception {
		OrderDetailActivity detail = openUnpaidOrder();
		detail.findViewById(R.id.imageRightBtn).performClick();
		waitUntil(() -> detail.findViewById(R.id.loading).getVisibility() == View.GONE);
		// The screen is destroyed straight after a refresh and the pay button's text is captured;
		// two minutes later the text must be unchanged, which a countdown still running would
		// break.
		new Instrumentation().callActivityOnDestroy(detail);
		String shown = text(detail, R.id.go_pay_btn);
		advance(2 * 60 * 1000);
		assertEquals(shown, text(detail, R.id.go_pay_btn));
	}

	@Test
	public void aPaidOrderIsSubmitted() throws Exception {
		OrderDetailActivity detail = openUnpaidOrder();
		PayTask.answerPaidForTests(true);
		detail.findViewById(R.id.go_pay_btn).performClick();
		waitUntil(detail::isFinishing);
		assertEquals("Your order has been submitted", lastToast());
		// The detail's result, RESULT_OK, is delivered to the unpaid list, which must then finish.
		shadowOf(unpaid).receiveResult(detail.getIntent(), Activity.RESULT_OK, null);
		assertTrue(unpaid.isFinishing());

		MyOrderActivity mine = startNext(MyOrderActivity.class);
		waitUntil(() -> mine.findViewById(R.id.loading).getVisibility() == View.GONE);
		PullToRefreshListView list = mine.findViewById(R.id.listView);
		// The paid order now appears under My orders as submitted and paid.
		assertEquals(1, rows(list));
		assertEquals("Submitted", text(row(list, 0), R.id.statusText));
		assertEquals("Paid", text(row(list, 0), R.id.pay_status_text));
	}
}
