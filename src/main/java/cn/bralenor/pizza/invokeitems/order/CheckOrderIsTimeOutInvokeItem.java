/*
 * Queries the CanRepay endpoint with a GET for one user's order and returns a Result with the
 * reply's numeric code and info text through getOutput.
 */
package cn.bralenor.pizza.invokeitems.order;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.text.TextUtils;

import org.json.JSONObject;

public class CheckOrderIsTimeOutInvokeItem extends HttpInvokeItem
{
	public class Result
	{
		public int code;
		public String info;
	}

	public Result getOutput()
	{
		return (Result) this.getResultObject();
	}

	public CheckOrderIsTimeOutInvokeItem(Guid userId, Guid orderId)
	{
		this.setRelativeUrl(UrlUtility.format("Users/{0}/Orders/{1}/CanRepay/2",userId,orderId));
		this.setMethod("GET");
	}

	@Override
	protected Result deserializeResult(String responseContent) throws Exception
	{
		Result result=new Result();
		// An empty or null body skips JSON parsing and yields a Result with code 0 and info null.
		if(TextUtils.isEmpty(responseContent))
		{
			return result;
		}

		JSONObject jsonObj = new JSONObject(responseContent);
		result.code=jsonObj.optInt("Code");
		result.info=jsonObj.optString("Info");
		return result;
	}
}
