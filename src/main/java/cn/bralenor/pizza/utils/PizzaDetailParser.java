/*
 * Builds Pizza detail objects from a JSON response: optPizzaDetail reads the top-level fields and
 * passes the Sizes, Toppings and Sauces arrays to list helpers. Each list helper calls a
 * per-element parser, and size parsing in turn reads its own Crusts array. String fields go
 * through StringParser.optString, so missing or JSON-null values become empty strings, and numbers
 * fall back to org.json defaults. A sub-list is assigned only when its key is present, so an
 * absent key leaves that Pizza field as the constructor set it.
 */
package cn.bralenor.pizza.utils;

import android.common.json.JsonUtility;

import cn.bralenor.pizza.entity.Pizza;
import cn.bralenor.pizza.entity.PizzaItemCrust;
import cn.bralenor.pizza.entity.PizzaSize;
import cn.bralenor.pizza.entity.Sauce;
import cn.bralenor.pizza.entity.Topping;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PizzaDetailParser {

	public static Pizza optPizzaDetail(JSONObject obj) {
		Pizza pizza = new Pizza();
		pizza.id = JsonUtility.optGuid(obj, "PizzaId");
		pizza.imageUrl = StringParser.optString(obj, "PizzaDetailImageUrl");
		if (obj.has("Sizes")) {
			pizza.sizes = optPizzaDetailSizes(obj.optJSONArray("Sizes"));
		}
		if (obj.has("Toppings")) {
			pizza.baseToppings = optPizzaDetailToppings(obj.optJSONArray("Toppings"));
		}
		if (obj.has("Sauces")) {
			pizza.sauces = optPizzaDetailSauces(obj.optJSONArray("Sauces"));
			// Sauces flagged as selected are moved to index 0. The moved item came from index i,
			// so the items after it keep their positions and the loop moves each later selected
			// sauce as well. For [A, B*, C, D*], B goes first and then D, giving [D, B, A, C] with
			// D's id as sauceId.
			if (!pizza.sauces.isEmpty()) {
				// move the selected sauce to the front and remember it
				for (int i = 0; i < pizza.sauces.size(); i++) {
					Sauce sauce = pizza.sauces.get(i);
					if (sauce.isSelected()) {
						pizza.sauces.remove(i);
						pizza.sauces.add(0, sauce);
						pizza.sauceId = sauce.getId();
						pizza.choosedSaucePositon = 0;
					}
				}
			}
		}
		return pizza;
	}

	public static Sauce optPizzaDetailSauce(JSONObject obj) {
		Sauce sauce = new Sauce();
		sauce.setId(JsonUtility.optGuid(obj, "Id"));
		// When absent, Addible defaults to true and AddPrice defaults to 0.
		sauce.setAddible(obj.optBoolean("Addible", true));
		sauce.setAddPrice(obj.optDouble("AddPrice", 0));
		sauce.setImageUrl(StringParser.optString(obj, "ImageURL"));
		sauce.setName(StringParser.optString(obj, "Name"));
		// optInt gives 0 when Ranking is missing or not numeric.
		sauce.setRanking(obj.optInt("Ranking"));
		// A missing IsSelected flag counts as selected, so without that key every sauce is moved
		// by the loop in optPizzaDetail.
		sauce.setSelected(obj.optBoolean("IsSelected", true));
		return sauce;
	}

	public static ArrayList<Sauce> optPizzaDetailSauces(JSONArray array) {
		ArrayList<Sauce> sauces = new ArrayList<Sauce>();
		// When the key exists but is not an array, optJSONArray gives null and this method returns
		// an empty list rather than null.
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				sauces.add(optPizzaDetailSauce(obj));
			}
		}
		return sauces;
	}

	public static ArrayList<PizzaSize> optPizzaDetailSizes(JSONArray array) {
		ArrayList<PizzaSize> sizes = new ArrayList<PizzaSize>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				sizes.add(optPizzaDetailSize(obj));
			}
		}
		return sizes;
	}

	public static PizzaSize optPizzaDetailSize(JSONObject obj) {
		PizzaSize pizzaSize = new PizzaSize();
		pizzaSize.id = JsonUtility.optGuid(obj, "Id");
		pizzaSize.name = StringParser.optString(obj, "Name");
		pizzaSize.imageUrl = StringParser.optString(obj, "ImageURL");
		pizzaSize.addPrice = obj.optDouble("AddPrice", 0);
		pizzaSize.ranking = obj.optInt("Ranking");
		// Crusts stays unset unless the size object carries that key.
		if (obj.has("Crusts")) {
			pizzaSize.crusts = optPizzaItemCrusts(obj.optJSONArray("Crusts"));
		}
		return pizzaSize;
	}

	public static ArrayList<Topping> optPizzaDetailToppings(JSONArray array) {
		ArrayList<Topping> toppings = new ArrayList<Topping>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				toppings.add(optPizzaDetailTopping(obj));
			}
		}
		return toppings;
	}

	public static Topping optPizzaDetailTopping(JSONObject obj) {
		Topping topping = new Topping();
		topping.id = JsonUtility.optGuid(obj, "Id");
		topping.name = StringParser.optString(obj, "Name");
		topping.imageUrl = StringParser.optString(obj, "ImageURL");
		topping.ranking = obj.optInt("Ranking");
		topping.addible = obj.optBoolean("Addible", true);
		// The JSON carries no count, so every parsed topping starts at 1.
		topping.count = 1;
		return topping;
	}

	public static ArrayList<PizzaItemCrust> optPizzaItemCrusts(JSONArray array) {
		ArrayList<PizzaItemCrust> pizzaItemCrusts = new ArrayList<PizzaItemCrust>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				pizzaItemCrusts.add(optPizzaDetailCrust(obj));
			}
		}
		return pizzaItemCrusts;
	}

	public static PizzaItemCrust optPizzaDetailCrust(JSONObject obj) {
		PizzaItemCrust pizzaItemCrust = new PizzaItemCrust();
		pizzaItemCrust.id = JsonUtility.optGuid(obj, "Id");
		pizzaItemCrust.crustName = StringParser.optString(obj, "Name");
		pizzaItemCrust.imageUrl = StringParser.optString(obj, "ImageURL");
		pizzaItemCrust.ranking = obj.optInt("Ranking");
		return pizzaItemCrust;
	}

}
