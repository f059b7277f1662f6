/*
 * Builds a Combo and its nested choices from the server's combo JSON, walking it from the top
 * down. optCombo turns each ItemGroup entry into a ComboItem, each ItemSeqs entry into an ItemSeq,
 * and each Items entry into a Pizza or a Food. The product type is decided once per ComboItem by
 * comparing its ItemProductTypeId with Guids.Menu.PIZZA, then passed down to every ItemSeq and
 * item beneath it. Every list parser returns an empty list for a missing array, and numeric fields
 * use org.json's opt methods, which fall back to defaults for absent keys.
 */
package cn.bralenor.pizza.utils;

import android.common.Guid;
import android.common.json.JsonUtility;

import cn.bralenor.pizza.app.config.Guids;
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

/**
 * Holds no state: every method is static and returns a newly built object or list.
 */
public class ComboDetailParser {

	/**
	 * Missing ListAmount leaves price as NaN, because optDouble without a default returns NaN. A
	 * missing ItemGroup array gives an empty comboItems list.
	 */
	public static Combo optCombo(JSONObject json) {
		Combo combo = new Combo();
		combo.id = JsonUtility.optGuid(json, "ComboId");
		combo.name = StringParser.optString(json, "Name");
		combo.price = json.optDouble("ListAmount");
		// Name and ImageUrl go through StringParser, while Intro uses org.json directly, which
		// returns an empty string when the key is absent.
		combo.intro = json.optString("Intro");
		combo.imageUrl = StringParser.optString(json, "ImageUrl");

		JSONArray jsonArray = json.optJSONArray("ItemGroup");
		combo.comboItems = optComboItems(jsonArray);
		
		return combo;
	}

	/**
	 * Never returns null: a null array gives an empty list. Items keep the array order.
	 */
	public static ArrayList<ComboItem> optComboItems(JSONArray jsonArray) {
		ArrayList<ComboItem> itemList = new ArrayList<ComboItem>();
		if (jsonArray != null) {
			for (int i=0; i<jsonArray.length(); i++) {
				JSONObject json = jsonArray.optJSONObject(i);
				ComboItem comboItem = optComboItem(json);
				itemList.add(comboItem);
			}
		}

		return itemList;
	}
	
	/**
	 * Builds one group of the combo: its id, group number and name, its selectable options from
	 * ItemSeqs, and the option selected first.
	 */
	public static ComboItem optComboItem(JSONObject json) {
		ComboItem comboItem = new ComboItem();

		comboItem.id = JsonUtility.optGuid(json, "Id");
		Guid productTypeId = JsonUtility.optGuid(json, "ItemProductTypeId");
		// Pizza maps to 0 and every other or missing type maps to 1. optItems uses this flag to
		// choose between building Pizza and Food entries.
		comboItem.productType = Guids.Menu.PIZZA.equals(productTypeId) ? 0: 1;
		comboItem.productTypeName = StringParser.optString(json, "ItemGroupName");
		comboItem.itemGroup = json.optInt("ItemGroup"); // 组的序号,用来区分组号
		// ItemSeqs is parsed before itemSeq is settled, so that the first option can override the
		// JSON value below.
		comboItem.itemSeqs = optItemSeqs(comboItem.productType, json.optJSONArray("ItemSeqs"));

		// The JSON ItemSeq is only a fallback used when there are no ItemSeqs. Otherwise the first
		// option in the list is the initial selection.
		comboItem.itemSeq = json.optInt("ItemSeq"); // 表示当前选中的品种类
		// For example, a JSON ItemSeq of 2 with ItemSeqs whose first entry has ItemSeq 1 gives
		// itemSeq 1; with no ItemSeqs it stays 2.
		if (comboItem.itemSeqs != null && comboItem.itemSeqs.size() > 0) {
			comboItem.itemSeq = comboItem.itemSeqs.get(0).itemSeq;
		}
		
		return comboItem;
	}

	/**
	 * Builds one group's options in array order; productType is copied onto each option and
	 * decides how its items are parsed.
	 */
	public static ArrayList<ItemSeq> optItemSeqs(int productType, JSONArray jsonArray) {
		ArrayList<ItemSeq> itemSeqList = new ArrayList<ItemSeq>();
		if (jsonArray != null) {
			for (int i=0; i<jsonArray.length(); i++) {
				JSONObject json = jsonArray.optJSONObject(i);
				ItemSeq itemSeq = optItemSeq(productType, json);
				itemSeqList.add(itemSeq);
			}
		}

		return itemSeqList;
	}
	
