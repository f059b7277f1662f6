/*
 * Builds a POST request that tells the server a set of notifications has been handled. The
 * constructor turns the id list into a JSON array body and points the item at a fixed relative
 * URL. The reply is reduced to the integer "Code" field of the response object, which getOutput
 * returns once the engine has run the item.
 */
package cn.bralenor.pizza.notification;

import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONObject;

public class NotificationAcknowledgeInvokeItem extends HttpInvokeItem
{
    public int getOutput()
    {
        return (Integer)getResultObject();
    }

    public NotificationAcknowledgeInvokeItem(ArrayList<String> notificationIds)
    {
        setMethod("POST");
        try {
            // If building the body throws IOException, the exception is dropped and this
            // constructor sets no body.
            setRequestBody(writeNotificationAcknowledgeJsonStream(notificationIds));
        } catch (IOException ignored) {
        }
        setRelativeUrl(getNotificationAcknowledgeUrl());
    }

    @Override
    protected Integer deserializeResult(String jsonString) throws ParseException
    {
        JSONObject result = JsonUtility.parseJsonObject(jsonString);
        // optInt yields 0 when "Code" is missing or not numeric.
        return result.optInt("Code");
    }

    public static String writeNotificationAcknowledgeJsonStream(ArrayList<String> notifications) throws IOException
    {
        JsonWriter jsonWriter = new JsonWriter();
        jsonWriter.beginArray();

        // Writes one object with a single "Id" field per id, in list order; an empty list gives an
        // empty array.
        for (String notification : notifications)
        {
            jsonWriter.beginObject();
            jsonWriter.name("Id").value(notification);
            jsonWriter.endObject();
        }
        jsonWriter.endArray();

        return jsonWriter.close();
    }

    public static String getNotificationAcknowledgeUrl()
    {
        return "Notifications/Acknowledge";
    }
}
