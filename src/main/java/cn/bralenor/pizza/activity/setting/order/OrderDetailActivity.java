/*
 * Shows one order's details and, for unpaid online-payment orders, runs payment through the Alipay
 * SDK. initData takes the order passed in the intent and renders it at once, then fetches a fresh
 * copy from the server. That copy re-renders the lines, the pay status and the go-pay button with
 * its countdown. Tapping the button first asks the server whether the order has timed out, then
 * signs the order string with the city's key and runs PayTask on a background thread, which hands
 * its result back through mHandler. A successful payment is reported to the server with
 * PlaceOrderInvokeItem, after which the screen opens the order list and finishes.
 */
package cn.bralenor.pizza.activity.setting.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeEngine;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.BaseActivity;
import cn.bralenor.pizza.alipay.AlipayConfig;
import cn.bralenor.pizza.alipay.PayResult;
import cn.bralenor.pizza.alipay.PayUtils;
import cn.bralenor.pizza.alipay.SignUtils;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.app.config.AppConfig;
import cn.bralenor.pizza.app.config.Guids;
import cn.bralenor.pizza.entity.Combo;
import cn.bralenor.pizza.entity.ComboItem;
import cn.bralenor.pizza.entity.Coupon;
import cn.bralenor.pizza.entity.Food;
import cn.bralenor.pizza.entity.Order;
import cn.bralenor.pizza.entity.Pizza;
import cn.bralenor.pizza.entity.UpdateOrderEntity;
import cn.bralenor.pizza.invokeitems.order.CheckOrderIsTimeOutInvokeItem;
import cn.bralenor.pizza.invokeitems.order.OrderDetailInvokeItem;
import cn.bralenor.pizza.invokeitems.order.PlaceOrderInvokeItem;
import android.common.DeviceUtility;
import cn.bralenor.pizza.view.GifView;

import com.alipay.sdk.app.PayTask;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

/**
 * Activity behind the order detail screen; the lint suppression covers mHandler, an anonymous
 * Handler subclass held by the activity.
 */
