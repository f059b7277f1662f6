/*
 * An order progress bar built from a red strip, a blue nine-patch overlay and a frame image.
 * setLevel maps a status code to a level, copies the red strip into a mutable bitmap, and paints
 * the blue nine-patch over everything right of a split point that depends on the level, so red
 * shows only on the left. onMeasure scales the height to the red strip's aspect ratio and records
 * the target rect. onDraw stretches the progress bitmap and then the frame into that rect, so
 * nothing appears until the view has been measured with a positive width.
 */
package cn.bralenor.pizza.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.utils.NinePathUtility;

/**
 * 结算状态指示条。利用图片将进度条分区域，并配合NinePatchDrawable绘制进度条。
 */
public class OrderProgressView extends View {

	private Bitmap red;
	private NinePatchDrawable blue;
	private Bitmap frame;
	private Rect rect;
	private Bitmap progress;

	public OrderProgressView(Context context) {
		super(context);
		init();
	}

	public OrderProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OrderProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		red = BitmapFactory.decodeResource(getResources(),
				R.drawable.order_progress_red);

		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.order_progress_blue);

		blue = NinePathUtility.decodeNinePathDrawable(getResources(), bmp);

		frame = BitmapFactory.decodeResource(getResources(),
				R.drawable.order_progress_frame);
	}

	/**
	 * 根据订单状态码设置进度
	 * 
	 * @param code
	 */
	public void setLevel(int code) {
		// The previous progress bitmap is released before a new one replaces it.
		if (progress != null) {
			progress.recycle();
			progress = null;
		}

		// 换算
		int level = code2Level(code);
		int left = 0;

		// The split is a fraction of the red strip's width out of 583. For a 1166 px strip, level
		// 3 gives 586. Levels 0 and 6 use the full width, so the blue overlay covers nothing.
		switch (level) {
		case 1:
			left = red.getWidth() * 100 / 583;
			break;
		case 2:
			left = red.getWidth() * 197 / 583;
			break;
		case 3:
			left = red.getWidth() * 293 / 583;
			break;
		case 4:
			left = red.getWidth() * 389 / 583;
			break;
		case 5:
			left = red.getWidth() * 485 / 583;
			break;
		case 6:
			left = red.getWidth();
			break;
		default:
			left = red.getWidth();
			break;
		}

		// The copy must be mutable because a Canvas draws into it.
		progress = red.copy(Bitmap.Config.ARGB_8888, true);

		Canvas canvas = new Canvas(progress);

		if (level == 0) {
			Paint greyBg = new Paint();
			int theme = getResources().getColor(R.color.theme);
			// A multiply of 0 plus an add of the theme colour sets every pixel's RGB to the theme
			// colour while leaving alpha alone. Drawing the strip over itself this way tints level
			// 0.
			LightingColorFilter colorFilter = new LightingColorFilter(0, theme);
			greyBg.setColorFilter(colorFilter);
			canvas.drawBitmap(progress, 0, 0, greyBg);
		}

		// The blue overlay runs from the split point to the strip's right edge at full height.
		blue.setBounds(left, 0, red.getWidth(), red.getHeight());

		blue.draw(canvas);

		postInvalidate();
	}

	/**
	 * Codes 0 and 1 map to level 1; 2 and 3 map to 0; 10, 20, 30 and 40 map to 2 through 5; 50 and
	 * 100 map to 6; any other code maps to 0.
	 */
	private int code2Level(int code) {
		switch (code) {
		case 0:
		case 1:
			return 1;

		case 2:
		case 3:
			return 0;

		case 10:
			return 2;

		case 20:
			return 3;

		case 30:
			return 4;

		case 40:
			return 5;

		case 50:
		case 100:
			return 6;
		}
		return 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (rect != null) {
			if (progress != null)
				canvas.drawBitmap(progress, null, rect, null);
			canvas.drawBitmap(frame, null, rect, null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = getMeasuredWidth();

		if (width > 0) {
			// Keeps the red strip's aspect ratio using integer division: a 720 px width with a
			// 583x40 strip gives 49.
			int height = red.getHeight() * width / red.getWidth();
			rect = new Rect();
			rect.left = 0;
			rect.top = 0;
			rect.right = width;
			rect.bottom = height;

			setMeasuredDimension(width, height);
		}
	}
}
