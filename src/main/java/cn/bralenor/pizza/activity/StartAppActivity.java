/*
 * Shows a splash image from the start-app request, then finishes and, on first run, opens
 * GuideActivity. Three paths lead to switchToMainActivity: a five-second timer posted in onCreate,
 * a two-second delay after a network-loaded image finishes, and a two-second pause when the
 * network result has no picture or fails. Cached deliveries never switch.
 */
package cn.bralenor.pizza.activity;

import android.app.Activity;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeEngine;
import android.common.http.HttpInvokeItem;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.app.config.AppConfig;
import cn.bralenor.pizza.image.FileCache;
import cn.bralenor.pizza.image.ImageScaleType;
import cn.bralenor.pizza.image.OnLoadImageCompleted;
import cn.bralenor.pizza.invokeitems.startapp.StartAppInvokeItem;

public class StartAppActivity extends Activity {
	private ImageView imageView;
	private FileCache fileCache;
	/**
	 * Handles what 1 (show the Bitmap in msg.obj if there is one, pause two seconds, then switch)
	 * and what 2 (switch at once).
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bitmap bm = (Bitmap) msg.obj;
				if (bm != null && imageView != null) {
					imageView.setImageBitmap(bm);
				}
				try {
					Thread.sleep(2000);
					switchToMainActivity();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				switchToMainActivity();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_app);
		init();
		requestData();
		// Fallback so the splash ends after five seconds even if the request never answers.
		postDelayedToSwtichActivity(5);
	}

	private void init() {
		imageView = (ImageView) findViewById(R.id.start_app);
		fileCache = new FileCache(DominosApp.getInstance());
	}

	private void postDelayedToSwtichActivity(int sec) {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				switchToMainActivity();
			}
		}, sec * 1000);
	}

	private void requestData() {
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// The screen size bounds the FITINSIDE scaling of the splash image.
		final int width = wm.getDefaultDisplay().getWidth();
		final int height = wm.getDefaultDisplay().getHeight();
		DominosApp.getDominosEngine().invokeAsync(new StartAppInvokeItem(2),
				HttpInvokeEngine.MODE_CACHE_THEN_NETWORK, true, new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem item,
							final boolean isCache) {
						StartAppInvokeItem.Result result = ((StartAppInvokeItem) item).getOutPut();
						if (result != null && result.hasPicture) {
							// Only the first picture is shown.
							DominosApp.getImageLoader().DisplayImage(
									result.pictures.get(0), ImageScaleType.FITINSIDE,
									width,
									height,
									imageView, new OnLoadImageCompleted() {

										@Override
										public void OnLoadImageCompleted() {
											// Only a network result shortens the wait; a cached
											// image just stays on screen until the later network
											// callback or the five-second timer.
											if (isCache == false) {
												postDelayedToSwtichActivity(2);
											}
										}
									});
						} else {
							if (isCache == false) {
								try {
									Thread.sleep(2000);
									switchToMainActivity();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem item,
							boolean isCache) {
						if (isCache == false) {
							try {
								Thread.sleep(2000);
								switchToMainActivity();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	private void switchToMainActivity() {
		// The guide opens only while AppConfig reports it as not yet shown, and showGuide runs
		// before it starts; in every case this activity finishes, uncovering MainFragmentActivity,
		// which launched it.
		if (!AppConfig.isGuideShown(DominosApp.getInstance())) {
			AppConfig.showGuide(DominosApp.getInstance());
			startActivity(new Intent(DominosApp.getInstance(),
					GuideActivity.class));
		}
		finish();
	}
}
