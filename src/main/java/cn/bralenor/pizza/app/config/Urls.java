/*
 * Holds two mutable static addresses that DominosApp overwrites at startup when another server was
 * saved.
 */
package cn.bralenor.pizza.app.config;

/**
 * The shop server's root and the Alipay notify URL; the About screen switches them between the online and
 * the test server.
 */
public class Urls {

	public static String BASE_URL = "http://api.shop.example/ShopWS";
	public static String ALIPAY_URL = "http://api.shop.example/ShopWS/payment/alipaynotify";
}
