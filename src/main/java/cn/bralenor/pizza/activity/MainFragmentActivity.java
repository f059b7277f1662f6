/*
 * Hosts a five-tab main screen, swapping a fragment into R.id.frame for whichever tab view is
 * clicked. On creation it launches StartAppActivity above itself, registers a receiver that
 * refreshes the cart badge, and checks for a newer client version. onResume refetches the crust
 * and size price lists into static fields, which the static lookup methods search. doUpgrade
 * records the check time, fetches the corporation settings, stores the upgrade URL and latest
 * version, and shows an alert that opens that URL when the installed version is older.
 */
package cn.bralenor.pizza.activity;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.SystemUtility;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeEngine;
import android.common.http.HttpInvokeItem;
import android.common.log.Logger;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.app.config.AppConfig;
import cn.bralenor.pizza.entity.PizzaItemCrust;
import cn.bralenor.pizza.entity.PizzaSize;
import cn.bralenor.pizza.factory.FragmentFactory;
import cn.bralenor.pizza.invokeitems.account.AppCorporationSettings;
import cn.bralenor.pizza.invokeitems.menu.PizzaCrustPriceInvokeItem;
import cn.bralenor.pizza.invokeitems.menu.PizzaSizeInvokeItem;
import cn.bralenor.pizza.utils.CartKeeper;
import cn.bralenor.pizza.utils.DialogUtility;
import cn.bralenor.pizza.utils.DirectoryConfiguration;
import cn.bralenor.pizza.utils.LanguageUtils;
import cn.bralenor.pizza.view.AddToCartView;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainFragmentActivity extends FragmentActivity implements
		View.OnClickListener {
	private TextView cartCountText;
	private View lastView;
	private AddToCartView addToCartView;
	/**
	 * Set by onClick to whatever FragmentFactory returns, null included, so getCurrentFragment
	 * reports null after a click on an id the factory does not map.
	 */
	private Fragment currentFragment;
	/**
	 * Static, so lists fetched by one instance are shared by all instances and outlive the
	 * activity; both stay null until their first successful fetch.
	 */
	private static ArrayList<PizzaItemCrust> crusts;
	private static ArrayList<PizzaSize> sizes;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, the interval used by checkAppNewVersionInvalid.
	 */
	public static final long OneDayMills = 24 * 60 * 60 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppConfig.loced(this, false);
		setContentView(R.layout.activity_main);
		initTabs();
		// Defaults to R.id.radio1 when the launching intent carries no tabId.
		int tabId = getIntent().getIntExtra("tabId", R.id.radio1);
		checkedTab(tabId);
		cartCountText = (TextView) findViewById(R.id.cartCountText);
		addToCartView = (AddToCartView) findViewById(R.id.addToCartView);

		DominosApp.refreshNotification();
		// StartAppActivity is started over this one on every creation; when it finishes, this
		// screen is what remains.
		Intent intent = new Intent(this, StartAppActivity.class);
		startActivity(intent);

		// Registered here and unregistered in onDestroy, so each broadcast of this action updates
		// the badge while the activity exists.
		registerReceiver(
				refreshCartCountReceiver = new RefreshCartCountBroadcastReceiver(),
				new IntentFilter(
						"com.dominos.pizza.activity.menufragmentact.refreshCartCount"));
		doUpgrade();
	}

	private RefreshCartCountBroadcastReceiver refreshCartCountReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshCartCountReceiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent.hasExtra("tabId")) {
			// A tabId of 0 is treated as no tab and ignored.
			int radioId = intent.getIntExtra("tabId", 0);
			if (radioId != 0) {
				checkedTab(radioId);
			}
		}
		super.onNewIntent(intent);
	}

	private void checkedTab(int radioId) {
		// Selects a tab by calling the click handler directly, so the enable/disable step and the
		// fragment swap run exactly as for a tap.
		onClick(findViewById(radioId));
	}

	private void initTabs() {
		findViewById(R.id.radio1).setOnClickListener(this);
		findViewById(R.id.radio2).setOnClickListener(this);
		findViewById(R.id.radio3).setOnClickListener(this);
		findViewById(R.id.radio4).setOnClickListener(this);
		findViewById(R.id.radio5).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The previously selected tab is re-enabled and the new one disabled, so tapping the
		// current tab again does nothing.
		if (lastView != null) {
			lastView.setEnabled(true);
		}
		lastView = v;
		lastView.setEnabled(false);
		currentFragment = FragmentFactory.getInstanceByIndex(v.getId());
		if (currentFragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.frame, currentFragment);
			// commitAllowingStateLoss lets the swap go through even after the activity's state has
			// been saved, where commit would throw.
			fragmentTransaction.commitAllowingStateLoss();
		}

	}

	public Fragment getCurrentFragment() {
		return currentFragment;
	}

	@Override
	public void onBackPressed() {
		// Back sends the whole task to the background instead of finishing this activity.
		moveTaskToBack(true);
	}

	/**
	 * Linear search by id over the static list, returning null when no size matches;
	 * queryPizzaSizes must have filled the list first.
	 */
	public static String getPizzaSizeName(Guid id) {
		for (PizzaSize eachItem : sizes) {
			if (id.equals(eachItem.id))
				return eachItem.name;
		}
		return null;
	}

	/**
	 * Same search as getPizzaSizeName, returning addPrice, or 0 when no size matches.
	 */
	public static double getPizzaSizePrice(Guid id) {
		for (PizzaSize eachItem : sizes) {
			if (id.equals(eachItem.id))
				return eachItem.addPrice;
		}
		return 0;
	}

	/**
	 * Matches productId against each crust's id and the first argument against its sizeId; only an
	 * entry matching both gives its addPrice, e.g. a crust with id P and sizeId S is found by
	 * getCrustAddPrice(S, P), and any other pair yields 0.
	 */
	public static double getCrustAddPrice(Guid id, Guid productId) {
		for (PizzaItemCrust eachItem : crusts) {
			if (productId.equals(eachItem.id) && id.equals(eachItem.sizeId))
				return eachItem.addPrice;
		}
		return 0;
	}

	@Override
	protected void onResume() {
		// Both price lists are refetched on every resume; each successful delivery, cached or from
		// the network, replaces the whole static list.
		queryPizzasCrusts();
		queryPizzaSizes();
		refreshCartCount();
		startNotifi();
		super.onResume();
	}

	public void startNotifi() {
		DominosApp
				.getInstance()
				.startService(
						new Intent(
								"cn.bralenor.pizza.notification").setPackage(getPackageName()));
	}

	public void refreshCartCount() {
		// The badge shows the count only when it is positive; at 0 it is removed from the layout
		// with GONE.
		int count = CartKeeper.getCartSize();
		if (count > 0) {
			cartCountText.setText(String.valueOf(count));
			cartCountText.setVisibility(View.VISIBLE);
		} else {
			cartCountText.setVisibility(View.GONE);
		}
	}

	public void showAddToCartAnim(View v, int endMarginRight) {
		addToCartView.showAnim(v, endMarginRight);
	}

	public class RefreshCartCountBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshCartCount();
		}

	}

	/**
	 * check pizza crust price
	 * 
	 */
	private void queryPizzasCrusts() {
		PizzaCrustPriceInvokeItem invokeItem = new PizzaCrustPriceInvokeItem();
		DominosApp.getDominosEngine().invokeAsync(invokeItem,
				HttpInvokeEngine.MODE_CACHE_THEN_NETWORK, true, new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem item,
							boolean isFromCache) {
						// Failures are ignored, leaving the previous list, or null, in place.
						crusts = ((PizzaCrustPriceInvokeItem) item).getOutPut();
					}

					@Override
					public void handleFailure(HttpInvokeItem item,
							boolean isFromCache) {
					}
				});
	}

	/**
	 * check pizza size
	 * 
	 */
	private void queryPizzaSizes() {
		PizzaSizeInvokeItem invokeItem = new PizzaSizeInvokeItem(
				LanguageUtils.getLanguageInvokeCode(MainFragmentActivity.this));
		DominosApp.getDominosEngine().invokeAsync(invokeItem,
				HttpInvokeEngine.MODE_CACHE_THEN_NETWORK, true, new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem item,
							boolean isFromCache) {
						sizes = ((PizzaSizeInvokeItem) item).getOutPut();
					}

					@Override
					public void handleFailure(HttpInvokeItem item,
							boolean isFromCache) {
					}
				});
	}

	/**
	 * Upgrades when no check time has ever been stored (0), or when more than OneDayMills has
	 * passed since the last check: e.g. a check 90,000,000 ms ago exceeds 86,400,000, so doUpgrade
	 * runs, while exactly 86,400,000 does not.
	 */
	public void checkAppNewVersionInvalid() {
		if (DirectoryConfiguration.getLastCheckTime(MainFragmentActivity.this) == 0) {
			Logger.info(
					"Check App New Version Invalid",
					"This Application open in "
							+ DateTimeUtility
									.getDateTimeString(new Date(System
											.currentTimeMillis()))
							+ " (" + System.currentTimeMillis() + ")");
			doUpgrade();
		} else {
			Logger.info(
					"Check App New Version Invalid",
					"This Application open in "
							+ DateTimeUtility
									.getDateTimeString(new Date(System
											.currentTimeMillis()))
							+ " (" + System.currentTimeMillis() + ")");
			if (DirectoryConfiguration
					.getLastCheckTime(MainFragmentActivity.this) != 0
					&& System.currentTimeMillis()
							- DirectoryConfiguration
									.getLastCheckTime(MainFragmentActivity.this) > OneDayMills) {
				doUpgrade();
			}
		}
	}

	private void doUpgrade() {
		// The time is stored before the request, so a failed or unanswered request still counts as
		// a check for the one-day interval.
		DirectoryConfiguration.setLastCheckTime(MainFragmentActivity.this,
				System.currentTimeMillis());

		final AppCorporationSettings appCorporationSettings = new AppCorporationSettings();

		DominosApp.getDominosEngine().invokeAsync(appCorporationSettings,
				HttpInvokeEngine.MODE_NETWORK, true,
				new HttpEngineCallback() {
					@Override
					public void handleSuccess(final HttpInvokeItem item,
							boolean isFromCache) {
						AppCorporationSettings.AppCorporationSettingsResult values = ((AppCorporationSettings) item)
								.getOutput();

						// The server's version strings and the installed versionName all go
						// through loadClientVersion, so they can be compared as numbers.
						final long lastVersionValue = DirectoryConfiguration
								.loadClientVersion(values.latestVersion), minVersionValue = DirectoryConfiguration
								.loadClientVersion(values.minVersion);

						PackageManager manager = MainFragmentActivity.this
								.getPackageManager();
						try {
							PackageInfo currPackageInfo = manager
									.getPackageInfo(MainFragmentActivity.this
											.getPackageName(),
											PackageManager.GET_CONFIGURATIONS);

							final long version = DirectoryConfiguration
									.loadClientVersion(currPackageInfo.versionName);

							// The URL and latest version are saved whether or not an update is
							// needed.
							DirectoryConfiguration
									.setAppCorporationSettingsServerURL(
											MainFragmentActivity.this,
											values.upgradeUrl);
							DirectoryConfiguration
									.setAppCorporationSettingsServerVersion(
											MainFragmentActivity.this,
											lastVersionValue);
							// The alert appears only when the installed version is strictly lower
							// than latestVersion; an equal version shows nothing.
							if (version < lastVersionValue) {
								String message = MainFragmentActivity.this
										.getResources().getString(
												R.string.new_version_message);
								String formatedMessage = MessageFormat.format(
										message, values.latestVersion);
								DialogUtility
										.showAlertDialog(
												MainFragmentActivity.this,
												formatedMessage,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Below the minimum version the dialog is kept open so the upgrade is forced
														if (version < minVersionValue) {
															try {

																Field field = dialog
																		.getClass()
																		.getSuperclass()
																		.getDeclaredField(
																				"mShowing");
																field.setAccessible(true);
																field.set(
																		dialog,
																		false);
															} catch (Exception e) {
																e.printStackTrace();
															}
														}

														// Runs on every button press, below the minimum
														// version as well, so a forced upgrade still opens
														// the upgrade URL each time.
														AppCorporationSettings.AppCorporationSettingsResult values = ((AppCorporationSettings) item)
																.getOutput();
														MainFragmentActivity.this
																.startActivity(SystemUtility
																		.createOpenWebIntent(values.upgradeUrl));
													}
												});
							}
						} catch (PackageManager.NameNotFoundException e1) {
							// If the package info cannot be read, nothing is stored or shown,
							// because the URL and version are written only after that lookup
							// succeeds.
							Logger.error("Initialize",
									"Failed to get package infos", e1);
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem item,
							boolean isFromCache) {

					}
				});
	}
}
