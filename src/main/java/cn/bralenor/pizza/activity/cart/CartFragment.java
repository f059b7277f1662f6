/*
 * Shows the shopping cart, checks it against the server and drives checkout. On creation it loads
 * the cart from CartKeeper, normalises topping counts and calls checkOrder. checkOrder stores the
 * server's answer in the result field, which fills the list adapter and price labels and feeds the
 * later checkout steps. The pay button runs a chain of asynchronous checks (store status, then
 * promotions, then total amount) that share one progress dialog held in pd, and ends by opening
 * CartSubmitActivity with request code 1011. onActivityResult, and onContentChanged (called from
 * ChangeCountDialog), either run checkOrder again or switch to the empty view.
 */
package cn.bralenor.pizza.activity.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeEngine;
import android.common.http.HttpInvokeItem;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.MainFragmentActivity;
import cn.bralenor.pizza.activity.cart.adapter.CheckResultListAdapter;
import cn.bralenor.pizza.activity.main.FastOrderActivity;
import cn.bralenor.pizza.activity.setting.account.LoginActivity;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.app.config.AppConfig;
import cn.bralenor.pizza.entity.Cart;
import cn.bralenor.pizza.entity.CartItem;
import cn.bralenor.pizza.entity.CheckOrderResult;
import cn.bralenor.pizza.entity.Combo;
import cn.bralenor.pizza.entity.Coupon;
import cn.bralenor.pizza.entity.Food;
import cn.bralenor.pizza.entity.Pizza;
import cn.bralenor.pizza.entity.Topping;
import cn.bralenor.pizza.invokeitems.order.CheckAmountInvokeItem;
import cn.bralenor.pizza.invokeitems.order.CheckBogoInvokeItem;
import cn.bralenor.pizza.invokeitems.order.CheckOrderInvokeItem;
import cn.bralenor.pizza.invokeitems.order.CheckStoreStatusInvokeItem;
import cn.bralenor.pizza.utils.CartKeeper;
import android.common.DeviceUtility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

/**
 * 购物车界面
 */
public class CartFragment extends Fragment implements View.OnClickListener{
	/**
	 * Result code CartSubmitActivity may return under request 1011; onActivityResult then
	 * recomputes the delivery method and rechecks the cart instead of clearing it.
	 */
	private final int CartSubmitResultCode = 110;
	/**
	 * Request code for EcouponActivity; paired with result code 112 it makes onActivityResult
	 * check the cart again.
	 */
	private final int EcouponRequestCode = 111;
	private final int EcouponResultCode = 112;
	/**
	 * Shared count editor: the adapter receives it so list rows can open it, and it calls
	 * onContentChanged after a submit.
	 */
	private ChangeCountDialog dialog;
	
	//footer
	private View footerView;
	private CheckResultListAdapter adapter;
	
	/**
	 * contentFrame and emptyView are swapped by changeFrame so only one is visible at a time;
	 * loading is shown while checkOrder waits for the server.
	 */
	private View contentFrame;
	private View emptyView;
	private View loading;

