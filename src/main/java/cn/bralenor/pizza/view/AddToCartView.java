/*
 * Takes a snapshot of a given view, draws it as this view's content, and flies it from the source
 * view's position toward a point near the top of the screen while shrinking it to nothing.
 * showAnim captures the bitmap and sizes this view, then startAnim builds a combined
 * translate-and-scale set. This view listens to its own animation: it becomes visible when the
 * animation starts, and when it ends it hides itself and releases the bitmap. The bm field is
 * shared by capture, measure, draw and the end callback.
 */
package cn.bralenor.pizza.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.utils.DensityUtils;

/**
 * 实现加入购物车动画
 */
public class AddToCartView extends View implements Animation.AnimationListener {

	/**
	 * Snapshot of the source view. It is null before showAnim and after the animation ends; in
	 * that case onMeasure uses the default size and onDraw draws nothing.
	 */
	private Bitmap bm;

	public AddToCartView(Context context) {
		super(context);
	}

	public AddToCartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AddToCartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 显示动画
	 * 
	 * @param view
	 *            希望产生动画的组件
	 * @param tabId
	 *            动画目的坐标
	 */
	public void showAnim(View view, int tabId) {
		// 保存为位图
		view.setDrawingCacheEnabled(true);
		// The source view's drawing cache is switched on just for this read and switched off again
		// below.
		bm = Bitmap.createBitmap(view.getDrawingCache());
		// Applies the snapshot's size at once; onMeasure keeps reporting the same size for as long
		// as bm is set.
		setMeasuredDimension(bm.getWidth(), bm.getHeight());
		view.setDrawingCacheEnabled(false);

		postInvalidate();
		startAnim(view, tabId);
	}

	private void startAnim(View view, int tabId) {
		// 获取起点坐标
		int[] startPoint = new int[2];
		view.getLocationInWindow(startPoint);
		// Screen height minus the parent FrameLayout's height is treated as the offset above the
		// parent. Subtracting it turns the window y into a y inside the parent: for example, a
		// screen of 1920 and a parent of 1845 give 75.
		int statusBarHeight = DensityUtils.getScreenHeight(getContext())
				- ((FrameLayout) getParent()).getHeight();
		startPoint[1] -= statusBarHeight;
		// 获取终点坐标
		int endX = DensityUtils.getScreenWidth(getContext());
		float pivotX = 0;
		// The target x is a fixed fraction of screen width for each tab, and the scale pivot uses
		// the same fraction. On a 1080-wide screen, topTab4 gives 756. Any other id keeps the full
		// width with pivot 0.
		switch (tabId) {
			case R.id.topTab3:
				pivotX = 0.5f;
				endX = endX * 5 / 10;
				break;
			case R.id.topTab4:
				pivotX = 0.7f;
				endX = endX * 7 / 10;
				break;
			case R.id.topTab5:
				pivotX = 0.9f;
				endX = endX * 9 / 10;
				break;
		}
		int endY = DensityUtils.dp2Px(getContext(), 24);
		// false lets each child keep its own interpolator; the duration set below still applies to
		// both children.
		AnimationSet anim = new AnimationSet(false);
		// These values are pixel offsets from this view's own layout position, so they match the
		// computed points when the view sits at the parent's top-left.
		TranslateAnimation tranAnim = new TranslateAnimation(startPoint[0],
				endX, startPoint[1], endY);
		// Shrinks both axes from full size to zero around a pivot at pivotX of the parent's width
		// and 10% of this view's height.
		ScaleAnimation scaleAnim = new ScaleAnimation(1, 0, 1, 0,
				Animation.RELATIVE_TO_PARENT, pivotX, Animation.RELATIVE_TO_SELF,
				0.1f);
		anim.addAnimation(tranAnim);
		anim.addAnimation(scaleAnim);
		anim.setDuration(1000);

		anim.setAnimationListener(this);
		startAnimation(anim);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bm != null) {
			canvas.drawBitmap(bm, 0, 0, null);
		}

		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (bm != null) {
			setMeasuredDimension(bm.getWidth(), bm.getHeight());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
		setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Recycling frees the snapshot's pixels, and nulling it sends onMeasure and onDraw back to
		// their empty-state paths.
		setVisibility(View.GONE);
		bm.recycle();
		bm = null;
	}
}
