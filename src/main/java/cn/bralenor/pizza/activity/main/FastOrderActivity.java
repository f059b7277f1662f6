/*
 * A screen where the user sets how an order is received (delivery to an address or pickup at a
 * store) and when (now or at a reserved time). It has two pages: a quick-reorder page that lists
 * the last order, and a plain order-settings page. onCreate reads the intent extras and the kept
 * store, address and cart, builds the matching page, and then wires the two radio groups. Address
 * and store choices come back through onActivityResult or onNewIntent and are redrawn by
 * refreshHowFrame. Each path that moves on from this screen first needs keepSettings to validate
 * the choices and write them into CartKeeper.
 */
package cn.bralenor.pizza.activity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeEngine;
import android.common.http.HttpInvokeItem;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.MainFragmentActivity;
import cn.bralenor.pizza.activity.main.adapter.FastOderListAdapter;
import cn.bralenor.pizza.activity.setting.address.EditAddressActivity;
import cn.bralenor.pizza.activity.setting.address.MyAddressActivity;
import cn.bralenor.pizza.activity.store.StoreActivity;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.app.config.AppConfig;
import cn.bralenor.pizza.entity.Address;
import cn.bralenor.pizza.entity.Cart;
import cn.bralenor.pizza.entity.Store;
import cn.bralenor.pizza.invokeitems.address.DefaultAddressInvokeItem;
import cn.bralenor.pizza.invokeitems.order.LastOrderInvokeItem;
import cn.bralenor.pizza.utils.AddressKeeper;
import cn.bralenor.pizza.utils.CartKeeper;
import cn.bralenor.pizza.utils.StoreKeeper;
import cn.bralenor.pizza.utils.TimeChecker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class FastOrderActivity extends Activity implements View.OnClickListener {

	private Address choosedAddress;

	private Store choosedStore;

	private DateTimeDialog dateTimeDialog;

	/**
	 * Comes from the intent and is used only to preselect the pickup radio. onClick and
	 * keepSettings read the radio itself.
	 */
	private boolean isBySelf = false;

	/**
	 * Picks the page. True, which is also the default when the hasAddress extra is missing, builds
	 * the quick-reorder page, and false builds the settings page.
	 */
	private boolean isFastOrder;

	/**
	 * Read only on the settings page. After a confirmed save it also opens the menu tab.
	 */
	private boolean needJumpToMenu;

	/**
	 * Holds the previous order's items, which OneKeyOrder copies into the cart.
	 */
	private FastOderListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		initNavigationBarBackBtn();
		adapter = new FastOderListAdapter(this);

		isFastOrder = getIntent().getBooleanExtra("hasAddress", true);
		isBySelf = getIntent().getBooleanExtra("isBySelf", false);

		choosedStore = StoreKeeper.getStore();
		choosedAddress = AddressKeeper.getAddress();

		Cart cart = CartKeeper.getCart();
		if (isFastOrder) {
			initFastOrderPage(cart);
		} else {
			needJumpToMenu = getIntent().getBooleanExtra("needJumpToMenu", true);
			initOrderSettingPage(cart);
		}
		initHowRadioGroup(cart);
		initWhenRadioGroup(cart);
	}

	private void initOrderSettingPage(Cart cart) {
		((TextView) findViewById(R.id.activity_title)).setText(R.string.order_setting);
		TextView textRightBtn = (TextView) findViewById(R.id.textRightBtn);
		textRightBtn.setText(R.string.sure);
		textRightBtn.setOnClickListener(this);

		View headerView = LayoutInflater.from(this).inflate(R.layout.frame_order_setting, null);

		ListView listView = (ListView) findViewById(R.id.listView);
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);

		// A cart with no store only raises a toast, and the page still opens.
		if (Guid.isNullOrEmpty(cart.storeId)) {
			DominosApp.showToast(R.string.choose_address_before);
		}
	}

	private void initFastOrderPage(Cart cart) {
		((TextView) findViewById(R.id.activity_title)).setText(R.string.main_fast_order);

		LayoutInflater inflate = LayoutInflater.from(this);

		View headerView = inflate.inflate(R.layout.list_header_fast_order, null);
		headerView.findViewById(R.id.OneKeyOrder).setOnClickListener(this);

		View footerView = inflate.inflate(R.layout.list_footer_button, null);
		TextView footerButton = (TextView) footerView.findViewById(R.id.footerBtn);
		footerButton.setText(R.string.into_menu);
		footerButton.setOnClickListener(this);

		ListView listView = (ListView) findViewById(R.id.listView);
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);

		// Fills the adapter with the previous order's items asynchronously.
		queryLastOrder();
	}

	private void initNavigationBarBackBtn() {
		ImageView imageLeftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		imageLeftBtn.setImageResource(R.drawable.action_back);
		imageLeftBtn.setOnClickListener(this);
	}

	private void initHowRadioGroup(Cart cart) {
		((RadioGroup) findViewById(R.id.howRadioGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				refreshHowFrame();
			}
		});

		findViewById(R.id.unchooseHowFrame).setOnClickListener(this);
		findViewById(R.id.choosedHowFrame).setOnClickListener(this);

		// The listener is set above, so each setChecked call below also triggers refreshHowFrame.
		// The pickup extra wins first, then the cart's pickup flag, and otherwise delivery is
		// chosen.
		if (isBySelf) {
			((RadioButton) findViewById(R.id.pickRadio)).setChecked(true);
			refreshHowFrame();
		} else if (cart.bySelf) {
			if (!Guid.isNullOrEmpty(cart.storeId)) {
				refreshHowFrame();
			}
			((RadioButton) findViewById(R.id.pickRadio)).setChecked(true);
		} else {
			// choosedAddress is read without a null check, so AddressKeeper.getAddress must return
			// an object on this path.
			if (!TextUtils.isEmpty(choosedAddress.address)) {
				refreshHowFrame();
			} else {
				queryDefaultAddress();
			}
			((RadioButton) findViewById(R.id.sendRadio)).setChecked(true);
		}
	}

	private void initWhenRadioGroup(Cart cart) {
		TextView timeText = (TextView) findViewById(R.id.timeText);
		// The dialog is created once here and reused by every timeText click.
		dateTimeDialog = new DateTimeDialog(this);
		Date date = null;
		// A saved reservation preselects its radio and shows the time text.
		if (!cart.orderNow) {
			((RadioButton) findViewById(R.id.reservationRadio)).setChecked(true);
			findViewById(R.id.timeText).setVisibility(View.VISIBLE);
			// The cart time is parsed with the same pattern the dialog prints. If this yields
			// null, bindDateTime falls back to now plus 30 minutes, because setStatus has not run
			// yet and the dialog's isBySelf is still false.
			date = DateTimeUtility.covertStringToDate(cart.orderTime, "yyyy-MM-dd HH:mm");
		}
		dateTimeDialog.bindDateTime(timeText, date);
		timeText.setOnClickListener(this);

		((RadioGroup) findViewById(R.id.whenRadioGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// This only shows or hides the time text. The chosen mode is read from the radios
				// later, in onClick and keepSettings.
				boolean isOrderNow = checkedId == R.id.nowRadio;
				findViewById(R.id.timeText).setVisibility(isOrderNow ? View.GONE : View.VISIBLE);
			}
		});
	}

	private void queryDefaultAddress() {
		Guid UserId = AppConfig.getUserId(this);
		// Without a user id no request is made, and the frame keeps whatever refreshHowFrame last
		// drew.
		if (!Guid.isNullOrEmpty(UserId)) {
			DefaultAddressInvokeItem item = new DefaultAddressInvokeItem(UserId, AppConfig.getCityId(this));
			DominosApp.getDominosEngine().invokeAsync(item, HttpInvokeEngine.MODE_NETWORK, true, new HttpEngineCallback() {

				@Override
				public void handleSuccess(HttpInvokeItem item, boolean isCache) {
					DefaultAddressInvokeItem.Result result = ((DefaultAddressInvokeItem) item).getOutPut();
					// A reply that arrives while the activity is finishing, or that has a non-zero
					// code, is ignored. An address that already has an id is kept, so a choice
					// made while the request was running is not overwritten. Failures are ignored
					// as well.
					if (!isFinishing() && result.code == 0) {
						if (Guid.isNullOrEmpty(choosedAddress.id)) {
							choosedAddress = result.address;
							refreshHowFrame();
						}
					}
				}

				@Override
				public void handleFailure(HttpInvokeItem item, boolean isCache) {
				}
			});
		}
	}

	/**
	 * Both modes share the same three text views. Delivery fills them with recipient name, phone,
	 * and sku plus address, while pickup fills them with store name, sku and address. When nothing
	 * is chosen, the unchoose frame shows a prompt that depends on the mode instead.
	 */
	private void refreshHowFrame() {
		View choosedFrame = findViewById(R.id.choosedHowFrame);
		TextView chooseHowFrame = (TextView) findViewById(R.id.unchooseHowFrame);
		boolean isSend = ((RadioButton) findViewById(R.id.sendRadio)).isChecked();
		if (isSend) {
			if (choosedAddress != null && !TextUtils.isEmpty(choosedAddress.address)) {
				choosedFrame.setVisibility(View.VISIBLE);
				chooseHowFrame.setVisibility(View.GONE);
				((TextView) findViewById(R.id.nameText)).setText(choosedAddress.recipientName);
				((TextView) findViewById(R.id.phoneText)).setText(choosedAddress.recipientPhone);
				((TextView) findViewById(R.id.addressText)).setText(choosedAddress.sku + " " + choosedAddress.address);
			} else {
				choosedFrame.setVisibility(View.GONE);
				chooseHowFrame.setVisibility(View.VISIBLE);
				chooseHowFrame.setText(R.string.by_dominos_choose_address);
			}
		} else {
			if (choosedStore != null && !Guid.isNullOrEmpty(choosedStore.id)) {
				choosedFrame.setVisibility(View.VISIBLE);
				chooseHowFrame.setVisibility(View.GONE);
				((TextView) findViewById(R.id.nameText)).setText(choosedStore.name);
				((TextView) findViewById(R.id.phoneText)).setText(choosedStore.sku);
				((TextView) findViewById(R.id.addressText)).setText(choosedStore.address);
			} else {
				choosedFrame.setVisibility(View.GONE);
				chooseHowFrame.setVisibility(View.VISIBLE);
				chooseHowFrame.setText(R.string.by_self_choose_store);
			}
		}
	}

	private void queryLastOrder() {
		LastOrderInvokeItem item = new LastOrderInvokeItem(AppConfig.getUserId(this));
		// handleSuccess replaces the adapter data each time it runs. A failure shows a toast only
		// when isCache is false and the activity is not finishing.
		DominosApp.getDominosEngine().invokeAsync(item, HttpInvokeEngine.MODE_CACHE_THEN_NETWORK, true, new HttpEngineCallback() {

			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				Cart cart = ((LastOrderInvokeItem) item).getOutPut();
				if (!isFinishing()) {
					adapter.setData(cart.getItems());
				}
			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
				if (!isCache && !isFinishing()) {
					DominosApp.showToast(R.string.invoke_failed);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Passes the current radios to the dialog, so the check it runs on dismiss uses the live
		// mode.
		case R.id.timeText:
			boolean isBySelf = ((RadioButton) findViewById(R.id.pickRadio)).isChecked();
			boolean isOrderNow = ((RadioButton) findViewById(R.id.nowRadio)).isChecked();
			dateTimeDialog.setStatus(isBySelf, isOrderNow);
			dateTimeDialog.show();
			break;
		case R.id.unchooseHowFrame:
		case R.id.choosedHowFrame:
			Intent intent = new Intent();
			// Delivery without a signed-in user goes straight to editing choosedAddress, and
			// everyone else picks from a list. Request 1006 returns an address and 1005 a store,
			// and onActivityResult tells them apart by these codes.
			if (((RadioButton) findViewById(R.id.sendRadio)).isChecked() && Guid.isNullOrEmpty(AppConfig.getUserId(this))) {
				intent.setClass(FastOrderActivity.this, EditAddressActivity.class);
				intent.putExtra("address", choosedAddress);
				startActivityForResult(intent, 1006);
			} else {
				intent.putExtra("isChoose", true);
				if (((RadioButton) findViewById(R.id.sendRadio)).isChecked()) {
					intent.setClass(FastOrderActivity.this, MyAddressActivity.class);
					startActivityForResult(intent, 1006);
				} else {
					intent.setClass(FastOrderActivity.this, StoreActivity.class);
					startActivityForResult(intent, 1005);
				}
			}
			break;
		// Opens the menu tab (radio2) with CLEAR_TOP, but only after keepSettings has stored the
		// choices.
		case R.id.footerBtn: {
			if (keepSettings()) {
				Intent menuIntent = new Intent(this, MainFragmentActivity.class);
				menuIntent.putExtra("tabId", R.id.radio2);
				menuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(menuIntent);
			}
		}
			break;
		case R.id.OneKeyOrder: {
			Cart cart = CartKeeper.getCart();
			// With an empty cart, the last order's items are added directly. Otherwise the user
			// must confirm first, and the cart is cleared before keepSettings runs, so it stays
			// empty if the settings then fail.
			if (cart.getItems().isEmpty()) {
				if (keepSettings()) {
					CartKeeper.addItems(adapter.getData());
					Intent orderIntent = new Intent(this, MainFragmentActivity.class);
					orderIntent.putExtra("tabId", R.id.radio4);
					orderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(orderIntent);
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.cart_has_food_tip);
				builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						CartKeeper.clear();
						if (keepSettings()) {
							CartKeeper.addItems(adapter.getData());
							Intent orderIntent = new Intent(FastOrderActivity.this, MainFragmentActivity.class);
							orderIntent.putExtra("tabId", R.id.radio4);
							orderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(orderIntent);
						}
					}
				});
				builder.setNeutralButton(R.string.cancel, null);
				builder.create().show();
			}
		}
			break;
		case R.id.imageLeftBtn:
			onBackPressed();
			break;
		// On the settings page, confirming sets RESULT_OK and finishes, and it also opens the menu
		// tab when needJumpToMenu is true.
		case R.id.textRightBtn: {
			if (keepSettings()) {
				setResult(RESULT_OK);
				finish();
				if (needJumpToMenu) {
					Intent menuIntent = new Intent(this, MainFragmentActivity.class);
					menuIntent.putExtra("tabId", R.id.radio2);
					menuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(menuIntent);
				}
			}
		}
			break;

		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-OK result changes nothing. On OK, the picked store or address is also saved to its
		// keeper, so onNewIntent can read it back, and then the frame is redrawn.
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == 1005) {
				choosedStore = (Store) data.getSerializableExtra("store");
				StoreKeeper.keepStore(choosedStore);
			} else if (requestCode == 1006) {
				choosedAddress = (Address) data.getSerializableExtra("address");
				AddressKeeper.keepAddress(choosedAddress);
			}
			refreshHowFrame();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reloads the store and address from the keepers, because the activity can be brought back
		// with a new intent instead of being recreated.
		choosedStore = StoreKeeper.getStore();
		choosedAddress = AddressKeeper.getAddress();
		refreshHowFrame();
	}

	/**
	 * Reads the mode from the radios, not from the fields. Pickup with no store id shows a toast
	 * and returns false. Otherwise TimeChecker.checkTime decides, with no toast from this method
	 * if it fails. On success, an immediate order takes its time from setTime and a reservation
	 * takes the dialog's calendar. Only the store or the address, whichever matches the mode, is
	 * written to CartKeeper.
	 */
	private boolean keepSettings() {
		boolean isBySelf = ((RadioButton) findViewById(R.id.pickRadio)).isChecked();
		boolean isOrderNow = ((RadioButton) findViewById(R.id.nowRadio)).isChecked();
		Calendar calendar = dateTimeDialog.getCalendar();

		// choosedStore must be non-null whenever pickup is checked, because its id is read without
		// a null check.
		if (isBySelf && Guid.isNullOrEmpty(choosedStore.id)) {
			DominosApp.showToast(R.string.order_store_empty);
		} else if (TimeChecker.checkTime(calendar, isBySelf, isOrderNow)) {
			if (isOrderNow) {
				setTime();
			} else {
				CartKeeper.setOrderTime(calendar.getTime());
			}
			CartKeeper.setIsBySelf(isBySelf);
			CartKeeper.setIsOrderNow(isOrderNow);
			if (isBySelf) {
				CartKeeper.setStore(choosedStore);
			} else {
				CartKeeper.setAddress(choosedAddress);
			}
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back, including the arrow in the navigation bar, always asks before finishing. Cancel
		// keeps the screen open.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.txt_mess);
		builder.setMessage(R.string.order_setting_unsave);
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setNeutralButton(R.string.cancel, null);
		builder.create().show();
	}

	/**
	 * Stamps the cart's order time with now only if the current time falls between 10:00 and 22:00
	 * inclusive, today. Otherwise it shows a toast and leaves the order time as it was. The window
	 * calendars take year and month from now and keep today's day from getInstance.
	 */
	public void setTime() {

		// code fuer uhrzeit begrenzung!! bzw ausnutzung der uhrzeit
		Calendar currentDate = Calendar.getInstance();
		currentDate.setTime(new Date());

		Calendar calendar_notBefore = Calendar.getInstance();
		calendar_notBefore.set(Calendar.YEAR, currentDate.get(Calendar.YEAR));
		calendar_notBefore.set(Calendar.MONTH, currentDate.get(Calendar.MONTH));
		calendar_notBefore.set(Calendar.HOUR_OF_DAY, 10);
		calendar_notBefore.set(Calendar.MINUTE, 0);
		calendar_notBefore.set(Calendar.SECOND, 0);
		calendar_notBefore.set(Calendar.MILLISECOND, 0);

		Calendar calendar_notAfter = Calendar.getInstance();
		calendar_notAfter.set(Calendar.YEAR, currentDate.get(Calendar.YEAR));
		calendar_notAfter.set(Calendar.MONTH, currentDate.get(Calendar.MONTH));
		calendar_notAfter.set(Calendar.HOUR_OF_DAY, 22);
		calendar_notAfter.set(Calendar.MINUTE, 0);
		calendar_notAfter.set(Calendar.SECOND, 0);
		calendar_notAfter.set(Calendar.MILLISECOND, 0);

		// For example, at 21:30 the time is inside the window and is stored, while at 22:01 it is
		// after calendar_notAfter and the toast is shown.
		if ((currentDate.getTimeInMillis() >= calendar_notBefore.getTimeInMillis() && currentDate.getTimeInMillis() <= calendar_notAfter.getTimeInMillis())) {

			Date l_datetime = new Date();
			DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			TimeZone l_timezone = TimeZone.getTimeZone("GMT-0");
			formatter.setTimeZone(l_timezone);
			CartKeeper.setOrderTime(l_datetime);

		} else

		{
			Toast.makeText(this, getString(R.string.order_time_byself_oot), Toast.LENGTH_SHORT).show();
		}
	}
}
