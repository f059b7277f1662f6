/*
 * Registers this device's notification parameters with the server through a POST that requires a
 * token, sent to a URL built from the app client id and the account id. The body is an object with
 * one field, "NotificationParameters". That field's value is the text of a one-element array
 * describing the app id, the platform name "android", the device id and the client installation
 * id. The reply is reduced to its integer "Code".
 */
package cn.bralenor.pizza.notification;

import android.common.DeviceUtility;
import android.common.Guid;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;
import android.infrastructure.PlanetConfiguration;

import cn.bralenor.pizza.app.DominosApp;

import java.text.MessageFormat;
import java.text.ParseException;

public class NotificationUpdateInvokeItem extends HttpInvokeItem
{

	public int getOutput() 
    {
        return (Integer)getResultObject();
    }

	public NotificationUpdateInvokeItem(Guid appClientId, String accountId) 
	{
		setMethod("POST");
		setNeedToken(true);
        String relativeUrlPattern = "AppClients/{0}/{1}/UpdateNotificationParameters";
        // {0} takes the Guid's text and {1} the account id as given.
        String relativeUrl = MessageFormat.format(relativeUrlPattern, appClientId, accountId);
        
        JsonWriter jsonWriter = new JsonWriter();
        jsonWriter.beginArray();
        jsonWriter.beginObject();
        jsonWriter.name("AppId").value(PlanetConfiguration.getAppID().toString());
        jsonWriter.name("TypeName").value("android");
        jsonWriter.name("DeviceId").value(DeviceUtility.getDeviceId(DominosApp.getInstance()));
        jsonWriter.name("ClientInstallationId").value(PlanetConfiguration.getPlanetClientInstallationId());
		jsonWriter.endObject();
        jsonWriter.endArray(); //NotificationParameters
        
        JsonWriter jsonWriterObject = new JsonWriter();
        jsonWriterObject.beginObject();
        // The inner array is finished with close() and its text is passed to value(), so the outer
        // object receives it as a single value rather than a nested structure.
        jsonWriterObject.name("NotificationParameters").value(jsonWriter.close());
        jsonWriterObject.endObject();
        
        setRequestBody(jsonWriterObject.close());
        setRelativeUrl(relativeUrl);
	}

	@Override
	protected Object deserializeResult(String jsonString) throws ParseException
	{
        // Yields 0 when "Code" is missing or not numeric.
        return JsonUtility.parseJsonObject(jsonString).optInt("Code");
	}
}
