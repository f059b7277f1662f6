/*
 * Maps the id of a tab radio button to a new fragment for that tab. Each call creates a new
 * instance, so callers that want to reuse a fragment must keep it themselves.
 */
package cn.bralenor.pizza.factory;

import android.support.v4.app.Fragment;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.cart.CartFragment;
import cn.bralenor.pizza.activity.main.MainFragment;
import cn.bralenor.pizza.activity.menu.MenuFragment;
import cn.bralenor.pizza.activity.promotions.PromotionsFragment;
import cn.bralenor.pizza.activity.setting.SettingFragment;

/**
 * 提供Fragment对象
 * 
 */
public class FragmentFactory {
	public static Fragment getInstanceByIndex(int radioId) {
		Fragment fragment = null;
		switch (radioId) {
		case R.id.radio1:
			fragment = new MainFragment();
			break;
		case R.id.radio2:
			fragment = new MenuFragment();
			break;
		case R.id.radio3:
			fragment = new PromotionsFragment();
			break;
		case R.id.radio4:
			fragment = new CartFragment();
			break;
		case R.id.radio5:
			fragment = new SettingFragment();
			break;
		// Any id other than the five radio ids falls through, and the method returns null, which
		// callers have to handle.
		default:
			break;
		}
		return fragment;
	}
}
