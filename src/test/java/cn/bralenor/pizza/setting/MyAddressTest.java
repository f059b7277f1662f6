/*
 * Tests the user's address list and provides the helpers that AddAddressTest imports: demo login,
 * opening the list from the Me tab, waiting for a number of data rows, tapping a row and handing a
 * child's result back. waitForRows counts rows without the footer and lays them out, because row()
 * only finds laid-out children. A second address is created on the server through postAsUser, and
 * pausing then resuming the list reloads it so changes reach the screen.
 */
package cn.bralenor.pizza.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import cn.bralenor.pizza.AppTestBase;
import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.MainFragmentActivity;
import cn.bralenor.pizza.activity.main.FastOrderActivity;
import cn.bralenor.pizza.activity.setting.account.LoginActivity;
import cn.bralenor.pizza.activity.setting.address.EditAddressActivity;
import cn.bralenor.pizza.activity.setting.address.MyAddressActivity;
import cn.bralenor.pizza.app.config.AppConfig;
import cn.bralenor.pizza.app.config.Guids;
import cn.bralenor.pizza.entity.Address;
import cn.bralenor.pizza.utils.AddressKeeper;
import cn.bralenor.pizza.utils.CartKeeper;

/** My addresses: the list, keeping and choosing one, editing, the default and deleting. */
@Config(qualifiers = "zh")
public class MyAddressTest extends AppTestBase {

