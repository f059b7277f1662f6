/*
 * An on/off toggle drawn from bitmaps. Its thumb slides 20 px per frame toward its end position,
 * because onDraw keeps invalidating until the thumb arrives. A click or set() changes isTurnOn and
 * saves it through AppConfig.setNotifiSwitch. set() also moves left straight to an end position so
 * the thumb appears at rest without sliding. The view's size comes from the thumb's height.
 */
package cn.bralenor.pizza.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.app.config.AppConfig;

/**
 * IOS7样式的Switch开关控件
 */
public class IOS7SwitchView extends ImageView {

	private boolean isTurnOn = true;
	private Bitmap bg_on;
	private Bitmap bg_off1;
	private Bitmap bg_off2;
	private Bitmap thumb;
	private int left;
	private int speed = 20;

	public IOS7SwitchView(Context context) {
		super(context);
		init();
	}

	public IOS7SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IOS7SwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		bg_on = BitmapFactory.decodeResource(getResources(),
				R.drawable.ios7_switch_on_bg);
		bg_off1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.ios7_switch_off1_bg);
		bg_off2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.ios7_switch_off2_bg);
		thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.ios7_switch_thumb);

		// Starts on, with the thumb far right; onDraw clamps this value to the real maximum on the
		// first draw.
		left = Integer.MAX_VALUE;

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isTurnOn = !isTurnOn;
				AppConfig.setNotifiSwitch(getContext(), isTurnOn);
				postInvalidate();
			}

		});
	}

	public boolean isOn() {
		return isTurnOn;
	}

	public void set(Boolean status) {
		isTurnOn = status;
		AppConfig.setNotifiSwitch(getContext(), status);
		// Integer.MAX_VALUE is clamped to max in onDraw, and 0 is already the rest position, so
		// neither case animates.
		left = isTurnOn ? Integer.MAX_VALUE : 0;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (isTurnOn) {
			// 开
			canvas.drawBitmap(bg_on, 0, 0, null);

			// max is the thumb's rightmost x. With a 102-wide background and a 60-wide thumb, max
			// is 42, and a slide from 0 takes three frames: 20, 40, 42.
			int max = bg_on.getWidth() - thumb.getWidth();

			if (left < max) {
				left += speed;
				if (left > max)
					left = max;

				postInvalidate();
			} else if (left > max) {
				left = max;
			}

		} else {
			// 关
			if (left > 0) {
				// While the thumb slides off, bg_off1 is drawn; bg_off2 is drawn only once the
				// thumb reaches 0.
				canvas.drawBitmap(bg_off1, 0, 0, null);
				left -= speed;

				if (left < 0)
					left = 0;
				postInvalidate();
			} else {
				if (left < 0)
					left = 0;
				canvas.drawBitmap(bg_off2, 0, 0, null);
			}
		}

		canvas.drawBitmap(thumb, left, 0, null);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		if (null != thumb) {
			int height = thumb.getHeight();
			// Keeps a fixed 102:67 width-to-height ratio: a 67 px thumb gives 102, and a 134 px
			// thumb gives 204.
			int width = height * 102 / 67;
			setMeasuredDimension(width, height);
		}

	}

}
