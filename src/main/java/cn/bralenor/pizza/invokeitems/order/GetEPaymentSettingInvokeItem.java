/*
 * Fetches the e-payment setting for a numeric store id with a GET and reduces the reply to its
 * IsSucceeded flag, which is false when absent.
 */
package cn.bralenor.pizza.invokeitems.order;

import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import org.json.JSONObject;

public class GetEPaymentSettingInvokeItem extends HttpInvokeItem
{
	public boolean getOutput()
	{
		return (Boolean) this.getResultObject();
	}

	public GetEPaymentSettingInvokeItem(int storeId)
	{
		this.setRelativeUrl(UrlUtility.format("Settings/GetEPaymentSetting/{0}", storeId));
		this.setMethod("GET");
		// Sets the base class's need-token flag, which no other request in these files does.
		this.setNeedToken(true);
	}

	@Override
	protected Boolean deserializeResult(String responseContent) throws Exception
	{
		JSONObject jsonObj = new JSONObject(responseContent);
		return jsonObj.optBoolean("IsSucceeded", false);
	}
}
