/*
 * Builds an empty-body POST that acknowledges the notifications of this client installation as a
 * whole, not by id, and reads the integer "Code" field from the reply.
 */
package cn.bralenor.pizza.notification;

import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.infrastructure.PlanetConfiguration;

import java.text.MessageFormat;
import java.text.ParseException;

import org.json.JSONObject;

public class NotificationClearItem extends HttpInvokeItem
{
	public int getOutput() 
    {
        return (Integer)getResultObject();
    }

	public NotificationClearItem() 
	{
        setMethod("POST");
        String requestBody = "";
        setRequestBody(requestBody);
        String relativeUrlPattern = "Notifications/ClientInstallations/{0}/Acknowledge";
        // The installation id is read when the item is constructed, so each item carries the id
        // current at that moment.
        String relativeUrl = MessageFormat.format(relativeUrlPattern, PlanetConfiguration.getPlanetClientInstallationId());
        setRelativeUrl(relativeUrl);
    }

	@Override
	protected Integer deserializeResult(String jsonString) throws ParseException
	{
        JSONObject result = JsonUtility.parseJsonObject(jsonString);
        // Yields 0 when "Code" is missing or not numeric.
        return result.optInt("Code");
	}
}