	/**
	 * Logs in as the demo user, whose list holds one address.
	 */
	static void logIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logInDemo(login);
	}

	/** Me tab, "My addresses", once the rows have come. */
	static ActivityController<MyAddressActivity> openList(int rows) {
		// Opening through the Me tab's button gives the list the same intent a user's tap would.
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.radio5).performClick();
		idle(0);
		main.findViewById(R.id.myAddressBtn).performClick();
		// Builds the list from the intent the button started; setup takes it through create, start
		// and resume.
		ActivityController<MyAddressActivity> list = Robolectric.buildActivity(MyAddressActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		waitForRows(list.get(), rows);
		// Rows may come from the cache first; the network's answer follows and sets them again.
		idle(500);
		return list;
	}

	static ListView waitForRows(Activity activity, int rows) {
		ListView listView = (ListView) activity.findViewById(R.id.listView);
		// Data rows are the adapter count minus footers. For example, one address plus the add
		// footer gives 2 - 1 = 1, which matches rows = 1.
		waitUntil(() -> listView.getAdapter().getCount() - listView.getFooterViewsCount() == rows);
		// Lays the rows out as children; without this row() finds nothing.
		shadowOf(listView).populateItems();
		return listView;
	}

	static View row(ListView listView, int position) {
		// Children exist only for visible rows, so the position is offset by the first visible
		// one. With no scrolling, position 1 is child 1.
		return listView.getChildAt(position - listView.getFirstVisiblePosition());
	}

	static void tapRow(ListView listView, int position) {
		// Passes the position as both the position and the id.
		listView.performItemClick(row(listView, position), position, position);
	}

	/** Hands a finished child's result back to the screen that started it. */
	static void returnTo(Activity caller, Activity child) {
		// Fails unless the child finished. The child's own intent is passed as the request the
		// caller matches.
		assertTrue(child.isFinishing());
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static String string(int id) {
		// Reads from the application, so strings follow its current locale.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void listsMyAddresses() {
		logIn();
		ListView listView = waitForRows(openList(1).get(), 1);
		assertEquals("Demo", text(row(listView, 0), R.id.nameText));
		assertEquals("13800000000", text(row(listView, 0), R.id.phoneText));
		// The community text and the detail are joined by one space.
		assertEquals("朝阳区-三里屯SOHO(三里屯) 3号楼1201", text(row(listView, 0), R.id.addressText));
	}

	@Test
	public void tapKeepsTheAddressForOrders() {
		logIn();
		ListView listView = waitForRows(openList(1).get(), 1);
		// Before the tap no row is marked. The tap keeps the address, and the mark shows once the
		// rows are laid out again.
		assertEquals(View.GONE, row(listView, 0).findViewById(R.id.defaultIcon).getVisibility());
		tapRow(listView, 0);
		shadowOf(listView).populateItems();
		assertEquals(View.VISIBLE, row(listView, 0).findViewById(R.id.defaultIcon).getVisibility());
		assertEquals("3号楼1201", AddressKeeper.getAddress().address);
	}

	@Test
	public void choosesAnAddressFromTheOrderSettings() {
		logIn();
		// Logged in, the unchosen frame opens the list; a guest instead gets the editor in
		// AddAddressTest.
		Intent settingsIntent = new Intent(RuntimeEnvironment.getApplication(), FastOrderActivity.class).putExtra("hasAddress", false);
		FastOrderActivity settings = Robolectric.buildActivity(FastOrderActivity.class, settingsIntent).setup().get();
		settings.findViewById(R.id.unchooseHowFrame).performClick();
		MyAddressActivity list = startNext(MyAddressActivity.class);
		tapRow(waitForRows(list, 1), 0);
		returnTo(settings, list);
		assertEquals("朝阳区-三里屯SOHO(三里屯) 3号楼1201", text(settings, R.id.addressText));
	}

	@Test
	public void editsAnAddress() {
		logIn();
		ActivityController<MyAddressActivity> list = openList(1);
		// The right button puts the list in edit mode: delete icons show, and a tapped row opens
		// the editor.
		list.get().findViewById(R.id.imageRightBtn).performClick();
		ListView listView = waitForRows(list.get(), 1);
		assertEquals(View.VISIBLE, row(listView, 0).findViewById(R.id.deleteIcon).getVisibility());
		tapRow(listView, 0);
		EditAddressActivity edit = startNext(EditAddressActivity.class);
		// Hidden here, where the edited row is the user's only address.
		assertEquals(View.GONE, edit.findViewById(R.id.set_save_default_address_button).getVisibility());
		((TextView) edit.findViewById(R.id.name_edt)).setText("Wang");
		edit.findViewById(R.id.save_addressbutton).performClick();
		// Save finishes the editor; the reloaded list shows the new name only after the resume, so
		// the test waits for it.
		waitUntil(edit::isFinishing);
		list.pause().resume();
		waitUntil(() -> "Wang".equals(text(row(waitForRows(list.get(), 1), 0), R.id.nameText)));
	}

	/** Posts to the server as another device of the user would. */
	private String postAsUser(String path, String body) throws Exception {
		// Every {user} in the body becomes the logged-in id, so this must run after logIn.
		String userId = AppConfig.getUserId(RuntimeEnvironment.getApplication()).toString();
		return post("/ShopWS/users/" + userId + path, body.replace("{user}", userId));
	}

	/** A second address of the seeded user, kept by the server as not the default. */
	private void addWangjingAddress() throws Exception {
		// IsDefault false leaves the existing address first, which puts this one at row 1.
		postAsUser("/AddressList/Create", "{\"UserId\":\"{user}\",\"Address\":\"5号楼\",\"RecipientName\":\"Li\",\"RecipientPhone\":\"13900000000\","
				+ "\"IsDefault\":false,\"CityId\":\"" + Guids.City.CITY_BJ + "\",\"StoreId\":\"c2000000-0000-4000-8000-000000000001\",\"Sku\":\"朝阳区-望京花园(望京)\"}");
	}

	@Test
	public void setsAnAddressAsDefault() throws Exception {
		logIn();
		addWangjingAddress();
		ActivityController<MyAddressActivity> list = openList(2);
		list.get().findViewById(R.id.imageRightBtn).performClick();
		ListView listView = waitForRows(list.get(), 2);
		assertEquals("Li", text(row(listView, 1), R.id.nameText));
		tapRow(listView, 1);
		EditAddressActivity edit = startNext(EditAddressActivity.class);
		// Set-default saves and finishes the editor in one tap.
		edit.findViewById(R.id.set_save_default_address_button).performClick();
		waitUntil(edit::isFinishing);
		list.pause().resume();
		// The new default moves to row 0.
		waitUntil(() -> "Li".equals(text(row(waitForRows(list.get(), 2), 0), R.id.nameText)));
	}

	@Test
	public void aPlainSaveAfterARefusedSetDefaultKeepsTheDefault() throws Exception {
		logIn();
		addWangjingAddress();
		ActivityController<MyAddressActivity> list = openList(2);
		list.get().findViewById(R.id.imageRightBtn).performClick();
		tapRow(waitForRows(list.get(), 2), 1);
		EditAddressActivity edit = startNext(EditAddressActivity.class);
		((TextView) edit.findViewById(R.id.name_edt)).setText("");
		edit.findViewById(R.id.set_save_default_address_button).performClick();
		assertEquals(string(R.string.register_name_empty), lastToast());
		((TextView) edit.findViewById(R.id.name_edt)).setText("Wang");
		// This plain save must not carry the refused set-default with it.
		edit.findViewById(R.id.save_addressbutton).performClick();
		waitUntil(edit::isFinishing);
		list.pause().resume();
		// The renamed row may be either one; Demo staying at row 0 is what the test checks.
		waitUntil(() -> "Wang".equals(text(row(waitForRows(list.get(), 2), 0), R.id.nameText))
				|| "Wang".equals(text(row(waitForRows(list.get(), 2), 1), R.id.nameText)));
		assertEquals("Demo", text(row(waitForRows(list.get(), 2), 0), R.id.nameText));
	}

	@Test
	public void deletesAnAddressButNotTheCartsOne() throws Exception {
		logIn();
		addWangjingAddress();
		ActivityController<MyAddressActivity> list = openList(2);
		// Row 0's address becomes the cart's address; the list is then rebuilt so it opens knowing
		// that.
		CartKeeper.setAddress((Address) ((ListView) list.get().findViewById(R.id.listView)).getItemAtPosition(0));
		list.pause().stop().destroy();
		list = openList(2);
		list.get().findViewById(R.id.imageRightBtn).performClick();
		ListView listView = waitForRows(list.get(), 2);
		// Deleting the cart's address is refused with a toast.
		row(listView, 0).findViewById(R.id.deleteIcon).performClick();
		assertEquals(string(R.string.delete_using_address), lastToast());
		row(listView, 1).findViewById(R.id.deleteIcon).performClick();
		// Deleting row 1 leaves only Demo.
		assertEquals("Demo", text(row(waitForRows(list.get(), 1), 0), R.id.nameText));
	}

	@Test
	public void listShowsWhenTheKeptAddressIsUnreadable() {
		logIn();
		// Malformed JSON stored as the kept address; the list must still load and mark no row.
		RuntimeEnvironment.getApplication().getSharedPreferences("Address", 0).edit().putString("Address", "{").commit();
		ListView listView = waitForRows(openList(1).get(), 1);
		assertEquals(View.GONE, row(listView, 0).findViewById(R.id.defaultIcon).getVisibility());
	}

	@Test
	public void saysWhenTheServerRefusesADelete() throws Exception {
		logIn();
		addWangjingAddress();
		ActivityController<MyAddressActivity> list = openList(2);
		list.get().findViewById(R.id.imageRightBtn).performClick();
		ListView listView = waitForRows(list.get(), 2);
		Address other = (Address) listView.getItemAtPosition(1);
		// The server deletes the address first, so the app's own delete is refused.
		postAsUser("/AddressList/" + other.id + "/Delete", "{}");
		row(listView, 1).findViewById(R.id.deleteIcon).performClick();
		waitUntil(() -> string(R.string.delete_failed).equals(lastToast()));
		// Both rows remain: the adapter count minus the footer is 2.
		assertEquals(2, listView.getAdapter().getCount() - 1);
	}
}
