/*
 * Shows the app version and hosts a hidden tap sequence that switches the shared base and payment
 * URLs between a test server and an online server. addTime counts taps on the version text,
 * comparing each with the last tap time read back through DirectoryConfiguration. A tap on the
 * bottom text after five counted taps arms the switch. Five more quick version taps then call
 * switchToTest, which rewrites the Urls fields, saves them and updates the test label.
 */
package cn.bralenor.pizza.activity.setting;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.app.config.Urls;
import cn.bralenor.pizza.utils.DirectoryConfiguration;

public class AboutActivity extends Activity implements View.OnClickListener {
	private TextView versionText;
	private TextView testTv;
	private TextView bottomTv;
	private int tapCount = 0;
	private boolean switchArmed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		versionText = (TextView) findViewById(R.id.versionText);
		bottomTv = (TextView) findViewById(R.id.bottom_tv);
		testTv = (TextView) findViewById(R.id.test_tv);

		versionText.setOnClickListener(this);
		bottomTv.setOnClickListener(this);

		// The test label is shown only for the test base URL. For a URL that matches neither known
		// value, the label keeps its layout visibility.
		if ("http://test.shop.example".equals(Urls.BASE_URL)) {
			testTv.setVisibility(View.VISIBLE);
		} else if ("http://api.shop.example/ShopWS".equals(Urls.BASE_URL)) {
			testTv.setVisibility(View.INVISIBLE);
		}
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			versionText.setText("v"+version);
		} catch (PackageManager.NameNotFoundException e) {

		}
		initNavigationBar();
	}

	private void initNavigationBar() {
		TextView titleText = (TextView) findViewById(R.id.activity_title);
		titleText.setText(R.string.about);

		ImageView imageLeftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		imageLeftBtn.setImageResource(R.drawable.action_back);
		imageLeftBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.versionText:
			addTime();
			break;
		case R.id.bottom_tv:
			// The switch is armed only right after exactly five counted version taps. This tap's
			// time is recorded, so the next version tap must come within a second of it.
			if (5 == tapCount) {
				switchArmed = true;
				DirectoryConfiguration.setTestTime(this, System.currentTimeMillis());
			}
			break;
		case R.id.imageLeftBtn:
			onBackPressed();
			break;
		}
	}

	// Toggles between the test server and the online server
	private void switchToTest() {
		// Resetting tapCount means another full sequence is needed to switch back.
		if ("http://test.shop.example".equals(Urls.BASE_URL)) {
			Urls.BASE_URL = "http://api.shop.example/ShopWS";
			Urls.ALIPAY_URL = "http://api.shop.example/ShopWS/payment/alipaynotify";
			DirectoryConfiguration.setUrls(this, Urls.BASE_URL);
			DirectoryConfiguration.setAlipayUrls(this, Urls.ALIPAY_URL);
			testTv.setVisibility(View.INVISIBLE);

			tapCount = 0;
		} else if ("http://api.shop.example/ShopWS".equals(Urls.BASE_URL)) {
			Urls.BASE_URL = "http://test.shop.example";
			Urls.ALIPAY_URL = "http://test.shop.example/payment/alipaynotify";
			DirectoryConfiguration.setAlipayUrls(this, Urls.ALIPAY_URL);
			DirectoryConfiguration.setUrls(this, Urls.BASE_URL);
			testTv.setVisibility(View.VISIBLE);

			tapCount = 0;
		}
	}

	// Counts taps that follow each other within a second
	private void addTime() {
		long curTime = System.currentTimeMillis();
		// Example: five version taps each under a second apart bring tapCount to 5, and a bottom
		// tap then arms the switch. The next version tap wraps tapCount from 5 to 1, and four more
		// reach 5 with switchArmed set, so the switch runs. Any gap of a second or more restarts
		// the count at 1 and disarms.
		if (curTime - DirectoryConfiguration.getTestTime(this) < 1000) {
			if (tapCount >= 5) {
				tapCount = 0;
			}
			tapCount++;
			if (5 == tapCount && switchArmed) {
				switchToTest();
			}
		} else {
			tapCount = 0;
			tapCount++;
			switchArmed = false;
		}
		DirectoryConfiguration.setTestTime(this, curTime);
	}
}
