/*
 * Checkout screen that shows the cart kept in CartKeeper, collects recipient name, phone, remark
 * choices, invoice and pay method, and submits the order. onResume reloads the cart and the
 * CheckOrderResult passed in the intent, renders both, and starts asynchronous lookups of invoice
 * titles and of whether electronic payment is offered. Submitting validates the input, asks to
 * confirm the order time, and creates the order on the server. For cash on delivery it then places
 * the order directly; otherwise it runs the Alipay SDK on a worker thread and places the order
 * with payment details once mHandler sees success. The progress dialog in pd and the submit
 * button's enabled state are shared by all these callbacks, and every failure path resets both.
 */
package cn.bralenor.pizza.activity.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeEngine;
import android.common.http.HttpInvokeItem;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.BaseActivity;
import cn.bralenor.pizza.activity.main.FastOrderActivity;
import cn.bralenor.pizza.activity.setting.order.MyOrderActivity;
import cn.bralenor.pizza.alipay.AlipayConfig;
import cn.bralenor.pizza.alipay.PayResult;
import cn.bralenor.pizza.alipay.PayUtils;
import cn.bralenor.pizza.alipay.SignUtils;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.app.config.AppConfig;
import cn.bralenor.pizza.app.config.Guids;
import cn.bralenor.pizza.entity.Cart;
import cn.bralenor.pizza.entity.CheckOrderResult;
import cn.bralenor.pizza.entity.Invoice;
import cn.bralenor.pizza.entity.UpdateOrderEntity;
import cn.bralenor.pizza.invokeitems.order.CheckAmountInvokeItem;
import cn.bralenor.pizza.invokeitems.order.CreateOrderInvokeItem;
import cn.bralenor.pizza.invokeitems.order.GetEPaymentSettingInvokeItem;
import cn.bralenor.pizza.invokeitems.order.InvoiceTitlesInvokeItem;
import cn.bralenor.pizza.invokeitems.order.PlaceOrderInvokeItem;
import cn.bralenor.pizza.utils.CartKeeper;
import cn.bralenor.pizza.utils.InputChecker;
import cn.bralenor.pizza.utils.KeyboadManager;
import cn.bralenor.pizza.utils.TimeChecker;

