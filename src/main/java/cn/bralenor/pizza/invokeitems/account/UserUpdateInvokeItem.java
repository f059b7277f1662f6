/*
 * Sends a user's new nickname and gender as a JSON POST to that user's UpdateUserInfo path, and
 * turns the reply into a Result holding a success flag and a message. The constructor fixes the
 * URL, method and body before any call is made, and getOutPut returns the object that
 * deserializeResult built.
 */
package cn.bralenor.pizza.invokeitems.account;

import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import cn.bralenor.pizza.entity.User;
import cn.bralenor.pizza.utils.StringParser;

import org.json.JSONObject;

public class UserUpdateInvokeItem extends HttpInvokeItem {
    public class Result {
        public boolean isSuccessed;

        public String returnInfo;
    }

    public UserUpdateInvokeItem(User user) {
        String relativeUrl = UrlUtility.format("Users/{0}/UpdateUserInfo", user.id);
        this.setRelativeUrl(relativeUrl);
        this.setMethod("POST");

        JsonWriter writer = new JsonWriter();
        writer.beginObject();
        writer.name("NickName").value(user.nickName);
        writer.name("Gender").value(user.gender);
        writer.endObject();

        this.setRequestBody(writer.close());
    }

    @Override
    protected Object deserializeResult(String resultJson) throws Exception {
        Result result = new Result();

        JSONObject json = new JSONObject(resultJson);
        // optBoolean gives false when IsSucceeded is absent or not a boolean, so a reply without
        // the key reads as a failure.
        result.isSuccessed = json.optBoolean("IsSucceeded");
        // ReturnInfo sits inside a nested Returns object; optJSONObject yields null when Returns
        // is missing or not an object, and that null is what StringParser receives.
        result.returnInfo = StringParser.optString(json.optJSONObject("Returns"), "ReturnInfo");

        return result;
    }

    public Result getOutPut() {
        return (Result)this.getResultObject();
    }
}
