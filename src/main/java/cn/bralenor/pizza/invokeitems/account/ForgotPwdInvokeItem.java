/*
 * Builds a POST request to users/ForgetPassword with a body that holds only the email. The reply
 * is read into a code, a user id, a token and a message. ResetPwdInvokeItem's constructor takes a
 * user id and a token, the same kinds of value this Result carries.
 */
package cn.bralenor.pizza.invokeitems.account;

import android.common.Guid;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import cn.bralenor.pizza.utils.StringParser;

import org.json.JSONObject;

public class ForgotPwdInvokeItem extends HttpInvokeItem{

    /*
     * Response: Code, UserId, Token, ReturnInfo
     */
    
    public Result getOutPut(){
        return (Result)getResultObject();
    }

    public ForgotPwdInvokeItem(String email){
        setRelativeUrl("users/ForgetPassword");
        setMethod("POST");

        JsonWriter writer = new JsonWriter();
        writer.beginObject();
        writer.name("Email").value(email);
        writer.endObject();

        setRequestBody(writer.close());
    }
    
    @Override
    protected Result deserializeResult(String body) throws Exception {
        Result result=new Result();
        
        JSONObject json=new JSONObject(body);
        // Code defaults to 0 when absent. userId and token are read through helper parsers rather
        // than org.json directly, and each is filled independently, so any of them can be missing
        // while the others are present.
        result.code=json.optInt("Code");
        result.userId=JsonUtility.optGuid(json, "UserId");
        result.token=StringParser.optString(json,"Token");
        result.returnInfo=StringParser.optString(json, "ReturnInfo");
        return result;
    }
    
    public static class Result{
        public int code;
        public Guid userId;
        public String token;
        public String returnInfo;
    }

}