	/**
	 * Latest server check of the cart, set by checkOrder. The coupon buttons and the final pay
	 * step do nothing while it is null, and checkout passes it to CartSubmitActivity.
	 */
	private CheckOrderResult result;
	/**
	 * Cart loaded in onCreateView; the store, promotion and amount checks send this object.
	 */
	private Cart cart;
	private Activity activity;
	/**
	 * Progress dialog opened by CheckStoreStatus and left up through checkBogo and
	 * checkTotalAmount; dismissProgressDialog closes it and resets the field to null.
	 */
	private ProgressDialog pd;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cart, null);
		activity = getActivity();

		((TextView) view.findViewById(R.id.activity_title)).setText(R.string.main_menu_cart);
		// The title bar's right image button becomes the clear-cart button.
		ImageView clearBtn = (ImageView)view.findViewById(R.id.imageRightBtn);
		clearBtn.setImageResource(R.drawable.btn_delete);
		clearBtn.setOnClickListener(this);
		
		dialog = new ChangeCountDialog(this);
		
		contentFrame = view.findViewById(R.id.contentFrame);
		
		emptyView = view.findViewById(R.id.emptyView);
		emptyView.setOnClickListener(this);
		loading = view.findViewById(R.id.loading);
		
		ListView listView = (ListView) view.findViewById(R.id.listView);
		footerView = inflater.inflate(R.layout.list_footer_cart, null);
		footerView.findViewById(R.id.couponsBtn).setOnClickListener(this);
		footerView.findViewById(R.id.ecouponsBtn).setOnClickListener(this);
		footerView.findViewById(R.id.goPayBtn).setOnClickListener(this);
		
		// The footer with the price summary and the coupon and pay buttons is added before
		// setAdapter, which older ListView versions require for footers.
		listView.addFooterView(footerView);
		adapter = new CheckResultListAdapter(dialog);
		listView.setAdapter(adapter);
		
		//读取购物车
		cart = CartKeeper.getCart();
		//数量大于1的基础配料拆分到附加配料中
		for (Pizza pizza : cart.pizzas) {
			// Moves extra units of each base topping into addToppings. A topping with count 3 is
			// appended twice and its count drops to 1. mcount fixes the loop bound, so
			// decrementing count inside the loop does not cut it short.
			for (Topping topping : pizza.baseToppings) {
				int mcount = topping.count;
				if (topping.count > 1) {
					for (int i=1; i<mcount; i++) {
						pizza.addToppings.add(topping);
						topping.count --;
					}
				}
			}
		}
		
		// bySelf maps to deliverMethod 0, otherwise 1; onActivityResult repeats this mapping when
		// the submit screen returns.
		cart.deliverMethod = cart.bySelf ? 0 : 1;
		
		// For an immediate order, CartKeeper records the current time as the order time.
		if(cart.orderNow){
			Date datetime = new Date();
			DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			TimeZone timezone =TimeZone.getTimeZone("GMT-0");
			formatter.setTimeZone(timezone);
			CartKeeper.setOrderTime(datetime);
		}
		

		// The empty or content frame is chosen from the local cart before the server check
		// answers.
		ArrayList<CartItem> items = cart.getItems();
		changeFrame(items.isEmpty());
		//检验购物车项目
		checkOrder(cart);
		
		return view;
	}

	//============================================Controll button click================================================
	@Override
	public void onClick(View v) {
		Intent intent = null;
		
		switch (v.getId()) {
		// 清空按钮
		case R.id.imageRightBtn: {
			showClearAlertDialog();
			break;
		}
		// 电子优惠券
		case R.id.ecouponsBtn: {
			// Both coupon buttons need a finished check. EcouponActivity is started for a result,
			// so a returned EcouponResultCode triggers a recheck.
			if(result != null){
				intent =new Intent(getActivity(),EcouponActivity.class);
				startActivityForResult(intent, EcouponRequestCode);
			}
		}
			break;
		// 已使用的优惠券
		case R.id.couponsBtn: {
			if(result != null){
				intent = new Intent(getActivity(),UsesedCouponsActivity.class);
				// The used-coupons screen gets the coupon list from the last check, in the
				// reversed order checkOrder leaves it.
				intent.putExtra("coupons", result.coupons);
				startActivity(intent);
			}
		}
			break;
			
		// 去付款
		case R.id.goPayBtn:
			// Checkout gates run in order: network, logged-in user id, chosen store, then a
			// finished cart check. The first gate that fails decides the outcome, and later gates
			// are skipped.
			if (DeviceUtility.isNetWorkAvailable(getActivity()))
			{
				intent = new Intent();
				// 未登陆
				if(Guid.isNullOrEmpty(AppConfig.getUserId(getActivity())))
				{
					intent.setClass(getActivity(), LoginActivity.class);
					startActivity(intent);
					
				}else if(!CartKeeper.hasStoreId())	// 未选择商店
				{
					intent.setClass(getActivity(), FastOrderActivity.class);
					intent.putExtra("hasAddress", false);
					startActivity(intent);
				}
				else if(result != null)
				{
					// Starts the asynchronous checkout chain.
					CheckStoreStatus();
				}
			}
			else
			{
				DominosApp.showToast(R.string.p_check_net);
			}
			break;
			
		case R.id.emptyView:
			// Tapping the empty view forwards a click on the host activity's radio2 view; the cast
			// requires the host to be a MainFragmentActivity.
			MainFragmentActivity activity = (MainFragmentActivity)getActivity();
			activity.onClick(activity.findViewById(R.id.radio2));
			break;
		default:
			break;
		}
	}
	
	//清空按钮弹窗
	private void showClearAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.clear_cart_tip);
		
		builder.setPositiveButton(R.string.sure,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Hides the content before clearing the stored cart, then asks the host to refresh
				// its cart count.
				changeFrame(true);
				CartKeeper.clear();
				((MainFragmentActivity)getActivity()).refreshCartCount();
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		
		builder.create().show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK)
		{
			// RESULT_OK from the submit screen (1011) means the order went through, so the cart is
			// emptied; request 1008 only triggers a recheck.
			if(requestCode == 1011)
			{
				changeFrame(true);
				// 清空购物车
				CartKeeper.clear();
			}else if(requestCode == 1008){
				checkOrder(CartKeeper.getCart());
			}
		}else if(resultCode == CartSubmitResultCode)
		{
			if(requestCode == 1011)
			{
				Cart cart = CartKeeper.getCart();
				
				//处理外送方式变更
				cart.deliverMethod = cart.bySelf ? 0 : 1;
				
				checkOrder(cart);
			}
		}else if(resultCode == EcouponResultCode && requestCode == EcouponRequestCode){
			Cart cart = CartKeeper.getCart();
			checkOrder(cart);
		}
	}
	
	/**
	 * 当购物车数量或项目内容变化是触发
	 */
	public void onContentChanged()
	{
		// Called after a count edit. An empty cart goes straight to the empty view without a
		// server call; otherwise the cart is checked again.
		ArrayList<CartItem> items = CartKeeper.getCart().getItems();
		if(items.isEmpty())
		{
			changeFrame(true);
			((MainFragmentActivity)getActivity()).refreshCartCount();
		}else
		{
			checkOrder(CartKeeper.getCart());
		}
	}

	/**
	 * 检验购物车项目
	 * @param cart
	 */
	private void checkOrder(Cart cart)
	{
		// 购物车检测中
		loading.setVisibility(View.VISIBLE);
		// The check runs asynchronously over the network. The result field is assigned even if the
		// fragment has been detached, but the views are touched only while isAdded() is true.
		CheckOrderInvokeItem item = new CheckOrderInvokeItem(cart);
		DominosApp.getDominosEngine().invokeAsync(item, HttpInvokeEngine.MODE_NETWORK, true,
				new HttpEngineCallback()
				{
					@Override
					public void handleSuccess(HttpInvokeItem item, boolean isCache)
					{
						result = ((CheckOrderInvokeItem) item).getOutPut();
						if(CartFragment.this.isAdded())// 如果还活着
						{
							loading.setVisibility(View.GONE);
							// 更新购物车总金额与详情
							updateCart(result);
							
							// A non-empty notice means the server dropped items. The notice is
							// shown, and those ids are removed from the stored cart before the
							// emptiness test below.
							if (null != result.notice && result.notice.length() > 0) {
								// 有消息时弹窗提示并删除被移除的项目
								new AlertDialog.Builder(activity).setTitle("提示").setMessage(result.notice).setPositiveButton("确认", null).show();
								deleteItems(result.deletedItems);
								((MainFragmentActivity)getActivity()).refreshCartCount();
							}
							
							// isNoItem reads the stored cart after updateCart and deleteItems, so
							// a check that removed everything ends on the empty view.
							if(isNoItem())
							{
								changeFrame(true);
							}else
							{
								// Coupons are reversed in place, so the adapter and every later
								// reader of result see them last-first.
								Collections.reverse(result.coupons);//逆序显示
								printCheckedResult(result);
							}
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem item, boolean isCache)
					{
						if(CartFragment.this.isAdded())// 如果还活着
						{
							loading.setVisibility(View.GONE);
							//检测失败
							DominosApp.showToast(R.string.invoke_failed);
							((MainFragmentActivity)getActivity()).refreshCartCount();
						}
					}
				});
	}
	
	/**
	 * Replaces the stored cart's four lists with the server's lists and saves the cart, so later
	 * reads from CartKeeper see the checked contents; a null result leaves the cart untouched.
	 */
	protected void updateCart(CheckOrderResult checkResult)
	{
		if(checkResult != null)
		{
			Cart cart = CartKeeper.getCart();
			cart.combos.clear();
			cart.pizzas.clear();
			cart.products.clear();
			cart.coupons.clear();
			cart.combos = checkResult.combos;
			cart.pizzas = checkResult.pizzas;
			cart.products = checkResult.products;
			cart.coupons = checkResult.coupons;
			
			CartKeeper.keepCart(cart);
			((MainFragmentActivity)getActivity()).refreshCartCount();
		}
	}
	
	/**
	 * Display result
	 */
	private void printCheckedResult(CheckOrderResult result)
	{
		// Both total labels show allAmount plus deliveryFee; the discount gets its own line and is
		// not subtracted here. For example, allAmount 88 and deliveryFee 10 display 98.
		adapter.setData(result);
		
		((TextView) contentFrame.findViewById(R.id.topTotalPriceText)).
											setText(getString(R.string.rmb) 
													+ (result.allAmount + result.deliveryFee));
		
		//小计金额
		((TextView) footerView.findViewById(R.id.subtotalPriceText)).
										setText(getString(R.string.rmb) + result.allAmount);
		
		//优惠金额
		((TextView) footerView.findViewById(R.id.preferentialPriceText)).
										setText(getString(R.string.rmb) + result.discountAmount);
		
		//配送金额
		((TextView) footerView.findViewById(R.id.transportPriceText)).
										setText(getString(R.string.rmb) + result.deliveryFee);
		
		//金额总计
		((TextView) footerView.findViewById(R.id.totalPriceText)).
		setText(getString(R.string.rmb) + (result.allAmount + result.deliveryFee));
	}
	
	/**
	 * Change frame
	 * @param isEmpty
	 */
	private void changeFrame(boolean isEmpty)
	{
		if(isEmpty)
		{
			emptyView.setVisibility(View.VISIBLE);
			contentFrame.setVisibility(View.GONE);
		}else
		{
			emptyView.setVisibility(View.GONE);
			contentFrame.setVisibility(View.VISIBLE);
		}
	}
	private void deleteItems(ArrayList<Guid> deleteItem) {
		// For each deleted id, each of the four lists is searched, and the first item with that
		// keyId is deleted through CartKeeper. The break leaves that list right after the delete,
		// and ids that match nothing are ignored.
		for (Guid guid : deleteItem) {
			for (Combo item : CartKeeper.getCart().combos) {
				if (item.keyId.equals(guid)) {
					CartKeeper.deleteItem(item.keyId);
					break;
				}
			}
			
			for (Food item : CartKeeper.getCart().products) {
				if (item.keyId.equals(guid)) {
					CartKeeper.deleteItem(item.keyId);
					break;
				}
			}
			
			for (Pizza item : CartKeeper.getCart().pizzas) {
				if (item.keyId.equals(guid)) {
					CartKeeper.deleteItem(item.keyId);
					break;
				}
			}
			
			for (Coupon item : CartKeeper.getCart().coupons) {
				if (item.keyId.equals(guid)) {
					CartKeeper.deleteItem(item.keyId);
					break;
				}
			}		
		}
	}
	/**
	 * 判读购物车中是否有项目
	 * @return
	 */
	private boolean isNoItem()
	{
		// True only when combos, products, pizzas and coupons are all empty, so a cart holding
		// only coupons still counts as non-empty.
		boolean isNoItem = true;
		
		//套餐个数不大于0说明为空
		if(CartKeeper.getCart().combos.size() > 0)
		{
			isNoItem = false;
		}else
			// 商品个数不大于0说明为空
			if(CartKeeper.getCart().products.size() > 0)
			{
				isNoItem = false;
			}else
				// 披萨个数不大于0说明为空
				if(CartKeeper.getCart().pizzas.size() > 0)
				{
					isNoItem = false;
				}else
					if(CartKeeper.getCart().coupons.size() > 0)
					{
						isNoItem = false;
					}
		return isNoItem;
	}
	
	
	/****检查门店是否营业**/
	private void CheckStoreStatus()
	{
		// 后台正在验证商店是否营业中
		initProgressDialog();
		// Sends the store id and order time of the cart loaded in onCreateView.
		CheckStoreStatusInvokeItem item = new CheckStoreStatusInvokeItem(cart.storeId,cart.orderTime);
		DominosApp.getDominosEngine().invokeAsync(item, HttpInvokeEngine.MODE_NETWORK, true,
				new HttpEngineCallback()
				{
					@Override
					public void handleSuccess(HttpInvokeItem item, boolean isCache)
					{
						if(!CartFragment.this.isAdded())// 已离开购物车
							return;
					
						CheckStoreStatusInvokeItem.Result result = ((CheckStoreStatusInvokeItem) item).getOutPut();
						
						//成功
						if(result.succeed)
						{
							// On success the progress dialog stays up, and checkBogo(false)
							// continues without opening another one.
							checkBogo(false);
							return;
						}
						
						// A closed store ends checkout with the server message. Any other failure
						// asks the user: confirming continues to checkBogo, while cancelling only
						// closes the progress dialog.
						if(result.isClosed)
						{
							dismissProgressDialog();
							showSubmitFailedDialog(result.message);
							return;
						}
						
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(R.string.txt_mess);
						builder.setMessage(result.message);
						builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener()
						{
							
							@Override
							public void onClick(DialogInterface arg0, int arg1)
							{
								checkBogo(false);
							}
						});
						
						builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
						{
							
							@Override
							public void onClick(DialogInterface arg0, int arg1)
							{
								dismissProgressDialog();
							}
						});
						builder.create().show();
					}

					@Override
					public void handleFailure(HttpInvokeItem item, boolean isCache)
					{
						if(!CartFragment.this.isAdded())// 已离开购物车
							return;
						// 关闭进度窗
						dismissProgressDialog();
						showSubmitFailedDialog(getString(R.string.cart_submit_failed_tip));
					}
				});
	}
	
	/******************初始化进度窗口**********/
	private void initProgressDialog()
	{
		// Each call creates a new dialog and overwrites pd, so a checkout chain opens it once;
		// touching outside does not close it.
		pd = new ProgressDialog(getActivity());
		pd.setMessage(getString(R.string.please_wait));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
	}
	/**
	 * 关闭进度窗口
	 */
	private void dismissProgressDialog()
	{
		// Does nothing when no dialog is showing, so any branch of the chain can call it.
		if(pd != null && pd.isShowing())
		{
			pd.dismiss();
			pd = null;
		}
	}
	/**
	 * 提交订单失败提示框
	 * @param info 失败信息
	 */
	private void showSubmitFailedDialog(String info)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.txt_mess);
		builder.setMessage(info);
		builder.setPositiveButton(R.string.sure, null);
		builder.create().show();
	}
	
	/**
	 * 购物车内容检查促销
	 * @param isShowDialog 是否显示进度窗
	 */
	private void checkBogo(boolean isShowDialog)
	{
		if(isShowDialog)
		{
			initProgressDialog();
		}
		
		// The promotion check sends the whole cart; a passing result goes straight to the amount
		// check.
		CheckBogoInvokeItem item = new CheckBogoInvokeItem(cart);
		DominosApp.getDominosEngine().invokeAsync(item, HttpInvokeEngine.MODE_NETWORK, true,
				new HttpEngineCallback()
				{
					@Override
					public void handleSuccess(HttpInvokeItem item, boolean isCache)
					{
						if(!CartFragment.this.isAdded())// 已离开购物车
							return;
						
						CheckBogoInvokeItem.Result result = ((CheckBogoInvokeItem) item).getOutPut();
						
						//成功
						if(result.succeed)
						{
							//验证订单总额
							checkTotalAmount(false);
							return;
						}
						
						if(result.isClosed)
						{
							dismissProgressDialog();
							showSubmitFailedDialog(result.message);
							return;
						}
						
						// Otherwise the user chooses: the shopping button stops checkout and
						// closes the progress dialog, and the order button proceeds to
						// checkTotalAmount. Outside touches are disabled, and a back-cancel also
						// closes the progress dialog.
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(R.string.txt_mess);
						builder.setMessage(result.message);
						builder.setPositiveButton(R.string.btn_txt_shopping, new DialogInterface.OnClickListener()
						{
							
							@Override
							public void onClick(DialogInterface arg0, int arg1)
							{
								dismissProgressDialog();
							}
						});
						
						builder.setNegativeButton(R.string.btn_txt_order, new DialogInterface.OnClickListener()
						{
							
							@Override
							public void onClick(DialogInterface arg0, int arg1)
							{
								checkTotalAmount(false);
							}
						});
						AlertDialog dialog = builder.create();
						dialog.setCanceledOnTouchOutside(false);
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
						{
							
							@Override
							public void onCancel(DialogInterface arg0)
							{
								dismissProgressDialog();
							}
						});
						dialog.show();
					}

					@Override
					public void handleFailure(HttpInvokeItem item, boolean isCache)
					{
						if(!CartFragment.this.isAdded())// 已离开购物车
							return;
						// 关闭进度窗
						dismissProgressDialog();
						showSubmitFailedDialog(getString(R.string.cart_submit_failed_tip));
					}
				});
	}
	/**
	 * 检查订单总额
	 */
	private void checkTotalAmount(boolean isShowDialog)
	{
		//设置购物车总额
		if(result != null)
		{
			// The subtotal from the last check is written into the cart before the amount request,
			// so the request carries that figure.
			cart.totalcount = result.allAmount;
		}
		
		if(isShowDialog)
		{
			initProgressDialog();
		}
		DominosApp.getDominosEngine().invokeAsync(new CheckAmountInvokeItem(cart), HttpInvokeEngine.MODE_NETWORK, true,
				new HttpEngineCallback()
				{
					@Override
					public void handleSuccess(HttpInvokeItem item, boolean isCache)
					{
						if(!CartFragment.this.isAdded())// 已离开购物车
							return;
						
						CheckAmountInvokeItem.Result res = ((CheckAmountInvokeItem) item).getOutPut();
						
						// A passing result opens the submit screen with the check result under
						// request 1011. Otherwise needConfirm picks a one-button confirm dialog or
						// a two-button dialog that also offers to keep shopping.
						if(res.succeed)// 验证通过
						{
							// 进入结算界面
							dismissProgressDialog();
							Intent intent = new Intent();
							intent.setClass(getActivity(), CartSubmitActivity.class);
							intent.putExtra("checkOrderResult", result);
    						startActivityForResult(intent,1011);
						}else
						{
							// 需要用户确认
							if(res.needConfirm)
							{
								showConfirmDialog(res);
							}else
							{
								showConfirmAddDialog(res);
							}
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem item, boolean isCache)
					{
						if(!CartFragment.this.isAdded())// 已离开购物车
							return;
						// 关闭进度窗
						dismissProgressDialog();
						showSubmitFailedDialog(getString(R.string.cart_submit_failed_tip));
					}
				});
	}
	
	/**
	 * 需要验证时弹出验证框
	 * @param res
	 */
	private void showConfirmDialog(CheckAmountInvokeItem.Result res)
	{
		// The only button proceeds to checkout; backing out closes the progress dialog and ends
		// the chain.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.txt_mess);
		builder.setMessage(res.message);
		builder.setPositiveButton(R.string.btn_txt_order, new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				// 关闭进度窗
				dismissProgressDialog();
				// 进入结算界面
				Intent intent = new Intent();
				intent.setClass(getActivity(), CartSubmitActivity.class);
				intent.putExtra("checkOrderResult", result);
				startActivityForResult(intent,1011);
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			
			@Override
			public void onCancel(DialogInterface arg0)
			{
				// 关闭进度窗
				dismissProgressDialog();
			}
		});
		dialog.show();
	}
	
	private void showConfirmAddDialog(CheckAmountInvokeItem.Result res)
	{
		// Here the positive button returns to shopping and the negative button proceeds to
		// checkout.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.txt_mess);
		builder.setMessage(res.message);
		builder.setPositiveButton(R.string.btn_txt_shopping, new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				// 关闭进度窗
				dismissProgressDialog();
			}
		});
		
		builder.setNegativeButton(R.string.btn_txt_order, new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				// 关闭进度窗
				dismissProgressDialog();
				// 进入结算界面
				Intent intent = new Intent();
				intent.setClass(getActivity(), CartSubmitActivity.class);
				intent.putExtra("checkOrderResult", result);
				startActivityForResult(intent,1011);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			
			@Override
			public void onCancel(DialogInterface arg0)
			{
				// 关闭进度窗
				dismissProgressDialog();
			}
		});
		dialog.show();
	}
}
