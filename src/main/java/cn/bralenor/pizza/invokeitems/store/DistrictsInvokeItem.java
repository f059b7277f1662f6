/*
 * Loads the districts of a city for a language and maps each JSON element to a District holding
 * only an id and a name. The constructor builds the GET path, and deserializeResult walks the
 * array through optDistrict. getOutPut returns the resulting list once the request has run.
 */
package cn.bralenor.pizza.invokeitems.store;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import cn.bralenor.pizza.entity.District;
import cn.bralenor.pizza.utils.StringParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistrictsInvokeItem extends HttpInvokeItem {

	// 返回区域列表
	public ArrayList<District> getOutPut() {
		return (ArrayList<District>) this.getResultObject();
	}

	public DistrictsInvokeItem(Guid cityId, int languageCode) {
		String URL = "Stores/GetDistricts/{0}/" + languageCode;
		String relativeUrl = UrlUtility.format(URL, cityId);
		setRelativeUrl(relativeUrl);
		setMethod("GET");
	}

	@Override
	protected ArrayList<District> deserializeResult(String text)
			throws Exception {
		// Element order is kept, and an empty array gives an empty list rather than null.
		ArrayList<District> districtList = new ArrayList<District>();
		JSONArray array = new JSONArray(text);
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				District district = optDistrict(object);
				districtList.add(district);
			}
		}
		return districtList;
	}

	/**
	 * Only "Id" and "Name" are read; any other keys in the element are ignored.
	 */
	private District optDistrict(JSONObject object) {
		District district = new District();
		district.id = JsonUtility.optGuid(object, "Id");
		district.name = StringParser.optString(object, "Name");
		return district;
	}
}
