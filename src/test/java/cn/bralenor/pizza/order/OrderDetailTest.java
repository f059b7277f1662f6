/*
 * Opens the detail of a single cash order from My orders and checks its status, number, status
 * animation, line items, totals, store text and dial button, then moves the order on through the
 * admin endpoint and refreshes. The GifColour shadow replaces Movie.decodeStream for this class,
 * so which GIF the screen loaded is read from the colour it records.
 */
package cn.bralenor.pizza.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Movie;
import android.view.View;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.setting.order.MyOrderActivity;
import cn.bralenor.pizza.activity.setting.order.OrderDetailActivity;

/** Robolectric decodes no GIF: the animation the screen loads is told by its first palette colour. */
@Config(shadows = OrderDetailTest.GifColour.class)
public class OrderDetailTest extends OrderTestBase {

	@Implements(Movie.class)
	public static class GifColour {
		/**
		 * Colour of the last GIF decoded; every decode overwrites it, and nothing resets it
		 * between tests.
		 */
		static int colour;

		@Implementation
		protected static Movie decodeStream(InputStream in) throws IOException {
			byte[] gif = in.readAllBytes();
			// After the six-byte GIF signature and the seven-byte logical screen descriptor, bytes
			// 13 to 15 hold the first colour of the global colour table; & 0xff stops Java's
			// signed bytes from sign-extending, so bytes 0x12, 0x34, 0x56 pack to 0x123456.
			colour = (gif[13] & 0xff) << 16 | (gif[14] & 0xff) << 8 | (gif[15] & 0xff);
			// The screen gets no Movie; only the recorded colour is checked.
			return null;
		}
	}

	@Test
	public void statusItemsTotalsStoreDialAndRefresh() throws Exception {
		String id = order(false);
		logIn().findViewById(R.id.myOrderBtn).performClick();
		MyOrderActivity mine = startNext(MyOrderActivity.class);
		waitUntil(() -> mine.findViewById(R.id.loading).getVisibility() == View.GONE);
		tapRow(mine.findViewById(R.id.listView), 0);
		OrderDetailActivity detail = startNext(OrderDetailActivity.class);
		waitUntil(() -> detail.findViewById(R.id.content).getVisibility() == View.VISIBLE);

		assertEquals("Submitted", text(detail, R.id.statusText));
		assertEquals("202405010001", text(detail, R.id.numText));
		assertEquals(0x607d8b, GifColour.colour); // order_gif1
		LinearLayout lines = detail.findViewById(R.id.contentFrame);
		assertEquals(1, lines.getChildCount());
		// Unit price times count, ¥32.0 x 2, gives the line total ¥64.0; pickup costs ¥0.0 for
		// transport, so the total stays ¥64.0.
		assertEquals("¥32.0 x 2", text(lines.getChildAt(0), R.id.countText));
		assertEquals("¥64.0", text(lines.getChildAt(0), R.id.priceText));
		assertEquals("¥0.0", text(detail, R.id.transportPriceText));
		assertEquals("¥64.0", text(detail, R.id.totalText));
		String about = text(detail, R.id.detailText);
		assertTrue(about, about.contains("Pickup") && about.contains("Store address: 朝阳区望京街10号"));

		detail.findViewById(R.id.callText).performClick();
		// The dial button must start an ACTION_DIAL intent, read here from the application's
		// record of started activities.
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());

		// The open screen knows nothing of this change until its refresh button reloads the order.
		admin("Orders/" + id + "/NextStatus", "{}");
		detail.findViewById(R.id.imageRightBtn).performClick();
		waitUntil(() -> text(detail, R.id.statusText).equals("Being made"));
		assertEquals(0xfbc02d, GifColour.colour); // order_gif2
	}
}
