/*
 * Template for activities: onCreate calls setContentView, then initNavigationBar, initView,
 * setListener and initData in that order, so subclasses look up views only after their layout is
 * set.
 */
package cn.bralenor.pizza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public abstract class BaseActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();

		initNavigationBar();
		initView();
		setListener();
		initData();
	}

	public abstract void initView();

	public abstract void setContentView();

	public abstract void setListener();
	

	public void initNavigationBar() {
	}

	public void initData() {
	}

	@Override
	public void onClick(View v) {
	}
}
