package cn.bralenor.pizza.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.utils.DensityUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * The guide shown on the first run: its pages, with a dot for each; a tap on the last page closes it.
 */
public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private static final int[] PAGES = { R.raw.guide1, R.raw.guide2, R.raw.guide3 };

	private LinearLayout pagerIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		pagerIndex = (LinearLayout) findViewById(R.id.pagerIndex);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new GuidePagerAdapter());
		viewPager.setOnPageChangeListener(this);
		int padding = DensityUtils.dp2Px(this, 2);
		for (int i = 0; i < PAGES.length; i++) {
			ImageView dot = new ImageView(this);
			dot.setPadding(padding, padding, padding, padding);
			pagerIndex.addView(dot);
		}
		onPageSelected(0);
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < pagerIndex.getChildCount(); i++) {
			ImageView dot = (ImageView) pagerIndex.getChildAt(i);
			dot.setImageResource(i == position ? R.drawable.point_pager_selected : R.drawable.point_pager_normal);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView page = new ImageView(GuideActivity.this);
			page.setScaleType(ImageView.ScaleType.CENTER_CROP);
			InputStream in = getResources().openRawResource(PAGES[position]);
			try {
				page.setImageBitmap(BitmapFactory.decodeStream(in));
				in.close();
			} catch (IOException e) {
				// The page stays empty.
			}
			if (position == PAGES.length - 1) {
				page.setOnClickListener(GuideActivity.this);
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
