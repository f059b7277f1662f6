/*
 * Loads a user's saved invoice titles with a GET on users/{userId}/InvoiceTitles and expects a
 * top-level JSON array of strings.
 */
package cn.bralenor.pizza.invokeitems.order;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public class InvoiceTitlesInvokeItem extends HttpInvokeItem
{
	public ArrayList<String> getOutPut()
	{
		return (ArrayList<String>) this.getResultObject();
	}

	public InvoiceTitlesInvokeItem(Guid userId)
	{
		this.setRelativeUrl(UrlUtility.format("users/{0}/InvoiceTitles", userId));
		this.setMethod("GET");
	}

	@Override
	protected Object deserializeResult(String responseContent) throws Exception
	{
		JSONArray array = new JSONArray(responseContent);
		ArrayList<String> titles = new ArrayList<String>();

		for (int i = 0; i < array.length(); i++)
		{
			String title = array.optString(i);
			// optString turns a JSON null element into the text "null", so both that text and
			// empty strings are dropped; for example, ["A", null, ""] yields just [A].
			if (!"null".equals(title) && !TextUtils.isEmpty(title))
			{
				titles.add(title);
			}
		}

		return titles;
	}
}
