/*
 * Reads combo menu data: optCombos and optCombo give a combo's header fields, while optComboItems
 * and optComboItem turn each slot's Products array into ItemSeq entries holding a Pizza or a Food.
 * A pizza gets one size whose crust options come from optPizzaItemCrusts. The keys here (Id,
 * ImageURL, Ranking) belong to the menu payload, not to the KeyId and ComboId keys CartParser
 * reads for carts. Every method is static and keeps no state.
 */
package cn.bralenor.pizza.utils;

import android.common.json.JsonUtility;

import cn.bralenor.pizza.entity.Combo;
import cn.bralenor.pizza.entity.ComboItem;
import cn.bralenor.pizza.entity.Food;
import cn.bralenor.pizza.entity.ItemSeq;
import cn.bralenor.pizza.entity.Pizza;
import cn.bralenor.pizza.entity.PizzaItemCrust;
import cn.bralenor.pizza.entity.PizzaSize;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComboParser {

	public static ArrayList<Combo> optCombos(JSONArray jCombos) {
		ArrayList<Combo> combos = new ArrayList<Combo>();
		if (jCombos != null) {
			for (int i = 0; i < jCombos.length(); i++) {
				JSONObject jCombo = jCombos.optJSONObject(i);
				combos.add(optCombo(jCombo));
			}
			return combos;
		} else {
			return combos;
		}
	}

	/**
	 * Only header fields are read here; comboItems is not set, and slot arrays go through
	 * optComboItems separately.
	 */
	public static Combo optCombo(JSONObject jCombo) {
		Combo combo = new Combo();
		combo.id = JsonUtility.optGuid(jCombo, "Id");
		combo.name = StringParser.optString(jCombo, "Name");
		// Price has no explicit fallback, so a missing key gives NaN under org.json.
		combo.price = jCombo.optDouble("Price");
		combo.imageUrl = StringParser.optString(jCombo, "ImageURL");
		combo.intro = StringParser.optString(jCombo, "Description");
		return combo;
	}

	public static ArrayList<ComboItem> optComboItems(JSONArray jItems) {
		ArrayList<ComboItem> items = new ArrayList<ComboItem>();
		if (jItems != null) {
			for (int i = 0; i < jItems.length(); i++) {
				JSONObject jItem = jItems.optJSONObject(i);
				items.add(optComboItem(jItem));
			}
			return items;
		} else {
			return items;
		}
	}

	/**
	 * When the Products key is absent, the item is returned without itemSeqs being set here.
	 */
	public static ComboItem optComboItem(JSONObject jItem) {
		ComboItem item = new ComboItem();
		item.id = JsonUtility.optGuid(jItem, "Id");
		item.ranking = jItem.optInt("Ranking");
		item.productTypeName = StringParser.optString(jItem, "ProductTypeName");
		item.productType = jItem.optInt("ProductType");
		if (jItem.has("Products")) {
			JSONArray jProducts = jItem.optJSONArray("Products");
			item.itemSeqs = new ArrayList<ItemSeq>();
			// Each product becomes its own ItemSeq holding one entry, so a slot with three
			// products yields three ItemSeqs; productType 0 sends every product in the slot to
			// optComboPizza, any other value to optComboFood.
			for (int j = 0; j < jProducts.length(); j++) {
				JSONObject jProduct = jProducts.optJSONObject(j);
				ItemSeq itemSeq = new ItemSeq();
				itemSeq.foodList.add(item.productType == 0 ? optComboPizza(jProduct) : optComboFood(jProduct));
				item.itemSeqs.add(itemSeq);
			}
			return item;
		} else {
			return item;
		}
	}

	public static Food optComboFood(JSONObject jfood) {
		Food otherFood = new Food();
		otherFood.id = JsonUtility.optGuid(jfood, "Id");
		otherFood.name = StringParser.optString(jfood, "Name");
		otherFood.imageUrl = StringParser.optString(jfood, "ImageURL");
		otherFood.ranking = jfood.optInt("Ranking");
		otherFood.productType = jfood.optInt("ProductType");
		// Both add prices lack a fallback, so absent keys give NaN; the category key here is
		// CategoryAddPrice, not CartParser's ProductCategoryAddPrice.
		otherFood.productAddPrice = jfood.optDouble("ProductAddPrice");
		otherFood.categoryAddPrice = jfood.optDouble("CategoryAddPrice");
		otherFood.itemGroup = jfood.optInt("ItemGroup");
		otherFood.itemSeq = jfood.optInt("ItemSeq");
		return otherFood;
	}

	public static Pizza optComboPizza(JSONObject jcomboPizza) {
		Pizza comboPizza = new Pizza();
		comboPizza.id = JsonUtility.optGuid(jcomboPizza, "Id");
		comboPizza.name = StringParser.optString(jcomboPizza, "Name");
		// The menu price comes from UnitPrice, with 0 when absent.
		comboPizza.price = jcomboPizza.optDouble("UnitPrice", 0);
		comboPizza.imageUrl = StringParser.optString(jcomboPizza, "ImageURL");
		comboPizza.ranking = jcomboPizza.optInt("Ranking");
		comboPizza.productType = jcomboPizza.optInt("ProductType");
		comboPizza.productAddPrice = jcomboPizza.optDouble("ProductAddPrice");
		comboPizza.categoryAddPrice = jcomboPizza.optDouble("CategoryAddPrice");
		comboPizza.itemGroup = jcomboPizza.optInt("ItemGroup");
		// The menu pizza carries one size from PizzaSizeId plus all of its crust options; e.g. two
		// crust objects give sizes = [size{crusts=[c1, c2]}].
		comboPizza.sizes = new ArrayList<PizzaSize>();
		PizzaSize pizzaSize = new PizzaSize();
		pizzaSize.id = JsonUtility.optGuid(jcomboPizza, "PizzaSizeId");
		pizzaSize.imageUrl = StringParser.optString(jcomboPizza,
				"SizeImageURL");
		pizzaSize.addPrice = jcomboPizza.optDouble("PizzaSizeAddPrice", 0);
		pizzaSize.crusts = optPizzaItemCrusts(jcomboPizza
				.optJSONArray("PizzaItemCrusts"));

		comboPizza.sizes.add(pizzaSize);
		return comboPizza;
	}

	/**
	 * A null array gives an empty crust list, so the size's crusts is never null after
	 * optComboPizza.
	 */
	public static ArrayList<PizzaItemCrust> optPizzaItemCrusts(
			JSONArray pizzaItemCrusts) {
		ArrayList<PizzaItemCrust> crusts = new ArrayList<PizzaItemCrust>();
		if (pizzaItemCrusts != null) {
			for (int i = 0; i < pizzaItemCrusts.length(); i++) {
				JSONObject jpizzaItemCrust = pizzaItemCrusts.optJSONObject(i);
				crusts.add(optPizzaItemCrust(jpizzaItemCrust));
			}
			return crusts;
		} else {
			return crusts;
		}
	}

	public static PizzaItemCrust optPizzaItemCrust(JSONObject jpizzaItemCrust) {
		PizzaItemCrust pizzaItemCrust = new PizzaItemCrust();
		pizzaItemCrust.id = JsonUtility.optGuid(jpizzaItemCrust, "CrustId");
		pizzaItemCrust.crustName = StringParser.optString(jpizzaItemCrust,
				"CrustName");
		// The crust add price uses the PizzaCrustAddPrice key, the same key
		// CartParser.optComboItem reads, with 0 when absent.
		pizzaItemCrust.addPrice = jpizzaItemCrust.optDouble("PizzaCrustAddPrice", 0);
		pizzaItemCrust.imageUrl = StringParser.optString(jpizzaItemCrust,
				"ImageUrl");
		return pizzaItemCrust;
	}

}
