/*
 * Groups fixed server ids into nested holders, City for cities and Menu for product types; each
 * Guid is parsed once when its holder class loads.
 */
package cn.bralenor.pizza.app.config;

import android.common.Guid;

/**
 * Ids that the shop's server gives its cities and menu product types.
 */
public class Guids {

	public static class City {
		/**
		 * CITY_BJ is the default city returned by AppConfig.getCityId.
		 */
		public static final Guid CITY_BJ = Guid.parse("8f3c2a10-5d1e-4b7a-9c01-000000000001");
		public static final Guid CITY_SH = Guid.parse("8f3c2a10-5d1e-4b7a-9c01-000000000002");
	}

	public static class Menu {
		/**
		 * ComboDetailParser compares item types with PIZZA using equals, so this must match the
		 * server's id exactly.
		 */
		public static final Guid PIZZA = Guid.parse("4e6b1d20-7a3f-4c2e-8b10-000000000001");
		public static final Guid PASTA_RICE = Guid.parse("4e6b1d20-7a3f-4c2e-8b10-000000000002");
		public static final Guid SIDE = Guid.parse("4e6b1d20-7a3f-4c2e-8b10-000000000003");
		public static final Guid DRINKS_DESSERT = Guid.parse("4e6b1d20-7a3f-4c2e-8b10-000000000004");
	}
}
