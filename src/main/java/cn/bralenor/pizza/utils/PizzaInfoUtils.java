/*
 * Shows a pizza size in text views. The size name is looked up from the size id, shown with a
 * trailing inch mark, and mapped to one of two size icons; the two-view variant also fills a
 * description.
 */
package cn.bralenor.pizza.utils;

import android.common.UrlUtility;
import android.content.Context;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.MainFragmentActivity;
import cn.bralenor.pizza.entity.PizzaSize;

public class PizzaInfoUtils {

	public static void showPizzaSize(TextView tvSize, PizzaSize size) {
		String sizeName = MainFragmentActivity.getPizzaSizeName(size.id);
		tvSize.setText(sizeName + "''");
		// Sizes 7 and 9 share the small icon, and 10 and 12 share the large one. Any other name
		// sets only the text and leaves the icon as it was.
		if ("9".equals(sizeName) || "7".equals(sizeName)) {
			tvSize.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_pizza_size9, 0, 0, 0);
		} else if ("12".equals(sizeName) || "10".equals(sizeName)) {
			tvSize.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_pizza_size12, 0, 0, 0);
		}
	}

	public static void showPizzaSize(TextView tvSize, TextView tvDesc,
			PizzaSize size) {
		String sizeName = MainFragmentActivity.getPizzaSizeName(size.id);
		tvSize.setText(sizeName + "''");
		Context context = tvDesc.getContext();
		String format = context.getString(R.string.pizza_size_cut);
		if ("9".equals(sizeName) || "7".equals(sizeName)) {
			tvSize.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_pizza_size9, 0, 0, 0);
			// The small sizes fill the pizza_size_cut format with 6 and the large sizes with 8.
			// Other sizes leave tvDesc unchanged.
			tvDesc.setText(UrlUtility.format(format, 6));
		} else if ("12".equals(sizeName) || "10".equals(sizeName)) {
			tvSize.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_pizza_size12, 0, 0, 0);
			tvDesc.setText(UrlUtility.format(format, 8));
		}
	}

}
