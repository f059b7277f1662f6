/*
 * Opens Order history through the right button on My orders and checks that it loads ten orders a
 * page, newest first, and that pulling up at the end fetches the rest. It also checks that a
 * cancelled order keeps its own status label.
 */
package cn.bralenor.pizza.order;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.setting.order.MyOrderActivity;
import cn.bralenor.pizza.activity.setting.order.OrderHistoryActivity;

public class OrderHistoryTest extends OrderTestBase {

	private PullToRefreshListView openHistory() {
		logIn().findViewById(R.id.myOrderBtn).performClick();
		startNext(MyOrderActivity.class).findViewById(R.id.imageRightBtn).performClick();
		OrderHistoryActivity history = startNext(OrderHistoryActivity.class);
		waitUntil(() -> history.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertEquals("Order history", text(history, R.id.activity_title));
		return history.findViewById(R.id.listView);
	}

	@Test
	public void tenAtATimePullUpForMore() throws Exception {
		// Twelve orders make one full page of ten and a second page of two.
		for (int i = 0; i < 12; i++) {
			order(false);
		}
		PullToRefreshListView list = openHistory();
		assertEquals(10, rows(list));
		assertEquals("202405010012", text(row(list, 0), R.id.orderNumText));

		// Scrolled to the last row, as the user would before pulling up.
		ListView view = list.getRefreshableView();
		// List positions count the header views first, so header count plus 9 is the tenth order,
		// the last of the first page.
		view.setSelection(view.getHeaderViewsCount() + 9);
		idle(0);
		pull(list, false);
		assertEquals(12, rows(list));
		// row reads only laid-out children, so the list is scrolled to the twelfth order before
		// that order is read.
		view.setSelection(view.getHeaderViewsCount() + 11);
		idle(0);
		assertEquals("202405010001", text(row(list, 11), R.id.orderNumText));
	}

	/** Order.getStatusArrayCode gave a cancelled order (4) the label of a submitted one (1). */
	@Test
	public void aCancelledOrderIsNotShownAsSubmitted() throws Exception {
		order(true);
		// The online order placed first is left unpaid; with the clock moved on 16 minutes, the
		// test expects it listed as cancelled, below the later cash order at row 0.
		admin("Clock", "{\"AddMinutes\":16}");
		order(false);
		PullToRefreshListView list = openHistory();
		assertEquals("Submitted", text(row(list, 0), R.id.statusText));
		assertEquals("Cancelled", text(row(list, 1), R.id.statusText));
	}
}
