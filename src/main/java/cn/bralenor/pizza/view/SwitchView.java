/*
 * A two-position city switch whose thumb slides 30 px per frame. The city label is drawn only once
 * the thumb is at rest. The left position stores CITY_BJ and the right position stores CITY_SH
 * through AppConfig. turn() changes side and saves it without touching other state. Whenever the
 * side changes, textWidth is reset to 0 so the new label is measured again.
 */
package cn.bralenor.pizza.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.MainFragmentActivity;
import cn.bralenor.pizza.app.config.AppConfig;
import cn.bralenor.pizza.app.config.Guids;
import cn.bralenor.pizza.utils.AddressKeeper;
import cn.bralenor.pizza.utils.CartKeeper;
import cn.bralenor.pizza.utils.DensityUtils;
import cn.bralenor.pizza.utils.StoreKeeper;

public class SwitchView extends ImageView {

	private int left;
	private int speed = 30;
	private Bitmap thumb;
	private Paint paint;
	private float textWidth = 0;
	private float baseLine = 0;
	private boolean isLeft;

	public SwitchView(Context context) {
		super(context);
		init();
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(DensityUtils.dp2Px(getContext(), 14));

		thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.place_switch_thumb);
		// A click also empties the cart, store and address keepers and refreshes the cart count,
		// which requires the view's context to be a MainFragmentActivity.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isLeft = !isLeft;
				if(isLeft){
					AppConfig.setCityId(getContext(), Guids.City.CITY_BJ);
				}else{
					AppConfig.setCityId(getContext(), Guids.City.CITY_SH);
				}
				CartKeeper.clear();
				StoreKeeper.clear();
				AddressKeeper.clear();
				((MainFragmentActivity)getContext()).refreshCartCount();
				textWidth = 0;
				postInvalidate();
			}
		});
		
		// The starting side comes from the stored city; any value other than CITY_BJ starts on the
		// right. left starts at rest so the first draw does not slide (Integer.MAX_VALUE is
		// clamped to max).
		if(Guids.City.CITY_BJ.equals(AppConfig.getCityId(getContext()))){
			isLeft = true;
			left = 0;
		}else{
			isLeft = false;
			left = Integer.MAX_VALUE;
		}
	}

	/**
	 * 切换开关
	 * 
	 * @param isLeft
	 */
	public void turn(boolean isLeft) {
		this.isLeft = isLeft;
		
		if(isLeft){
			AppConfig.setCityId(getContext(), Guids.City.CITY_BJ);
		}else{
			AppConfig.setCityId(getContext(), Guids.City.CITY_SH);
		}
		
		textWidth = 0;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (isLeft) {
			if (left > 0) {
				left -= speed;
				if (left < 0) {
					left = 0;
				}
				postInvalidate();
			} else {
				if (left < 0)
					left = 0;
				drawText(canvas, getResources().getString(R.string.beijing));
			}
		}
		// 绘制标签
		else if (!isLeft) {
			int max = 0;
			// max depends on the view's current width, so the right rest position follows layout
			// changes.
			max = getWidth() - thumb.getWidth();

			if (left < max) {
				left += speed;
				if (left > max) {
					left = max;
				}
				postInvalidate();
			} else {
				if (left > max) {
					left = max;
				}
				drawText(canvas, getResources().getString(R.string.shanghai));
			}
		}

		// 绘制指示块
		drawThumb(canvas);

	}

	private void drawThumb(Canvas canvas) {
		// top stays 0, so the thumb is stretched to the full view height while keeping its own
		// width.
		Rect rect = new Rect();
		rect.left = left;
		rect.right = left + thumb.getWidth();
		rect.bottom = getHeight();
		canvas.drawBitmap(thumb, null, rect, null);
	}

	private void drawText(Canvas canvas, String text) {
		// Measured once per label; zero means not yet measured.
		if (textWidth == 0) {
			float[] widths = new float[text.length()];
			paint.getTextWidths(text, widths);

			for (float len : widths) {
				textWidth += len;
			}
		}

		// The baseline is computed once to centre the text vertically. For a height of 60 with top
		// -15 and bottom 4: (60 - 4 - 15) / 2 + 15 = 35.5. Because it is computed only once, it
		// uses the height at the first label draw.
		if (baseLine == 0) {
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			baseLine = (getHeight() - fontMetrics.bottom + fontMetrics.top) / 2
					- fontMetrics.top;
		}

		// On the left side, the label ends a third of a thumb-width short of the right edge. On
		// the right side, it starts a third of a thumb-width in from the left.
		if (isLeft) {
			canvas.drawText(text, getWidth() - thumb.getWidth() / 3
					- textWidth, baseLine, paint);
		} else {
			canvas.drawText(text, thumb.getWidth() / 3, baseLine, paint);
		}
	}

}