import com.alipay.sdk.app.PayTask;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CartSubmitActivity extends BaseActivity {
	/**
	 * Message.what value that the pay thread stamps on its result and that mHandler matches on.
	 */
	private static final int SDK_PAY_FLAG = 1;

	/**
	 * Result code set just before finishing when FastOrderActivity, started with request 1009,
	 * comes back with RESULT_OK.
	 */
	private final int CartSubmitResultCode = 110;

	private EditText nameEdit;
	private EditText phoneEdit;
	private RadioButton cashOndelivery;
	private RadioButton ePayment;
	/**
	 * ePaymentTitle is checked, shown and hidden together with ePayment, but only ePayment's
	 * checked state is read when choosing the pay method.
	 */
	private RadioButton ePaymentTitle;
	private View spaceLine;
	private TextView submitBtn;

	/**
	 * Remark choices as rows of at most two string resources; the last row holds one item, so
	 * initRemarkItems pads it with a blank half-width spacer.
	 */
	private int[][] remarkItems = new int[][] { { R.string.remarkItem0, R.string.remarkItem1 },
			{ R.string.remarkItem2, R.string.remarkItem3 },
			{ R.string.remarkItem4, R.string.remarkItem5 }, { R.string.remarkItem6 } };

	private LinearLayout ll_remark_content;

	private Activity activity;

	private Cart cart;
	/**
	 * Pricing from the earlier check-order step, read from the "checkOrderResult" extra; when it
	 * is null, printCheckedResult leaves the price views untouched.
	 */
	private CheckOrderResult result;

	/**
	 * Filled asynchronously by queryInvoiceTitles and null until an answer arrives; only element 0
	 * is used, as the "lastTitle" extra for InvoiceActivity.
	 */
	private ArrayList<String> invoiceTitles;

	@Override
	public void initView() {
		nameEdit = (EditText) findViewById(R.id.nameEdit);
		phoneEdit = (EditText) findViewById(R.id.phoneEdit);
		ll_remark_content = (LinearLayout) findViewById(R.id.ll_remark_content);
		cashOndelivery = (RadioButton) findViewById(R.id.cash_on_delivery);
		ePayment = (RadioButton) findViewById(R.id.e_payment);
		ePaymentTitle = (RadioButton) findViewById(R.id.e_payment_title);
		spaceLine = findViewById(R.id.space_line);
		submitBtn = (TextView) findViewById(R.id.submitBtn);

	}

	@Override
	public void setContentView() {
		KeyboadManager.initHideKeyboad(this);
		setContentView(R.layout.activity_cart);
		// Kept so contentIsEmpty can ask which view holds focus before hiding the keyboard.
		activity = this;

	}

	@Override
	public void setListener() {
		submitBtn.setOnClickListener(this);
		findViewById(R.id.invoiceText).setOnClickListener(this);
		findViewById(R.id.showListBtn).setOnClickListener(this);
		findViewById(R.id.nameEditLayout).setOnClickListener(this);
		findViewById(R.id.phoneEditLayout).setOnClickListener(this);

		ePayment.setOnClickListener(this);
		cashOndelivery.setOnClickListener(this);
		ePaymentTitle.setOnClickListener(this);

	}

	@Override
	public void initData() {
		initRemarkItems();
	}

	/**
	 * Progress dialog shared by the submit flow; dismissProgressDialog nulls it, so the next
	 * initProgressDialog builds a fresh one.
	 */
	private ProgressDialog pd;

	private void initProgressDialog() {
		pd = new ProgressDialog(CartSubmitActivity.this);
		pd.setMessage(getString(R.string.please_wait));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
	}

	/**
	 * Does nothing when no dialog is showing, which is why every failure path can call it without
	 * checking.
	 */
	private void dismissProgressDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
			pd = null;
		}
	}

	/**
	 * Builds the remark grid from remarkItems: each row is a horizontal LinearLayout, and each
	 * cell is an inflated item whose tag holds 0 for off or 1 for on. setComments later reads
	 * these tags, so the tag is the only record of the selection. With the current table, the
	 * seven items give rows of 2, 2, 2 and 1.
	 */
	private void initRemarkItems() {
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < remarkItems.length; i++) {
			LinearLayout row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			row.setLayoutParams(rowLayoutParams);
			// A bottom gap of 20 px separates rows; the last row gets none so no space is left
			// under the grid.
			if (i != remarkItems.length - 1) {
				row.setPadding(0, 0, 0, 20);
			}
			for (int j = 0; j < remarkItems[i].length; j++) {
				LinearLayout col = (LinearLayout) inflater.inflate(R.layout.layout_remark_item, null);
				final CheckedTextView tv_remarkItem_name = (CheckedTextView) col.findViewById(R.id.tv_remarkItem_name);
				tv_remarkItem_name.setText(remarkItems[i][j]);
				LinearLayout.LayoutParams colLayoutParams = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Both cells get weight 0.5 and zero width, so they split the row evenly; the 30
				// px margins on their inner sides leave a 60 px gap between them.
				colLayoutParams.weight = 0.5f;
				if (j == 0) {
					colLayoutParams.rightMargin = 30;
				} else {
					colLayoutParams.leftMargin = 30;
				}
				col.setBackgroundResource(R.drawable.comtent_bg);
				col.setLayoutParams(colLayoutParams);
				col.setPadding(0, 12, 0, 12);
				col.setClickable(true);
				// Every cell starts unselected; the click listener flips the tag between 0 and 1
				// and keeps the view's selected state and the text's checked state in step with
				// it.
				col.setTag(0);
				col.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						int tag = (Integer) view.getTag();
						if (tag == 0) {
							tag = 1;
							view.setSelected(true);
							tv_remarkItem_name.setChecked(true);
						} else {
							tag = 0;
							view.setSelected(false);
							tv_remarkItem_name.setChecked(false);
						}
						view.setTag(tag);
					}
				});

				row.addView(col);
				// After the very last cell, an empty spacer with the same weight and left margin
				// is added so the lone cell keeps the width of the cells above it.
				if (i == remarkItems.length - 1 && j == remarkItems[i].length - 1) {
					LinearLayout space = new LinearLayout(this);
					LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					spaceParams.weight = 0.5f;
					spaceParams.leftMargin = 30;
					space.setLayoutParams(spaceParams);
					row.addView(space);
				}
			}
			ll_remark_content.addView(row);
		}
	}

	/**
	 * Collects the text of every cell tagged 1, in row order, joined with ";" and written to
	 * cart.comments. For example, picking the first and third items gives "item0;item2", and
	 * picking nothing gives an empty string.
	 */
	private void setComments() {
		StringBuffer remarkStr = new StringBuffer();
		for (int i = 0; i < ll_remark_content.getChildCount(); i++) {
			LinearLayout row = (LinearLayout) ll_remark_content.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				LinearLayout col = (LinearLayout) row.getChildAt(j);
				Object tag = col.getTag();
				if (tag != null && (Integer) tag == 1) {
					TextView remarkItem = (TextView) col.findViewById(R.id.tv_remarkItem_name);
					remarkStr.append(remarkItem.getText() + ";");
				}
			}
		}
		String result = remarkStr.toString();
		// Removes the separator that follows the last chosen item; when nothing is chosen the
		// string is empty and stays so.
		if (result.endsWith(";")) {
			result = result.substring(0, result.lastIndexOf(";"));
		}
		cart.comments = result;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The cart is fetched again on every resume, so changes made on other screens show up
		// here; deliverMethod is derived as 0 when bySelf is true and 1 otherwise.
		cart = CartKeeper.getCart();
		cart.deliverMethod = cart.bySelf ? 0 : 1;

		result = (CheckOrderResult) getIntent().getSerializableExtra("checkOrderResult");

		printCartInfo(cart);
		printCheckedResult(result);
		// Both lookups are repeated on each resume; their callbacks only update fields and view
		// visibility.
		queryInvoiceTitles();
		querryPayType(2);
	}

	private void queryInvoiceTitles() {
		InvoiceTitlesInvokeItem item = new InvoiceTitlesInvokeItem(AppConfig.getUserId(this));
		// In cache-then-network mode each success overwrites invoiceTitles, so the latest answer
		// wins; a failure keeps whatever was stored before.
		DominosApp.getDominosEngine().invokeAsync(item, HttpInvokeEngine.MODE_CACHE_THEN_NETWORK, true,
				new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem item, boolean isCache) {
						invoiceTitles = ((InvoiceTitlesInvokeItem) item).getOutPut();
					}

					@Override
					public void handleFailure(HttpInvokeItem item, boolean isCache) {
					}
				});
	}

	@Override
	public void initNavigationBar() {
		((TextView) findViewById(R.id.activity_title)).setText(R.string.cart_check);

		final ImageView imageLeftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		imageLeftBtn.setImageResource(R.drawable.action_back);
		imageLeftBtn.setOnClickListener(this);

		ImageView imageRightBtn = (ImageView) findViewById(R.id.imageRightBtn);
		imageRightBtn.setImageResource(R.drawable.action_edit);
		imageRightBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// One handler for every clickable view registered in setListener and initNavigationBar,
		// dispatched by view id.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 获取输入法句柄
		switch (v.getId()) {
		case R.id.nameEditLayout:
			nameEdit.requestFocus();
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); // 显示和隐藏
			break;
		case R.id.phoneEditLayout:
			phoneEdit.requestFocus();
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); // 显示和隐藏
			break;
		case R.id.invoiceText:
			Intent intentI = new Intent(this, InvoiceActivity.class);
			// Request code 1010 is matched in onActivityResult, where the returned invoice
			// replaces cart.invoice.
			intentI.putExtra("invoice", cart.invoice);
			if (invoiceTitles != null && invoiceTitles.size() > 0) {
				intentI.putExtra("lastTitle", invoiceTitles.get(0));
			}
			startActivityForResult(intentI, 1010);
			break;
		case R.id.showListBtn:
			Intent intentL = new Intent(this, CartDetailActivity.class);
			intentL.putExtra("checkOrderResult", result);
			startActivity(intentL);
			break;
		// The three pay buttons are kept mutually exclusive by hand here, and the submit label
		// changes with the choice.
		case R.id.cash_on_delivery:
			cashOndelivery.setChecked(true);
			ePayment.setChecked(false);
			ePaymentTitle.setChecked(false);
			submitBtn.setText(getResources().getString(R.string.cart_submit));
			break;
		case R.id.e_payment_title:
			cashOndelivery.setChecked(false);
			ePayment.setChecked(true);
			ePaymentTitle.setChecked(true);
			submitBtn.setText(getResources().getString(R.string.go_pay_str));
			break;
		case R.id.e_payment:
			cashOndelivery.setChecked(false);
			ePaymentTitle.setChecked(true);
			ePayment.setChecked(true);
			submitBtn.setText(getResources().getString(R.string.go_pay_str));
			break;
		case R.id.submitBtn:
			// The button only starts validation; the order is sent after the confirmation dialog
			// in checkOrderTime.
			contentIsEmpty();
			break;
		case R.id.imageLeftBtn:
			onBackPressed();
			break;
		case R.id.imageRightBtn:
			Intent intentR = new Intent(this, FastOrderActivity.class);
			intentR.putExtra("hasAddress", false);
			intentR.putExtra("needJumpToMenu", false);
			// Request code 1009 is matched in onActivityResult, where a RESULT_OK makes this
			// screen finish too.
			startActivityForResult(intentR, 1009);
			break;
		}
	}

	private void printCartInfo(Cart cart) {
		((TextView) findViewById(R.id.whenText)).setText(cart.orderNow ? getString(R.string.now)
				: cart.orderTime);
		// For self-pickup the fields are enabled for typing; for delivery they are prefilled with
		// the recipient already stored in the cart.
		if (cart.bySelf) {
			((TextView) findViewById(R.id.howText)).setText(R.string.by_self);
			nameEdit.setEnabled(true);
			phoneEdit.setEnabled(true);
		} else {
			((TextView) findViewById(R.id.howText)).setText(R.string.by_dominos);
			nameEdit.setText(cart.recipientName);
			phoneEdit.setText(cart.recipientPhone);
		}
		((TextView) findViewById(R.id.addressText)).setText(cart.sku + " " + cart.address);

		refreshInvoiceText();
	}

	/**
	 * Replaces a null invoice with a new Invoice so later code can read its type; types 1 and 2
	 * have their own labels, and any other value shows the generic label.
	 */
	private void refreshInvoiceText() {
		if (cart.invoice == null) {
			cart.invoice = new Invoice();
		}

		switch (cart.invoice.type) {
		case 1:
			((TextView) findViewById(R.id.invoiceText)).setText(R.string.cart_invoice_type1);
			break;
		case 2:
			((TextView) findViewById(R.id.invoiceText)).setText(R.string.cart_invoice_type2);
			break;
		default:
			((TextView) findViewById(R.id.invoiceText)).setText(R.string.cart_invoice);
			break;
		}
	}

	/**
	 * The totals shown are allAmount plus deliveryFee, for example 88 + 9 shows 97; discountAmount
	 * is displayed but not subtracted. cart.salesAmount is set to allAmount alone.
	 */
	private void printCheckedResult(CheckOrderResult result) {
		if (result != null) {
			cart.salesAmount = result.allAmount;
			((TextView) findViewById(R.id.topTotalPriceText)).setText(getString(R.string.rmb)
					+ (result.allAmount + result.deliveryFee));
			((TextView) findViewById(R.id.subtotalPriceText)).setText(getString(R.string.rmb)
					+ result.allAmount);
			((TextView) findViewById(R.id.preferentialPriceText)).setText(getString(R.string.rmb)
					+ result.discountAmount);
			((TextView) findViewById(R.id.transportPriceText)).setText(getString(R.string.rmb)
					+ result.deliveryFee);
			((TextView) findViewById(R.id.totalPriceText)).setText(getString(R.string.rmb)
					+ (result.allAmount + result.deliveryFee));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// On an OK result from request 1010 the intent carries the new invoice; a request 1009 OK
		// passes CartSubmitResultCode up and closes this screen.
		if (resultCode == RESULT_OK && requestCode == 1010) {
			cart.invoice = (Invoice) data.getSerializableExtra("invoice");
			refreshInvoiceText();
		} else if (requestCode == 1009 && resultCode == Activity.RESULT_OK) {
			setResult(CartSubmitResultCode);
			finish();
		}
	}

	/**
	 * Hides the keyboard, reads the trimmed name and phone, and records the remarks. It then
	 * checks, in order, empty name, empty phone, phone format and order time; the first failure
	 * shows a toast and stops. Only when all pass does it go on to the confirmation in
	 * checkOrderTime.
	 */
	private void contentIsEmpty() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		String name = nameEdit.getText().toString().trim();
		String phone = phoneEdit.getText().toString().trim();
		// Remarks are copied into cart.comments before validation, so the cart is updated even
		// when the checks below fail.
		setComments();
		Calendar orderTime = CartKeeper.getOrderTime();
		if (TextUtils.isEmpty(name)) {
			DominosApp.showToast(R.string.register_name_empty);
		} else if (TextUtils.isEmpty(phone)) {
			DominosApp.showToast(R.string.register_phone_empty);
		} else if (!InputChecker.checkPhone(phone)) {
			DominosApp.showToast(R.string.register_phone_illegal);
		} else if (TimeChecker.checkTime(orderTime, cart.bySelf, cart.orderNow)) {
			checkOrderTime(name, phone, true);
		}
	}

	/**
	 * Offers two choices: the positive button only closes the progress dialog and leaves the user
	 * here, and the negative one submits without opening a new progress dialog.
	 */
	private void showConfirmAddDialog(final String name, final String phone,
			CheckAmountInvokeItem.Result result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.txt_mess);
		builder.setMessage(result.message);
		builder.setPositiveButton(R.string.btn_txt_shopping, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialoginterface, int i) {
				dismissProgressDialog();
			}
		});
		builder.setNegativeButton(R.string.btn_txt_order, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialoginterface, int i) {
				submitOrder(name, phone, false);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dismissProgressDialog();
			}
		});
		dialog.show();
	}

	/**
	 * Single-button variant: confirming closes any progress dialog and submits without a new one;
	 * cancelling only closes the progress dialog.
	 */
	private void showConfirmDialog(final String name, final String phone,
			CheckAmountInvokeItem.Result result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.txt_mess);
		builder.setMessage(result.message);
		builder.setPositiveButton(R.string.btn_txt_order, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialoginterface, int i) {
				dismissProgressDialog();
				submitOrder(name, phone, false);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dismissProgressDialog();
			}
		});
		dialog.show();
	}

	/**
	 * Copies the recipient into the cart and disables the submit button; it stays disabled until a
	 * failure path or a non-success pay result turns it back on. paymethod is 0 for cash, 1 for
	 * electronic payment, and -1 if neither button is checked.
	 */
	private void submitOrder(final String name, final String phone, final boolean isShowDialog) {
		cart.recipientName = name;
		cart.recipientPhone = phone;
		submitBtn.setEnabled(false);
		if (isShowDialog) {
			initProgressDialog();
		}
		int paymethod = -1;
		if (cashOndelivery.isChecked()) {
			paymethod = 0;
		} else if (ePayment.isChecked()) {
			paymethod = 1;
		}
		CreateOrderInvokeItem item = new CreateOrderInvokeItem(AppConfig.getUserId(this), result,
				cart, paymethod);
		DominosApp.getDominosEngine().invokeAsync(item, HttpInvokeEngine.MODE_NETWORK, true,
				new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem item, boolean isCache) {
						CreateOrderInvokeItem.Result result = ((CreateOrderInvokeItem) item)
								.getOutput();
						// Code 0 means the order was created. Cash then goes straight to placement
						// with status 0, an empty account and transaction id, and the current
						// time; electronic payment goes to pay.
						if (result.code == 0) {
							if (cashOndelivery.isChecked()) {// 货到付款更新订单状态
								UpdateOrderEntity entity = new UpdateOrderEntity();
								entity.setOnlinePaymentStatus(0);
								entity.setPaymentAccout("");
								entity.setPaymentFinishTime(new Date());
								entity.setPaymenttransactionid("");
								entity.setPayMethod(0);
								entity.setVersion(getVersion());
								updatePaymentAndSubmitOrder(AppConfig.getUserId(CartSubmitActivity.this),
										result.orderId, entity);
							} else if (ePayment.isChecked()) {// 支付宝
								try {
									// The progress dialog is closed before pay starts. Any
									// exception while building or signing the pay string
									// re-enables the button and shows the generic failure message.
									dismissProgressDialog();
									pay(result);
								} catch (Exception e) {
									e.printStackTrace();
									submitBtn.setEnabled(true);
									dismissProgressDialog();
									showSubmitFailedDialog(getString(R.string.cart_submit_failed_tip));
								}
							}
						} else {
							submitBtn.setEnabled(true);
							dismissProgressDialog();
							showSubmitFailedDialog(result.info);
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem item, boolean isCache) {
						submitBtn.setEnabled(true);
						dismissProgressDialog();
						showSubmitFailedDialog(getString(R.string.cart_submit_failed_tip));
					}
				});
	}

	/**
	 * Builds the order string with PayUtils, using the order number in the subject, the store
	 * number and the total allAmount + deliveryFee. It signs the string with the city's key,
	 * URL-encodes the signature, and runs PayTask.pay on a new thread. The raw answer is posted to
	 * mHandler, so the result is handled on the UI thread.
	 */
	private void pay(final CreateOrderInvokeItem.Result res) throws Exception {

		String orderInfo = PayUtils.getOrderInfo(getString(R.string.aplipay_subject, res.orderNo),
				res.storeNo, result.allAmount + result.deliveryFee, res.orderNo);
		String sign = sign(orderInfo);
		sign = URLEncoder.encode(sign, "UTF-8");
		// The final string has the form orderInfo&sign="<encoded signature>"&sign_type="RSA".
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(CartSubmitActivity.this);
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				// A Message carries one obj, so the raw result and the order id travel as a
				// two-element array that handleMessage unpacks by index 0 and 1.
				Object[] objects = new Object[] { result, res.orderId };
				msg.obj = objects;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Built during activity construction, so it is bound to the main looper and handleMessage may
	 * touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				Object[] sObjects = (Object[]) msg.obj;
				PayResult payResult = new PayResult((String) sObjects[0]);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();

				// Only the status string that the comment marks as success leads to placement with
				// payment details; any other status re-enables the button, shows a toast, and
				// sends no update for the created order.
				if (TextUtils.equals(resultStatus, "9000")) {// 支付成功

					DominosApp.showToast("支付成功");
					dismissProgressDialog();
					submitBtn.setEnabled(true);
					setResult(RESULT_OK);// 支付成功之后更新参数
					UpdateOrderEntity entity = new UpdateOrderEntity();
					entity.setOnlinePaymentStatus(1);
					// City ids are compared as strings; any city other than CITY_BJ uses the SH
					// account, mirroring the key choice in sign.
					if(Guids.City.CITY_BJ.toString().equals(AppConfig.getCityId(DominosApp.getInstance()).toString())){
						entity.setPaymentAccout(AlipayConfig.BJ_ACCOUNT);
					}else{
						entity.setPaymentAccout(AlipayConfig.SH_ACCOUNT);
					}
					entity.setPaymentFinishTime(new Date());
					entity.setPaymenttransactionid("");
					entity.setPayMethod(1);
					entity.setVersion(getVersion());
					updatePaymentAndSubmitOrder(AppConfig.getUserId(CartSubmitActivity.this), (String) sObjects[1], entity);

				} else {
					submitBtn.setEnabled(true);
					if (TextUtils.equals(resultStatus, "8000")) {// 支付结果确认中
						Toast.makeText(CartSubmitActivity.this, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();

					} else {// 支付失败
						Toast.makeText(CartSubmitActivity.this, "支付失败", Toast.LENGTH_SHORT)
								.show();

					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/*
	 * 更新订单支付信息并提交订单
	 */
	private void updatePaymentAndSubmitOrder(Guid userId, String orderId,
			UpdateOrderEntity updateOrderEntity) {
		// Sends the payment details and places the order. On code 0 it flags a posted order, opens
		// MyOrderActivity, and finishes with RESULT_OK. On any other code or on a network failure
		// it re-enables submit and shows the server's info or the generic tip.
		PlaceOrderInvokeItem item = new PlaceOrderInvokeItem(userId, orderId,updateOrderEntity);

		DominosApp.getDominosEngine().invokeAsync(item, HttpInvokeEngine.MODE_NETWORK, true,
				new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem item, boolean isCache) {
						PlaceOrderInvokeItem.Result result = ((PlaceOrderInvokeItem) item)
								.getOutput();

						if (result.code == 0) {
							DominosApp.showToast(R.string.cart_submit_success);
							dismissProgressDialog();
							setResult(Activity.RESULT_OK);
							AppConfig.setPostedOrder(CartSubmitActivity.this, true);
							startActivity(new Intent(CartSubmitActivity.this, MyOrderActivity.class));
							finish();

						} else {
							submitBtn.setEnabled(true);
							dismissProgressDialog();
							showSubmitFailedDialog(result.info);
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem item, boolean isCache) {
						submitBtn.setEnabled(true);
						dismissProgressDialog();
						showSubmitFailedDialog(getString(R.string.cart_submit_failed_tip));
					}
				});
	}

	/**
	 * The platform value is passed through unchanged; true shows the electronic-payment buttons
	 * and their divider, while false or a failed request hides all three. Hiding them does not
	 * change which button is checked.
	 */
	private void querryPayType(int plateform) {
		GetEPaymentSettingInvokeItem item = new GetEPaymentSettingInvokeItem(plateform);
		DominosApp.getDominosEngine().invokeAsync(item, HttpInvokeEngine.MODE_NETWORK, true,
				new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem item, boolean isCache) {
						boolean isShowEPay = ((GetEPaymentSettingInvokeItem) item).getOutput();
						if (isShowEPay) {
							ePayment.setVisibility(View.VISIBLE);
							ePaymentTitle.setVisibility(View.VISIBLE);
							spaceLine.setVisibility(View.VISIBLE);
						} else {
							ePayment.setVisibility(View.GONE);
							ePaymentTitle.setVisibility(View.GONE);
							spaceLine.setVisibility(View.GONE);
						}

					}

					@Override
					public void handleFailure(HttpInvokeItem item, boolean isCache) {
						ePayment.setVisibility(View.GONE);
						spaceLine.setVisibility(View.GONE);
						ePaymentTitle.setVisibility(View.GONE);
					}
				});
	}

	private void showSubmitFailedDialog(String info) {
		// Callbacks can arrive after the screen has started finishing, and then no dialog is
		// built.
		if (!isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.txt_mess);
			builder.setMessage(info);
			builder.setPositiveButton(R.string.sure, null);
			builder.create().show();
		}
	}

	/**
     * 获取版本号
     * 
     * @return 当前应用的版本号
     */
    public String getVersion() {
        // Returns the app's versionName, which is sent with every UpdateOrderEntity; a lookup
        // failure yields an empty string instead of an exception.
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    
    /**
     * Chooses the signing key by city: CITY_BJ gets its own key, and every other city uses the SH
     * key.
     */
    private String sign(String content) {
    	if(Guids.City.CITY_BJ.toString().equals(AppConfig.getCityId(DominosApp.getInstance()).toString())){
    		return SignUtils.sign(content, AlipayConfig.bJ_PRIVATE_KEY);
    	}else{
    		return SignUtils.sign(content, AlipayConfig.SH_PRIVATE_KEY);
    	}
	}
    
    /** get the sign type we use. 获取签名方式 **/
    public String getSignType() {
        return "sign_type=\"RSA\"";
    }
    
    /**
     * Re-runs the time check right before asking, since time may have passed since validation.
     * "Yes" submits, showing a progress dialog when flag is true as contentIsEmpty passes; "No"
     * just closes the dialog. If the check fails, nothing is shown here.
     */
    private void checkOrderTime(final String name, final String phone,
			final boolean flag) {
		Calendar orderTime = CartKeeper.getOrderTime();
		if (TimeChecker.checkTime(orderTime, cart.bySelf, cart.orderNow)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(CartSubmitActivity.this);
			builder.setTitle(R.string.txt_mess);
			builder.setMessage(R.string.cart_submit_tip);
			builder.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							submitOrder(name, phone, flag);
						}
					});
			builder.setNeutralButton(R.string.no, null);
			builder.create().show();
		}
	}

}
