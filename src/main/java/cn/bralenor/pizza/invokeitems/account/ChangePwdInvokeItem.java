/*
 * Builds a POST request to users/{userId}/ChangePassword whose JSON body carries the user id, the
 * old password and the new password. The reply is reduced to a numeric code and a return message.
 * The URL and body are fully set in the constructor, so an instance is ready to send once it is
 * built.
 */
package cn.bralenor.pizza.invokeitems.account;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import cn.bralenor.pizza.utils.StringParser;

import org.json.JSONObject;

public class ChangePwdInvokeItem extends HttpInvokeItem{

    public Result getOutPut(){
        return (Result)getResultObject();
    }
    
    public ChangePwdInvokeItem(Guid userId,String oldPwd,String newPwd){
        String url=UrlUtility.format("users/{0}/ChangePassword", userId);
        setRelativeUrl(url);
        setMethod("POST");
        
        JsonWriter writer=new JsonWriter();
        writer.beginObject();
        // The user id goes both into the URL path and into the body.
        writer.name("UserId").value(userId);
        writer.name("NewPassword").value(newPwd);
        writer.name("OldPassword").value(oldPwd);
        writer.endObject();
        
        setRequestBody(writer.close());
    }
    
    @Override
    protected Result deserializeResult(String body) throws Exception {
        Result result=new Result();
        
        JSONObject json=new JSONObject(body);
        // org.json's optInt returns 0 when Code is missing, so a missing code cannot be told apart
        // from a real 0.
        result.code=json.optInt("Code");
        result.returnInfo=StringParser.optString(json, "ReturnInfo");
        
        
        return result;
    }
    
    public static class Result{
        public int code;
        public String returnInfo;
    }

}
