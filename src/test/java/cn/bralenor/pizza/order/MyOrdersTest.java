/*
 * Places two cash orders and one online order left unpaid, then checks the My orders list and the
 * unpaid list reached from the Me tab. My orders shows only the two cash orders, newest first, and
 * a fourth cash order turns up after pulling down at the top; the unpaid list holds just the
 * online order.
 */
package cn.bralenor.pizza.order;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.MainFragmentActivity;
import cn.bralenor.pizza.activity.setting.order.MyOrderActivity;

public class MyOrdersTest extends OrderTestBase {

	@Test
	public void recentOrdersPullToRefreshAndTheUnpaidOnes() throws Exception {
		order(false);
		order(false);
		order(true);
		MainFragmentActivity me = logIn();

		me.findViewById(R.id.myOrderBtn).performClick();
		MyOrderActivity mine = startNext(MyOrderActivity.class);
		PullToRefreshListView list = mine.findViewById(R.id.listView);
		waitUntil(() -> mine.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertEquals("My orders", text(mine, R.id.activity_title));
		// Three orders were placed but the unpaid online one is not listed here; row 0 is the
		// second cash order, the newest shown.
		assertEquals(2, rows(list));
		assertEquals("202405010002", text(row(list, 0), R.id.orderNumText));
		// Two pastas at ¥32.0 each make ¥64.0; a cash order shows no payment status.
		assertEquals("¥64.0", text(row(list, 0), R.id.priceText));
		assertEquals("Submitted", text(row(list, 0), R.id.statusText));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.pay_status_text).getVisibility());

		order(false);
		pull(list, true);
		// The fourth order, placed after the list loaded, appears only once the pull-down refresh
		// has run, and it appears on top.
		assertEquals(3, rows(list));
		assertEquals("202405010004", text(row(list, 0), R.id.orderNumText));
		mine.finish();

		me.findViewById(R.id.unpaid_order).performClick();
		MyOrderActivity unpaid = startNext(MyOrderActivity.class);
		PullToRefreshListView unpaidList = unpaid.findViewById(R.id.listView);
		waitUntil(() -> unpaid.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertEquals("Unpaid", text(unpaid, R.id.activity_title));
		assertEquals(1, rows(unpaidList));
		assertEquals("202405010003", text(row(unpaidList, 0), R.id.orderNumText));
		assertEquals("Awaiting payment", text(row(unpaidList, 0), R.id.statusText));
	}
}