@SuppressLint("HandlerLeak")
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Remaining payment time in seconds, copied from order.RemainingSeconds; multiplying it by
	 * COUNT_INTERVAL gives the countdown length in milliseconds.
	 */
	public long COUNT_TOTAL_TIME;
	/**
	 * Tick length in milliseconds; it also converts seconds to milliseconds and, times 60, gives
	 * one minute.
	 */
	public long COUNT_INTERVAL = 1000;
	private LinearLayout payStatusParent;
	private TextView payStatus;
	private Button goPayBtn;
	private View loading;
	/**
	 * Current countdown; it is replaced on each refresh and cancelled in onDestroy so its
	 * callbacks stop touching goPayBtn.
	 */
	private MyCounter counter;
	private GifView gifView;
	private LinearLayout contentFrame;
	private LayoutInflater inflater;
	private RelativeLayout content;
	/**
	 * initData copies orderId, orderTime and orderNum from the intent's order, and a refreshed
	 * order does not update them. The payment subject, the order number sent to Alipay and the
	 * delivery time shown therefore come from the intent copy.
	 */
	private Guid orderId;
	/**
	 * Current order; it starts as the intent extra and is replaced by each successful detail
	 * query.
	 */
	private Order order;
	private String orderTime;
	private String orderNum;
	private final long FIFTEEN_MINUTE = 1 * 15 * 60 * 1000;
	/**
	 * what-code for the message that carries a PayTask result.
	 */
	private final int SDK_PAY_FLAG = 1;
	private ProgressDialog pd;
	/**
	 * Created as a field, so it binds to the thread that builds the activity, the UI thread; the
	 * payment thread posts here so the result check and the view changes run on that thread.
	 */
	@SuppressWarnings("unchecked")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// Element 0 is the raw PayTask result string and element 1 the order id string, as
				// packed in responseToGoPayBtn.
				Object[] sObjects = (Object[]) msg.obj;
				PayResult payResult = new PayResult((String) sObjects[0]);
				String resultStatus = payResult.getResultStatus();
				checkPayIsSuccess(resultStatus,sObjects);
				break;
			}
			default:
				break;
			}
		};
	};
	
	// 支付校验
	protected void checkPayIsSuccess(String resultStatus,Object[] sObjects) {
		// 判断resultStatus 为“9000”则代表支付成功
		if (TextUtils.equals(resultStatus, "9000")) {
			// 支付成功
			DominosApp.showToast(getString(R.string.pay_success));
			// On success the server is told the order is paid; that call's callbacks close any
			// progress dialog and handle the outcome.
			goPayBtn.setEnabled(true);
			// 支付保存账户信息,更新订单为支付状态
			updatePaymentAndSubmitOrder(AppConfig.getUserId(OrderDetailActivity.this),(String)sObjects[1],getEntity());
		} else {
			// 支付失败
			dismissProgressDialog();
			// Every non-success status re-enables the button so the user can try again; the
			// separate 8000 branch only changes the message.
			goPayBtn.setEnabled(true);
			if (TextUtils.equals(resultStatus, "8000")) {
				DominosApp.showToast(getString(R.string.pay_result_checking));
			} else {
				// 其他值判断为支付失败
				DominosApp.showToast(getString(R.string.pay_failed));
			}
		}
	}
	
	@Override
	public void setContentView() {setContentView(R.layout.activity_order_detail);}
	
	/**
	 * Builds the payment update sent to the server: marked paid, payment method 1, finish time
	 * now, an empty transaction id, the app version name, and the receiving account picked by
	 * city.
	 */
	private UpdateOrderEntity getEntity() {
		UpdateOrderEntity entity = new UpdateOrderEntity();
		entity.setOnlinePaymentStatus(1);// 把网上支付更新为已支付
		// 根据城市把支付宝帐号传入
		if (Guids.City.CITY_BJ.toString().equals(order.cityId.toString())) {
			entity.setPaymentAccout(AlipayConfig.BJ_ACCOUNT);
		} else {
			entity.setPaymentAccout(AlipayConfig.SH_ACCOUNT);
		}
		entity.setPaymentFinishTime(new Date());
		entity.setPaymenttransactionid("");
		entity.setPayMethod(1);
		entity.setVersion(getVersion());
		return entity;
	}

	@Override
	public void initData() {
		// The order must arrive as a Serializable extra under "order"; without it nothing loads
		// and content stays INVISIBLE from initView.
		order = (Order) getIntent().getSerializableExtra("order");
		if (order != null) {
			// 顶部刷新按钮
			initRightRefreshBtn();
			orderId = order.id;
			orderTime = order.orderTime;
			orderNum = order.num;
			// The intent copy is rendered right away while the query runs; the go-pay button is
			// set up only from the fetched order in queryOrderDetail.
			queryOrderDetail(HttpInvokeEngine.MODE_NETWORK);
			printOrder(order);
			isShowPayStatus(order);
			((TextView)findViewById(R.id.timeText)).setText(order.postTime);
		}
	}
	
	/**
	 * Changes visibility only in the three listed cases; an unpaid order whose RemainingSeconds is
	 * 0 or less keeps whatever visibility the button already had.
	 */
	private void isShowGoPayBtn(Order order) {
		// 非网上支付时隐藏
		if (order.payMethod == 0) {
			goPayBtn.setVisibility(View.GONE);
		} else if (order.onlinePaymentStatus == 0 && order.RemainingSeconds > 0) {
			goPayBtn.setVisibility(View.VISIBLE);
			// 计算剩余分钟。时间格式转换等处理
			double time = Math.ceil(order.RemainingSeconds/60.0);
			COUNT_TOTAL_TIME = order.RemainingSeconds;
			goPayBtn.setText(getString(R.string.go_pay_btn_str,(int)time));
			// Cancels any earlier timer so a refresh does not leave two timers writing the button
			// text.
			if (counter != null) {
				counter.cancel();
			}
			counter = new MyCounter(COUNT_TOTAL_TIME * COUNT_INTERVAL,COUNT_INTERVAL);
			counter.start();
		} else if (order.onlinePaymentStatus == 1) {// 已支付隐藏
			goPayBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void setListener() {
		findViewById(R.id.callText).setOnClickListener(this);
		goPayBtn.setOnClickListener(this);
	}

	@Override
	public void initView() {
		inflater = LayoutInflater.from(this);
		loading = findViewById(R.id.loading);
		gifView = (GifView) findViewById(R.id.gifView);
		contentFrame = (LinearLayout) findViewById(R.id.contentFrame);
		payStatusParent = (LinearLayout) findViewById(R.id.pay_status_parent);
		payStatus = (TextView) findViewById(R.id.pay_status);
		goPayBtn = (Button) findViewById(R.id.go_pay_btn);
		content = (RelativeLayout) findViewById(R.id.content);
		// Stays INVISIBLE rather than GONE until the first detail query succeeds, so the layout
		// keeps its space while the loading view shows.
		content.setVisibility(View.INVISIBLE);
	}

	// 非网上支付时隐藏支付状态，否则显示
	private void isShowPayStatus(Order order) {
		// payMethod 0 hides the status row. onlinePaymentStatus values other than 0 or 1 leave the
		// previous text in place.
		if (order.payMethod == 0) {
			payStatusParent.setVisibility(View.GONE);
		} else {
			payStatusParent.setVisibility(View.VISIBLE);
			if (order.onlinePaymentStatus == 0) {
				payStatus.setText(getString(R.string.unpaid_order));
			} else if(order.onlinePaymentStatus == 1) {
				payStatus.setText(getString(R.string.have_paid));
			}
		}
	}
	
	@Override
	public void initNavigationBar() {
		((TextView)findViewById(R.id.activity_title)).setText(R.string.order_detail);
		ImageView imageLeftBtn = (ImageView)findViewById(R.id.imageLeftBtn);
		imageLeftBtn.setImageResource(R.drawable.action_back);
		imageLeftBtn.setOnClickListener(this);
	}
	
	/**
	 * Added only when an order was passed in; tapping it re-runs the detail query.
	 */
	private void initRightRefreshBtn() {
		ImageView imageRightBtn = (ImageView)findViewById(R.id.imageRightBtn);
		imageRightBtn.setImageResource(R.drawable.action_refresh);
		imageRightBtn.setOnClickListener(this);
	}
	
	/**
	 * Status codes 2 through 8 each pick their own GIF; any other code, including 0 and 1, falls
	 * back to order_gif1.
	 */
	private void printOrderStatus(int status){
		switch (status) {
		case 2:
			gifView.setGifImage("order_gif7");
			break;
		case 3:
			gifView.setGifImage("order_gif8");
			break;
		case 4:
			gifView.setGifImage("order_gif2");
			break;
		case 5:
			gifView.setGifImage("order_gif3");
			break;
		case 6:
			gifView.setGifImage("order_gif4");
			break;
		case 7:
			gifView.setGifImage("order_gif5");
			break;
		case 8:
			gifView.setGifImage("order_gif6");
			break;

		default:
			gifView.setGifImage("order_gif1");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.callText:
			// The dialled number is whatever text the callText view shows; ACTION_DIAL opens the
			// dialer with it filled in and does not place the call.
			String phone = ((TextView)v).getText().toString();
			Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
			startActivity(phoneIntent);
			break;
		case R.id.go_pay_btn:
			// The server timeout check runs before any payment; only its success path starts
			// PayTask.
			checkOrderIsTimeOut();
			break;
		case R.id.imageLeftBtn:
			onBackPressed();
			break;
		case R.id.imageRightBtn:
			queryOrderDetail(HttpInvokeEngine.MODE_NETWORK);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Called from the timeout check's success path. Any exception thrown while building or
	 * encoding the request goes back to that caller, which re-enables the button and shows the
	 * failure toast.
	 */
	private void responseToGoPayBtn() throws Exception{
		// Stays disabled until a result comes back, so repeated taps do not start several
		// payments; the result handling and the submit callbacks enable it again.
		goPayBtn.setEnabled(false);
		// 提交前确保金额和product名称
		double fee = order.amount;
		/**
		 * 订单信息
		 */
		final String orderInfo = PayUtils.getOrderInfo(
				getString(R.string.aplipay_subject,orderNum), // 商品标题
				order.storePosCode,
				fee, // 订单总额
				orderNum,// 订单号
				order.cityId); // 根据城市区分商家
		// 对订单做RSA 签名
		String sign = sign(orderInfo,order.cityId);
		// 仅需对sign 做URL编码
		sign = URLEncoder.encode(sign, "UTF-8");
		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();
		// pay returns its result string directly, so the call is made on a new thread rather than
		// on the UI thread.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(OrderDetailActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				// The order id travels with the result so the submit step uses the id that was
				// current at payment time.
				Object[] objects = {result,orderId.toString()};
				msg.obj = objects;
				mHandler.sendMessage(msg);
			}
		};
		// 异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	// 校验是否已超时
	private void checkOrderIsTimeOut() {
		//提交等待
		initProgressDialog();
		// Runs with a progress dialog open; every branch of the callback closes it.
		CheckOrderIsTimeOutInvokeItem item = new CheckOrderIsTimeOutInvokeItem(AppConfig.getUserId(this),orderId);
		DominosApp.getDominosEngine().invokeAsync(item, HttpInvokeEngine.MODE_NETWORK, true, new HttpEngineCallback() {
			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				CheckOrderIsTimeOutInvokeItem.Result result = ((CheckOrderIsTimeOutInvokeItem)item).getOutput();
				// code 0 lets payment go ahead; any other code hides the button and shows the
				// server's info text.
				if (result.code == 0) {
					dismissProgressDialog();
					try {
						responseToGoPayBtn();
					} catch (Exception e) {
						e.printStackTrace();
						goPayBtn.setEnabled(true);
						DominosApp.showToast(getString(R.string.pay_failed));
					}
				} else {
					goPayBtn.setVisibility(View.GONE);
					dismissProgressDialog();
					DominosApp.showToast(result.info);
				}
			}
			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
				dismissProgressDialog();
				// After a failed request the button stays visible and enabled, so the check can be
				// retried.
				DominosApp.showToast(R.string.invoke_failed);
			}
		});
	}

	/**
	 * invokeType is passed through to the engine; both callers here use MODE_NETWORK. With no
	 * network only a toast is shown and the loading view is left as it was.
	 */
	public void queryOrderDetail(int invokeType) {
		if (!DeviceUtility.isNetWorkAvailable(this)) {
			DominosApp.showToast(R.string.invoke_failed);
		} else {
			loading.setVisibility(View.VISIBLE);
			OrderDetailInvokeItem item = new OrderDetailInvokeItem(orderId);
			DominosApp.getDominosEngine().invokeAsync(item, invokeType, true,new HttpEngineCallback() {
				@Override
				public void handleSuccess(HttpInvokeItem item,boolean isCache) {
					// The order field is replaced even while the activity is finishing; only the
					// view updates are skipped then.
					order = ((OrderDetailInvokeItem) item).getOutPut();
					if (!isFinishing()) {
						content.setVisibility(View.VISIBLE);
						loading.setVisibility(View.GONE);
						printOrder(order);
						isShowGoPayBtn(order);
						isShowPayStatus(order);
					}
				}
				@Override
				public void handleFailure(HttpInvokeItem item,boolean isCache) {
					if (!isFinishing()) {
						loading.setVisibility(View.GONE);
					}
					DominosApp.showToast(R.string.invoke_failed);
				}
			});
		}
	}

	public void printOrder(Order order) {
		// Clears earlier rows first so a refresh does not append duplicate lines.
		contentFrame.removeAllViews();
		((TextView) findViewById(R.id.statusText)).setText(order.getStatusStr());
		((TextView) findViewById(R.id.numText)).setText(order.num);
		((TextView) findViewById(R.id.updateTimeText)).setText(order.lastUpdatedTime);
		((TextView) findViewById(R.id.transportPriceText)).setText(getString(R.string.rmb) + order.deliveryFee);
		((TextView) findViewById(R.id.totalText)).setText(getString(R.string.rmb) + order.amount);
		// Rows are added in a fixed order: combos, then pizzas, then other products. Null lists
		// are skipped.
		printOrderStatus(order.getStatusCode());
		if (order.combos != null) {
			printCombos(order.combos);
		}
		if (order.pizzas != null) {
			printPizzas(order.pizzas);
		}
		if (order.products != null) {
			printFoods(order.products);
		}
		if (order.coupons != null) {
			// Coupon names are joined one per line; an empty list leaves couponStr null.
			String couponStr = null;
			for (Coupon coupon : order.coupons) {
				if (TextUtils.isEmpty(couponStr)) {
					couponStr = coupon.name;
				} else {
					couponStr += "\n" + coupon.name;
				}
			}
			((TextView) findViewById(R.id.couponText)).setText(couponStr);
		}
		((TextView) findViewById(R.id.detailText)).setText(buidDetail(order));
	}

	/**
	 * Builds the multi-line summary: delivery style, time, address, recipient, invoice and
	 * comments. For deliverMethod 0 and invoiceType 2 it gives the self-pickup label, the
	 * store-address label, "yes" for the invoice and an extra line with invoiceTitle.
	 */
	private String buidDetail(Order order) {
		boolean bySelf = order.deliverMethod == 0;
		String detail = getString(R.string.order_style_) + getString(bySelf ? R.string.by_self : R.string.by_dominos) + "\n";
		detail += getString(R.string.order_deliver_time_) + orderTime + "\n";
		detail += getString(bySelf ? R.string.order_store_address_ : R.string.order_deliver_address_) + order.address + "\n";
		detail += order.recipientName + " " + order.recipientPhone + "\n";
		// invoiceType 0 prints "no" and every other value prints "yes", but only 1 and 2 add a
		// further line.
		detail += getString(R.string.order_invoice_) + getString(order.invoiceType == 0 ? R.string.no : R.string.yes) + "\n";
		if (order.invoiceType == 1) {
			detail += getString(R.string.order_invoice_1) + "\n";
		} else if (order.invoiceType == 2) {
			detail += getString(R.string.order_invoice_2_) + order.invoiceTitle + "\n";
		}
		detail += getString(R.string.order_comment_) + order.comments;
		return detail;
	}
	
	/**
	 * Each combo row shows the unit price times the count and their product, both after the rmb
	 * string. For example, salesAmount 30 and count 2 give "30 x 2" and 60. The combo's chosen
	 * foods are listed inside comboFrame.
	 */
	private void printCombos(ArrayList<Combo> combos){
		View orderItem;
		for (Combo combo : combos) {
			orderItem = inflater.inflate(R.layout.linear_item_order,null);
			((TextView)orderItem.findViewById(R.id.nameText)).setText(combo.name);
			((TextView)orderItem.findViewById(R.id.countText)).setText(getString(R.string.rmb) + combo.salesAmount + " x " + combo.count);
			((TextView)orderItem.findViewById(R.id.priceText)).setText(getString(R.string.rmb) + combo.salesAmount * combo.count);
			LinearLayout comboFrame = (LinearLayout)orderItem.findViewById(R.id.comboFrame);
			if (combo.comboItems != null) {
				for (ComboItem item : combo.comboItems) {
					printComboItems(comboFrame,item);
				}
			}
			contentFrame.addView(orderItem);
		}
	}
	
	/**
	 * Each combo item shows the food returned by getChoosedFood with a fixed count of one.
	 */
	private void printComboItems(LinearLayout comboFrame,ComboItem item){
		View comboItem = inflater.inflate(R.layout.linear_item_order_combo,null);
		Food food = item.getChoosedFood();
		((TextView)comboItem.findViewById(R.id.nameText)).setText(food.name);
		((TextView)comboItem.findViewById(R.id.countText)).setText("x 1");
		comboFrame.addView(comboItem);
	}
	
	/**
	 * Same row layout as the combos, without the nested item list.
	 */
	private void printPizzas(ArrayList<Pizza> pizzas){
		View orderItem;
		for (Pizza pizza : pizzas) {
			orderItem = inflater.inflate(R.layout.linear_item_order,null);
			((TextView)orderItem.findViewById(R.id.nameText)).setText(pizza.name);
			((TextView)orderItem.findViewById(R.id.countText)).setText(getString(R.string.rmb) + pizza.salesAmount + " x " + pizza.count);
			((TextView)orderItem.findViewById(R.id.priceText)).setText(getString(R.string.rmb) + pizza.salesAmount * pizza.count);
			contentFrame.addView(orderItem);
		}
	}
	
	/**
	 * Uses food.price rather than salesAmount for both the unit price and the total.
	 */
	private void printFoods(ArrayList<Food> foods){
		View orderItem;
		for (Food food : foods) {
			orderItem = inflater.inflate(R.layout.linear_item_order,null);
			((TextView)orderItem.findViewById(R.id.nameText)).setText(food.name);
			((TextView)orderItem.findViewById(R.id.countText)).setText(getString(R.string.rmb) + food.price + " x " + food.count);
			((TextView)orderItem.findViewById(R.id.priceText)).setText(getString(R.string.rmb) + food.price * food.count);
			contentFrame.addView(orderItem);
		}
	}
	
	/**
	 * update payment and submit order
	 */
	@SuppressWarnings("static-access")
	private void updatePaymentAndSubmitOrder(Guid userId, String orderId,UpdateOrderEntity updateOrderEntity) {
		// Called after a successful payment; userId is the saved user and orderId the string
		// packed with the pay result.
		PlaceOrderInvokeItem item = new PlaceOrderInvokeItem(userId, orderId,updateOrderEntity);
		DominosApp.getDominosEngine().invokeAsync(item, HttpInvokeEngine.MODE_NETWORK, true, new HttpEngineCallback() {
			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				PlaceOrderInvokeItem.Result result = ((PlaceOrderInvokeItem) item).getOutput();
				// On code 0 the posted-order flag is saved, RESULT_OK is set for the caller, the
				// order list opens and this screen finishes.
				if (result.code == 0) {
					//commit success
					DominosApp.showToast(R.string.cart_submit_success);
					dismissProgressDialog();
					AppConfig.setPostedOrder(OrderDetailActivity.this,true);
					setResult(Activity.RESULT_OK);
					startActivity(new Intent(OrderDetailActivity.this,MyOrderActivity.class));
					finish();
				} else {
					// When the submit is rejected or fails, the button is enabled again and a
					// dialog shows the server's info or a fixed tip.
					goPayBtn.setEnabled(true);
					dismissProgressDialog();
					showSubmitFailedDialog(result.info);
				}
			}
			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
				goPayBtn.setEnabled(true);
				dismissProgressDialog();
				showSubmitFailedDialog(getString(R.string.cart_submit_failed_tip));
			}
		});
	}
	
	private void showSubmitFailedDialog(String info){
		// Skips the dialog while the activity is finishing, since it could no longer be shown on
		// this window.
		if(!isFinishing()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.txt_mess);
			builder.setMessage(info);
			builder.setPositiveButton(R.string.sure, null);
			builder.create().show();
		}
	}
	
	// 关闭等待框
	private void dismissProgressDialog() {
		// Sets pd to null after dismissing it so the next wait creates a fresh dialog; with no
		// dialog showing the call does nothing.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
			pd = null;
		}
	}
	
	// 初始化等待框
	private void initProgressDialog() {
		// A new dialog is made for each wait, and touches outside it do not close it.
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.please_wait));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
	}
	
	/**
	 * Version name of the installed package, sent with the payment update; it is an empty string
	 * if the lookup throws.
	 */
	public String getVersion() {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = this.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 生成签名信息
	 */
	private String sign(String content,Guid cityId) {
		// Beijing orders are signed with the BJ key and every other city uses the SH key, matching
		// the account choice in getEntity.
		if (Guids.City.CITY_BJ.toString().equals(cityId.toString())) {// 北京城市ID
			return SignUtils.sign(content, AlipayConfig.bJ_PRIVATE_KEY);
		} else {
			return SignUtils.sign(content, AlipayConfig.SH_PRIVATE_KEY);
		}
	}

	/**
	 * 获取签名方式
	 */
	public String getSignType() {
		// Appended after the signature in payInfo to declare RSA as the signing type.
		return "sign_type=\"RSA\"";
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so no tick or finish runs against a destroyed screen.
		if (counter != null) {
			counter.cancel();
		}
	}
	
	// 支付倒计时，结束时隐藏支付按钮
	private class MyCounter extends CountDownTimer {
		/**
		 * Both arguments are in milliseconds: the total is COUNT_TOTAL_TIME times COUNT_INTERVAL,
		 * and the ticks are one second apart.
		 */
		public MyCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Whole minutes left, rounded down: 125000 ms gives 2, so the first tick can show one
			// minute less than the rounded-up value set in isShowGoPayBtn. Below 60000 ms it
			// switches to seconds, so 45000 ms shows 45.
			double time =Math.floor(millisUntilFinished /(COUNT_INTERVAL * 60));
			// 不足一分钟时按秒显示
			if (time < 1) {
				int remain = (int) (millisUntilFinished / COUNT_INTERVAL);
				goPayBtn.setText(getString(R.string.go_pay_btn_str_sec, remain));
			} else {
				goPayBtn.setText(getString(R.string.go_pay_btn_str,(int)time));
			}
		}
		@Override
		public void onFinish() {
			// Time is up, so the pay button is hidden until a refresh shows it again.
			goPayBtn.setVisibility(View.GONE);
			if (counter != null) {
				counter.cancel();
			}
		}
	}
	
}
