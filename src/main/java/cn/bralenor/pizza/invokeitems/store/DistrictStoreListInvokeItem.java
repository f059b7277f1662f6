/*
 * Gets the stores of one district with a GET, putting the district id and the language in the
 * path. The JSON array reply is parsed with the same StoreParser.optStores used by the city and
 * distance queries.
 */
package cn.bralenor.pizza.invokeitems.store;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import cn.bralenor.pizza.entity.Store;
import cn.bralenor.pizza.utils.StoreParser;

import java.util.ArrayList;

import org.json.JSONArray;

public class DistrictStoreListInvokeItem extends HttpInvokeItem {

	public ArrayList<Store> getOutPut() {
		return (ArrayList<Store>) this.getResultObject();
	}
	
	
	public DistrictStoreListInvokeItem(Guid districtId,int languageCode)
	{
		// {0} is filled with the district id, and the language code is appended directly.
		String URL = "Stores/GetStoresByDistrict/{0}/" + languageCode;
		String relativeUrl = UrlUtility.format(URL,districtId);
		setRelativeUrl(relativeUrl);
		setMethod("GET");
	}
	
	@Override
	protected ArrayList<Store> deserializeResult(String text) throws Exception {
		JSONArray jsonArray = new JSONArray(text);
		return StoreParser.optStores(jsonArray);
	}
}