	public static ItemSeq optItemSeq(int productType, JSONObject json) {
		ItemSeq itemSeq = new ItemSeq();

		// ItemSeq is this option's number, the value that ComboItem.itemSeq takes when the option
		// is the first one.
		itemSeq.categoryName = StringParser.optString(json, "CategoryName");
		itemSeq.itemTypeCategoryId = JsonUtility.optGuid(json, "ItemTypeCategoryId");
		itemSeq.productType = productType;
		itemSeq.itemSeq = json.optInt("ItemSeq");
		// Stays null when the option has no PizzaSize object.
		itemSeq.pizzaSize = optPizzaSize(json.optJSONObject("PizzaSize"));
		// Uses the product type passed in, not anything in this JSON, so every item in a pizza
		// group becomes a Pizza.
		itemSeq.foodList = optItems(itemSeq.productType, json.optJSONArray("Items"));
				
		return itemSeq;
	}
	
	public static ArrayList<Food> optItems(int productType, JSONArray jsonArray) {
		ArrayList<Food> foodList = new ArrayList<Food>();
		if (jsonArray != null) {
			for (int i=0; i<jsonArray.length(); i++) {
				JSONObject json = jsonArray.optJSONObject(i);
				// productType 0 builds Pizza objects and 1 builds plain Food. Both are stored in
				// the same Food list.
				Food food = productType == 0 ? optComboPizza(json): optComboFood(json);
				foodList.add(food);
			}
		}

		return foodList;
	}
	
	/**
	 * Only SizeId, ImageUrl and Crusts are read here; any other size fields keep their defaults.
	 */
	public static PizzaSize optPizzaSize(JSONObject json) {
		PizzaSize pizzaSize = null;
		if (json != null) {
			pizzaSize = new PizzaSize();
			pizzaSize.id = JsonUtility.optGuid(json, "SizeId");
			pizzaSize.imageUrl = StringParser.optString(json, "ImageUrl");
			// Never null: an absent Crusts array gives an empty list.
			pizzaSize.crusts = optPizzaItemCrusts(json.optJSONArray("Crusts"));
		}
		
		return pizzaSize;
	}

	public static ArrayList<PizzaItemCrust> optPizzaItemCrusts(JSONArray jsonArray) {
		ArrayList<PizzaItemCrust> crustList = new ArrayList<PizzaItemCrust>();
		if (jsonArray != null) {
			for (int i=0; i<jsonArray.length(); i++) {
				JSONObject json = jsonArray.optJSONObject(i);
				crustList.add(optPizzaItemCrust(json));
			}
		}
		return crustList;
	}
	
	public static PizzaItemCrust optPizzaItemCrust(JSONObject json) {
		PizzaItemCrust pizzaItemCrust = new PizzaItemCrust();

		pizzaItemCrust.id = JsonUtility.optGuid(json, "CrustId");
		pizzaItemCrust.crustName = StringParser.optString(json, "Name");
		pizzaItemCrust.imageUrl = StringParser.optString(json, "ImageUrl");
		// Crusts with no add-on price default to 0 rather than NaN.
		pizzaItemCrust.addPrice = json.optDouble("PizzaCrustAddPrice", 0D);

		return pizzaItemCrust;
	}
	
	/**
	 * Builds a non-pizza item. TargetId, not Id, is the product id, and both add prices default to
	 * 0, so a missing price adds nothing instead of NaN.
	 */
	public static Food optComboFood(JSONObject json) {
		Food food = new Food();
		food.id = JsonUtility.optGuid(json, "TargetId");
		food.name = StringParser.optString(json, "ItemName");
		food.imageUrl = StringParser.optString(json, "ImageUrl");
		food.itemGroup = json.optInt("ItemGroup");
		food.itemSeq = json.optInt("ItemSeq");
		food.productAddPrice = json.optDouble("ProductAddPrice", 0D);
		food.categoryAddPrice = json.optDouble("ProductCategoryAddPrice", 0D);
		return food;
	}
	
	/**
	 * Reads the same fields as optComboFood plus PizzaSizeAddPrice; it returns a Pizza, which
	 * optItems stores in its Food list.
	 */
	public static Pizza optComboPizza(JSONObject json) {
		Pizza food = new Pizza();
		food.id = JsonUtility.optGuid(json, "TargetId");
		food.name = StringParser.optString(json, "ItemName");
		food.imageUrl = StringParser.optString(json, "ImageUrl");
		food.itemGroup = json.optInt("ItemGroup");
		food.itemSeq = json.optInt("ItemSeq");
		// Sizes start empty because this JSON has none. The size for a combo pizza is held on the
		// enclosing ItemSeq's pizzaSize.
		food.sizes = new ArrayList<PizzaSize>();
		food.productAddPrice = json.optDouble("ProductAddPrice", 0D);
		food.categoryAddPrice = json.optDouble("ProductCategoryAddPrice", 0D);
		// For example, an entry with only ProductAddPrice 5 gives product 5, category 0 and size
		// 0.
		food.pizzaSizeAddPrice = json.optDouble("PizzaSizeAddPrice", 0D);
		return food;
	}
	
}
