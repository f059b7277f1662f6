/*
 * A horizontal scroll row that, when the finger lifts, snaps either open (scrolled right to reveal
 * trailing content) or shut, and reports short taps to a listener. onScrollChanged keeps isOpen in
 * step with the scroll offset, and dispatchTouchEvent reads it on release to pick the snap target.
 */
package cn.bralenor.pizza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 购物车中的菜单项，用于实现向左滑动出现删除键的效果
 */
public class HorizontalScrollToDeleteView extends HorizontalScrollView {
	boolean isOpen = false;
	float x;
	OnClicked clicked;

	public interface OnClicked {
		void onClicked(HorizontalScrollToDeleteView sender);
	};

	public HorizontalScrollToDeleteView(Context context) {
		super(context);
	}

	public HorizontalScrollToDeleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalScrollToDeleteView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setClickedListener(OnClicked listener) {
		this.clicked = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The row counts as open once it has scrolled more than 100 px.
		isOpen = getScrollX() > 100;
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			x = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			// If the finger moved less than 30 px between down and up, the gesture is a tap.
			// Otherwise the row snaps to 400 px or back to 0, depending on whether it passed the
			// open threshold.
			if (Math.abs(ev.getX() - x) < 30) {
				// 单击事件
				clicked.onClicked(this);
			} else if (isOpen) {
				scrollTo(400, 0);
			} else {
				scrollTo(0, 0);
			}
		}
		// Every event still reaches the scroll view, so it tracks the drag itself.
		return super.dispatchTouchEvent(ev);
	};
}
