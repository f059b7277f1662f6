/*
 * Builds a POST request to users/{userId}/ResetPassword whose JSON body carries the user id, the
 * new password and a token. The reply is reduced to a numeric code and a return message. getOutPut
 * casts the stored result object to Result.
 */
package cn.bralenor.pizza.invokeitems.account;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import cn.bralenor.pizza.utils.StringParser;

import org.json.JSONObject;

public class ResetPwdInvokeItem extends HttpInvokeItem{

    
    /*
     * Response: Code, ReturnInfo
     */
    
    public Result getOutPut(){
        return (Result)getResultObject();
    }
    
    public ResetPwdInvokeItem(Guid userId,String pwd,String token){
        // UrlUtility.format puts userId into the {0} slot of the path. The same id is also sent in
        // the body.
        String url=UrlUtility.format("users/{0}/ResetPassword", userId);
        setRelativeUrl(url);
        setMethod("POST");

        JsonWriter writer=new JsonWriter();
        writer.beginObject();
        writer.name("UserId").value(userId);
        writer.name("Password").value(pwd);
        writer.name("Token").value(token);
        writer.endObject();
        
        setRequestBody(writer.close());
    }
    
    @Override
    protected Result deserializeResult(String body) throws Exception {
        
        Result result=new Result();
        
        JSONObject json=new JSONObject(body);
        // Code is 0 when the reply leaves it out.
        result.code=json.optInt("Code");
        result.returnInfo=StringParser.optString(json, "ReturnInfo");
        
        return result;
    }
    
    public static class Result{
        public int code;
        public String returnInfo;
    }

}
