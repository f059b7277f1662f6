package cn.bralenor.pizza.alipay;

import android.common.Guid;

import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.app.config.AppConfig;
import cn.bralenor.pizza.app.config.Guids;
import cn.bralenor.pizza.app.config.Urls;

import java.util.Locale;

/**
 * Builds the order info that Alipay's mobile.securitypay.pay service takes: key="value" pairs
 * joined by "&", to be signed with SignUtils and sent through PayTask.
 */
public class PayUtils {

	/**
	 * For the city the app is set to.
	 */
	public static String getOrderInfo(String subject, String storeNo, double totalFee,
			String outTradeNo) {
		return getOrderInfo(subject, storeNo, totalFee, outTradeNo,
				AppConfig.getCityId(DominosApp.getInstance()));
	}

	/**
	 * The shop takes payment with its Beijing account in Beijing and with its Shanghai account in
	 * every other city.
	 * 
	 * @param storeNo the store that takes the order, sent as the order's body
	 * @param totalFee in yuan; sent with two decimals
	 * @param outTradeNo the order number
	 */
	public static String getOrderInfo(String subject, String storeNo, double totalFee,
			String outTradeNo, Guid cityId) {
		boolean isBJ = Guids.City.CITY_BJ.toString().equals(cityId.toString());
		StringBuilder orderInfo = new StringBuilder();
		// 合作者身份ID
		append(orderInfo, "partner", isBJ ? AlipayConfig.BJ_PARTNER : AlipayConfig.SH_PARTNER);
		// 卖家支付宝账号
		append(orderInfo, "seller_id", isBJ ? AlipayConfig.BJ_ACCOUNT : AlipayConfig.SH_ACCOUNT);
		// 商户网站唯一订单号
		append(orderInfo, "out_trade_no", outTradeNo);
		// 商品名称
		append(orderInfo, "subject", subject);
		// 商品详情
		append(orderInfo, "body", storeNo);
		// 商品金额
		append(orderInfo, "total_fee", String.format(Locale.US, "%.2f", totalFee));
		// 服务器异步通知页面路径
		append(orderInfo, "notify_url", Urls.ALIPAY_URL);
		append(orderInfo, "service", "mobile.securitypay.pay");
		append(orderInfo, "payment_type", "1");
		append(orderInfo, "_input_charset", "utf-8");
		return orderInfo.toString();
	}

	private static void append(StringBuilder orderInfo, String key, String value) {
		if (orderInfo.length() > 0) {
			orderInfo.append('&');
		}
		orderInfo.append(key).append("=\"").append(value).append('"');
	}
}
