/*
 * Shared driver for the menu tests. Each test starts with an empty cart and the first menu tab
 * selected, launches the main screen through openMenu, and then finds and taps views by the text
 * they show. find walks the visible view tree depth first, and tap and tapItem are built on it.
 * settle or waitFor runs after each action so that queued work and layout finish before the next
 * check. store and pickUpAt put a pick-up store into CartKeeper before openMenu when a test needs
 * one.
 */
package cn.bralenor.pizza.menu;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.bralenor.pizza.AppTestBase;
import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.MainFragmentActivity;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.app.config.Guids;
import cn.bralenor.pizza.entity.Store;
import cn.bralenor.pizza.invokeitems.store.AllStoreListInvokeItem;
import cn.bralenor.pizza.utils.CartKeeper;
import cn.bralenor.pizza.utils.LanguageUtils;

/** Launches the app on its Menu tab and taps views by the text they show. */
public abstract class MenuTestBase extends AppTestBase {

	/**
	 * Set by openMenu; a test that restarts the app replaces main itself.
	 */
	protected ActivityController<MainFragmentActivity> app;
	protected MainFragmentActivity main;

	@Before
	public void freshStart() {
		// The cart and the remembered menu tab are static, so both are reset before each test;
		// otherwise one test's state would carry into the next.
		CartKeeper.clear();
		DominosApp.menuTabId = R.id.topTab1;
	}

	/** Launches the app, opens the Menu tab and then the top tab given, and waits for its list. */
	protected ListView openMenu(int topTab) {
		app = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		main = app.get();
		// The second bottom tab is the menu. Running the queued work lets its content appear
		// before the top tab is looked up.
		main.findViewById(R.id.radio2).performClick();
		idle(0);
		main.findViewById(topTab).performClick();
		ListView list = (ListView) main.findViewById(R.id.menuList);
		// The list fills only after loading, so this waits until at least one row is laid out.
		waitUntil(() -> list.getChildCount() > 0);
		return list;
	}

	/** The shown view under root with this text, or null. */
	protected static TextView find(View root, String text) {
		// A hidden view hides its whole subtree, so nothing below it is searched.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Text must match exactly, and the first match in depth-first child order wins.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the view showing this text, or the nearest parent that listens for taps. */
	protected static void tap(View root, String text) {
		View view = find(root, text);
		assertNotNull("no view shows " + text, view);
		// Walks up from the matched label to the first view with a click listener, such as a row
		// or button that wraps the label.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		settle();
	}

	/** Waits for a condition on the screen, letting frames pass. */
	protected static void waitFor(java.util.function.BooleanSupplier condition) {
		waitUntil(() -> {
			settle();
			return condition.getAsBoolean();
		});
	}

	/** Runs what is due and lets a frame pass, so that lists lay out their rows again. */
	protected static void settle() {
		idle(0);
		advance(20);
	}

	protected static void tap(android.app.Activity activity, String text) {
		tap(activity.getWindow().getDecorView(), text);
	}

	/** Taps the row of a list that shows this text. */
	protected static void tapItem(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find(list.getChildAt(i), text) != null) {
				// Child indexes count from the first laid-out row, so the first visible position
				// is added: with position 3 at the top, child 1 is position 4.
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				settle();
				return;
			}
		}
		// Only laid-out rows are searched, so a row scrolled out of view is not found.
		throw new AssertionError("no row shows " + text);
	}

	/** A Beijing store as the app lists it. */
	protected static Store store(String name) {
		int lang = LanguageUtils.getLanguageInvokeCode(RuntimeEnvironment.getApplication());
		// Stores come from the Beijing list in the app's language, and only an exact name matches.
		for (Store store : call(new AllStoreListInvokeItem(Guids.City.CITY_BJ, lang)).getOutPut()) {
			if (store.name.equals(name)) {
				return store;
			}
		}
		throw new AssertionError("no store " + name);
	}

	/** Pick-up at this store, saved the way the order settings save it. */
	protected static void pickUpAt(String name) {
		CartKeeper.setIsBySelf(true);
		CartKeeper.setStore(store(name));
	}
}
