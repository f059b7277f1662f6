/*
 * Backs the home carousel: each page is a full-width image for one coupon in the list given to
 * setData. Pages are plain ImageViews added to the container, and each serves as its own page key.
 * That is why isViewFromObject compares identity and destroyItem removes the same object. Tapping
 * a page opens the coupon's link in an external viewer or opens the coupon detail screen.
 */
package cn.bralenor.pizza.activity.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.promotions.PromotionsDetailActivity;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.entity.Coupon;
import cn.bralenor.pizza.image.ImageScaleType;
import cn.bralenor.pizza.utils.DensityUtils;

import java.util.ArrayList;

/**
 * 主界面转转
 * 
 */
public class MainPagerAdapter extends PagerAdapter {

	private Context context;
	private int imageWidth;
	private ArrayList<Coupon> coupons;
	public MainPagerAdapter(Context context) {
		this.context = context;
		this.coupons = new ArrayList<Coupon>();
		// Screen width is read once and used as both the target width and height for every image
		// load.
		this.imageWidth = DensityUtils.getScreenWidth(context);// 屏幕宽度
	}
	
	public void setData(ArrayList<Coupon> coupons){
		this.coupons = coupons;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		ImageView imageView = new ImageView(context);// 声明ImageView控件
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);// 设置图片按比例填充
		final Coupon coupon = coupons.get(position);
		// Placeholder shown until the loader delivers the picture.
		imageView.setImageResource(R.drawable.default_pager);// 加载默认加载的图片
		DominosApp.getImageLoader().DisplayImage(coupon.imageUrl, ImageScaleType.FITOUTSIDE, imageWidth, imageWidth, imageView, null);// 加载图片
		container.addView(imageView);// 加入ViewPager
		imageView.setOnClickListener(new View.OnClickListener() {// ImageView控件点击事件
			@Override
			public void onClick(View v) {
				// 打开外部链接，或跳转到优惠详情界面
				Coupon coupon = coupons.get(position);
				// The list is read again at click time, so after a setData the tap goes to
				// whatever coupon now sits at this position. With appOpenTarget equal to 1 and a
				// non-empty openUrl the link opens through ACTION_VIEW; otherwise the coupon goes
				// to the detail screen as the "coupon" extra.
				if(coupon != null && coupon.appOpenTarget == 1 && !TextUtils.isEmpty(coupon.openUrl)){
					Uri url = Uri.parse(coupon.openUrl);
					if(!coupon.openUrl.startsWith("http://") && !coupon.openUrl.startsWith("https://")){
						url = Uri.parse("http://" + coupon.openUrl);
					}
					Intent intent = new Intent(Intent.ACTION_VIEW, url);
					// The intent is started from the application context, which has no task of its
					// own, so NEW_TASK is required.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					DominosApp.getInstance().startActivity(intent);
				}else if(coupon != null){
					Intent intent = new Intent(context, PromotionsDetailActivity.class);
					intent.putExtra("coupon", coupon);
					context.startActivity(intent);
				}
			}
		});
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// instantiateItem returned the view itself, so the object can be removed directly.
		container.removeView((View) object);// 移除指定位置的View
	}

}
