/*
 * Fetches the pending notifications of this client installation and turns the JSON array reply
 * into a list of NotificationInfo. The URL is built from the installation id. getOutput returns
 * that list after the engine has run the item.
 */
package cn.bralenor.pizza.notification;

import android.common.Guid;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.infrastructure.PlanetConfiguration;

import cn.bralenor.pizza.utils.StringParser;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationQueryInvokeItem extends HttpInvokeItem
{
	@SuppressWarnings("unchecked")
	public ArrayList<NotificationInfo> getOutput() 
	{
        return (ArrayList<NotificationInfo>)getResultObject();
	}
	
    //GET ~/ClientInstallations/{ClientInstallationId}/Notifications
    public NotificationQueryInvokeItem() 
    {
        // The URL is computed once, when the item is constructed.
        setRelativeUrl(getNotificationQueryUrl());
    }
    
    public String getNotificationQueryUrl()
    {
        String urlPattern = "ClientInstallations/{0}/Notifications";
        return MessageFormat.format(urlPattern, PlanetConfiguration.getPlanetClientInstallationId());
    }

	@Override
	protected Object deserializeResult(String jsonString) throws ParseException
	{
		ArrayList<NotificationInfo> list = new ArrayList<NotificationInfo>();
		// Each array element is read as an object carrying "Id", "Content" and "CreatedDate".
		JSONArray notificationListContent = JsonUtility.parseJsonArray(jsonString);		
		for(int i = 0; i < notificationListContent.length(); i++)
		{
			JSONObject notificationContent = notificationListContent.optJSONObject(i);
			String id = StringParser.optString(notificationContent, "Id");
			String content = StringParser.optString(notificationContent, "Content");
			String createdDate = StringParser.optString(notificationContent, "CreatedDate");
			// Only the id is parsed, into a Guid; content and date stay strings, and the list
			// keeps the server's order.
			list.add(new NotificationInfo(Guid.parse(id), content, createdDate));
		}
		// An empty array yields an empty list, not null.
		return list;
	}
}
