/*
 * Supplies one list row per Coupon. Each row shows a placeholder image, which the app image loader
 * then replaces with the coupon's image, plus the coupon's name and description. The list starts
 * empty, and setData swaps in a new list and asks the view to redraw. getView reuses recycled rows
 * through a Holder stored as the view tag.
 */
package cn.bralenor.pizza.activity.promotions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.entity.Coupon;
import cn.bralenor.pizza.image.ImageScaleType;
import cn.bralenor.pizza.utils.DensityUtils;

import java.util.ArrayList;

public class PromotionsListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private int imageWidth;
	private ArrayList<Coupon> coupons = null;

	public PromotionsListAdapter(Context context) {
		coupons = new ArrayList<>();
		inflater = LayoutInflater.from(context);
		// The image request size is 100 dp converted to pixels, and getView passes it as both
		// width and height.
		imageWidth = DensityUtils.dp2Px(context, 100);
	}

	public void setData(ArrayList<Coupon> coupons) {
		// The passed list is kept as is rather than copied, and it must not be null because
		// getCount calls size on it.
		this.coupons = coupons;
		notifyDataSetChanged();
	}

	public int getCount() {
		return coupons.size();
	}

	public Object getItem(int position) {
		return coupons.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.list_item_promotions, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.nameText = (TextView) convertView.findViewById(R.id.titleText);
			holder.contentText = (TextView) convertView.findViewById(R.id.contentText);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.checkIcon);		
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Coupon coupon = coupons.get(position);

		// Resetting to the placeholder first stops a recycled row from showing the previous
		// coupon's image until the new one arrives.
		holder.imageView.setImageResource(R.drawable.default_promotions);
		DominosApp.getImageLoader().DisplayImage(coupon.imageUrl, ImageScaleType.FITOUTSIDE, imageWidth, imageWidth, holder.imageView, null);
		holder.nameText.setText(coupon.name);
		holder.contentText.setText(coupon.description);
		// The check mark is hidden on every row.
		holder.checkIcon.setVisibility(View.GONE);
		return convertView;
	}

	class Holder {
		ImageView imageView;
		TextView nameText;
		TextView contentText;
		ImageView checkIcon;
	}
}
