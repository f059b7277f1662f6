/*
 * Builds menu entities from server JSON: optFoodCategories maps each array element through
 * optFoodCategory, which fills a FoodCategory and appends either products parsed by optFood or
 * pizzas parsed by optPizza. optFood also collects the food's sauces through optSauce and moves
 * the selected ones to the front of its sauce list. Missing scalar keys fall back to the defaults
 * of the opt getters instead of throwing.
 */
package cn.bralenor.pizza.utils;

import android.common.json.JsonUtility;

import cn.bralenor.pizza.entity.Food;
import cn.bralenor.pizza.entity.FoodCategory;
import cn.bralenor.pizza.entity.Pizza;
import cn.bralenor.pizza.entity.Sauce;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FoodParser {
	
	public static ArrayList<FoodCategory> optFoodCategories(final JSONArray jsonArray) {
		final ArrayList<FoodCategory> foodCategories = new ArrayList<FoodCategory>();
		// A null array gives an empty list rather than null.
		if (jsonArray != null) {
			for (int i=0; i<jsonArray.length(); i++) {
				final JSONObject json = jsonArray.optJSONObject(i);
				foodCategories.add(optFoodCategory(json));
			}
		}
		
		return foodCategories;
	}
	
	public static FoodCategory optFoodCategory(final JSONObject json) {
		final FoodCategory foodCategory = new FoodCategory();
		
		foodCategory.id = JsonUtility.optGuid(json, "Id");
		foodCategory.ranking = json.optInt("Ranking");
		if (json.has("ProductTypeId")) {
			foodCategory.productTypeId = JsonUtility.optGuid(json, "ProductTypeId");
		}
		
		// ProductCategoryName wins when both name keys exist; with neither, foodCategoryName keeps
		// its initial value.
		if (json.has("ProductCategoryName")) {
			foodCategory.foodCategoryName = StringParser.optString(json, "ProductCategoryName");
        } else if (json.has("PizzaCategoryName")) {
			foodCategory.foodCategoryName = StringParser.optString(json, "PizzaCategoryName");
        }
		
		// Products takes precedence, so a category with both keys gets only its products; pizza
		// entries go through optPizza, which reads UnitPrice instead of Price.
		if (json.has("Products")) {
			final JSONArray array = json.optJSONArray("Products");
			for (int i=0; i<array.length(); i++) {
				foodCategory.foods.add(optFood(array.optJSONObject(i)));
			}
		} else if (json.has("Pizzas")) {
			final JSONArray array = json.optJSONArray("Pizzas");
			for (int i=0; i<array.length(); i++) {
				foodCategory.foods.add(optPizza(array.optJSONObject(i)));
			}
		}
		
		return foodCategory;
	}

	public static Food optFood(final JSONObject json) {
		final Food food = new Food();
		food.id = JsonUtility.optGuid(json, "Id");
		food.name = StringParser.optString(json, "Name");
		// optDouble without a default yields NaN when Price is missing.
		food.price = json.optDouble("Price");
		food.imageUrl = StringParser.optString(json, "ImageURL");
		food.ranking = json.optInt("Ranking");
		food.productType = json.optInt("ProductType");
		food.intro = StringParser.optString(json, "Intro");
		food.hasSauce = json.optBoolean("HasSauce", false);
		food.largeImageUrl = StringParser.optString(json, "LargeImageUrl");
		
		// A SauceId set here is overwritten below by any sauce marked selected.
		if(json.has("SauceId")){
			food.foodSauceId = JsonUtility.optGuid(json, "SauceId");
		}
		if(json.has("Sauces")){
			final JSONArray array = json.optJSONArray("Sauces");
			for (int i=0; i<array.length(); i++) {
				final Sauce sauce= optSauce(array.optJSONObject(i));
				// Each selected sauce is inserted at index 0, so with several the last one wins: A
				// (selected), B, C (selected) gives the order C, A, B and foodSauceId set to C's
				// id.
				if(sauce.isSelected()){
					food.foodSauces.add(0, sauce);
					food.chooseFoodSaucePosition = 0;
					food.foodSauceId = sauce.getId();
				}else{
					food.foodSauces.add(sauce);
				}
			}
		}
		return food;
	}
	
	private static Sauce optSauce(final JSONObject json){
		Sauce sauce = new Sauce();
		sauce.setId(JsonUtility.optGuid(json, "Id"));
		sauce.setAddible(json.optBoolean("Addible", true));
		sauce.setAddPrice(json.optDouble("AddPrice", 0d));
		sauce.setImageUrl(StringParser.optString(json, "ImageURL"));
		sauce.setName(StringParser.optString(json, "Name"));
		sauce.setRanking(json.optInt("Ranking"));
		// IsSelected defaults to true, so a sauce without the flag counts as selected and is moved
		// to the front.
		sauce.setSelected(json.optBoolean("IsSelected", true));
		return sauce;		
	}

	public static Pizza optPizza(final JSONObject json) {
		final Pizza pizza = new Pizza();
		pizza.id = JsonUtility.optGuid(json, "Id");
		pizza.name = StringParser.optString(json, "Name");
		pizza.price = json.optDouble("UnitPrice");
		pizza.imageUrl = StringParser.optString(json, "ImageURL");
		pizza.ranking = json.optInt("Ranking");
 		return pizza;
	}
	
}
