/*
 * Requests the stores within a distance of a coordinate using a POST. The JSON body carries the
 * location, the city and the language. The array reply is parsed by StoreParser.optStores and
 * exposed through getOutPut.
 */
package cn.bralenor.pizza.invokeitems.store;

import android.common.Guid;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import cn.bralenor.pizza.entity.Store;
import cn.bralenor.pizza.utils.StoreParser;

import java.util.ArrayList;

import org.json.JSONArray;

public class DistanceStoreListInvokeItem extends HttpInvokeItem {

	// 返回距离内的门店列表
	public ArrayList<Store> getOutPut() {
		return (ArrayList<Store>) this.getResultObject();
	}

	public DistanceStoreListInvokeItem(double longitude, double latitude, int distance,
                                       Guid cityId, int languageCode) {
		this.setRelativeUrl("Stores/GetDistance");
		this.setMethod("POST");
		JsonWriter jsonWriter = new JsonWriter();
		jsonWriter.beginObject();
		// Longitude is written before latitude, and both are doubles, so swapped constructor
		// arguments would query the wrong point without any error.
		jsonWriter.name("Longitude").value(longitude);
		jsonWriter.name("Latitude").value(latitude);
		jsonWriter.name("Distance").value(distance);
		jsonWriter.name("CityId").value(cityId);
		jsonWriter.name("Language").value(languageCode);
		jsonWriter.endObject();
		this.setRequestBody(jsonWriter.close());
	}

	@Override
	protected ArrayList<Store> deserializeResult(String text) throws Exception {
		JSONArray jsonArray = new JSONArray(text);
		return StoreParser.optStores(jsonArray);
	}
}
