/*
 * Builds a POST request to users/CheckNumber that sends a verification number together with a
 * token. The reply's code, user id and message are read into Result, which getOutPut casts out.
 */
package cn.bralenor.pizza.invokeitems.account;

import android.common.Guid;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import cn.bralenor.pizza.utils.StringParser;

import org.json.JSONObject;

public class CheckVerificationInvokeItem extends HttpInvokeItem{

    /*
     * Response: Code, UserId, ReturnInfo
     */
    
    
    public Result getOutPut(){
        return (Result)getResultObject();
    }
    
    /**
     * Both values are written as strings under Number and Token. The constructor does not check
     * them, so the server sees whatever the caller passes.
     */
    public CheckVerificationInvokeItem(String verification,String token){
        setRelativeUrl("users/CheckNumber");
        setMethod("POST");
        
        JsonWriter writer=new JsonWriter();
        writer.beginObject();
        writer.name("Number").value(verification);
        writer.name("Token").value(token);
        writer.endObject();
        setRequestBody(writer.close());
    }
    
    @Override
    protected Result deserializeResult(String body) throws Exception {
        Result result=new Result();
        
        JSONObject json=new JSONObject(body);
        // A missing Code reads as 0, because org.json's optInt defaults to 0.
        result.code=json.optInt("Code");
        result.userId=JsonUtility.optGuid(json, "UserId");
        result.returnInfo=StringParser.optString(json, "ReturnInfo");
        return result;
    }
    
    public static class Result{
        public int code;
        public Guid userId;
        public String returnInfo;
    }


}
