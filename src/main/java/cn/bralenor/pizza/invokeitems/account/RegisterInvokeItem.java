/*
 * Builds a POST request to users/Register whose body carries the user name, email, phone, gender
 * code and password. The reply is read into a code, the new user's id and a message. getOutPut
 * casts the stored result object to Result.
 */
package cn.bralenor.pizza.invokeitems.account;

import android.common.Guid;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import cn.bralenor.pizza.utils.StringParser;

import org.json.JSONObject;

public class RegisterInvokeItem extends HttpInvokeItem{

    /*
     * Response: Code, UserId, ReturnInfo
     */
    
    
    public Result getOutPut(){
        return (Result)getResultObject();
    }
    
    public RegisterInvokeItem(String username,String email,String phone,int gender,String pwd){
        
        setRelativeUrl("users/Register");
        setMethod("POST");

        JsonWriter requestBody = new JsonWriter();
        requestBody.beginObject();
        requestBody.name("UserName").value(username);
        requestBody.name("Email").value(email);
        requestBody.name("Phone").value(phone);
        // Gender is sent as the caller's int, unchanged. UserInfoInvokeItem later reads it back as
        // an int.
        requestBody.name("Gender").value(gender);
        requestBody.name("Password").value(pwd);
        requestBody.endObject();

        setRequestBody(requestBody.close());
    }
    
    @Override
    protected Result deserializeResult(String body) throws Exception {
        Result result=new Result();
        
        JSONObject json=new JSONObject(body);
        result.userId=JsonUtility.optGuid(json, "UserId");
       // ReturnInfo is stored in a field called info, not returnInfo as in the other account
       // results, so callers must read it under that name.
       result.info =  StringParser.optString(json,"ReturnInfo");
        result.code=json.optInt("Code");
        return result;
    }
    
    public static class Result{
        public int code;
        public Guid userId;
        public String info;
    }

}
