/*
 * Builds a POST request to users/Login whose body holds the name, the password and an account type
 * worked out from the name. The reply's code, user id and nickname are read into Result, which
 * getOutPut casts out.
 */
package cn.bralenor.pizza.invokeitems.account;

import android.common.Guid;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import cn.bralenor.pizza.utils.StringParser;

import org.json.JSONObject;

public class LoginInvokeItem extends HttpInvokeItem {
    
    
    public Result getOutPut(){
        return (Result)getResultObject();
    }
	
	public LoginInvokeItem(String username,String pwd){
		setRelativeUrl("users/Login");
		setMethod("POST");
		
		JsonWriter requestBody=new JsonWriter();
		requestBody.beginObject();
		requestBody.name("Name").value(username);
		requestBody.name("Password").value(pwd);
		// 含 "@" 视为邮箱登录
		requestBody.name("AccountType").value(username.contains("@")?1:0);
		requestBody.endObject();
		
		setRequestBody(requestBody.close());
	}
	/*
	 * Response: Code, UserId, NickName
	 */
	@Override
	protected Result deserializeResult(String body) throws Exception {
	    Result result=new Result();
	    
	    JSONObject json=new JSONObject(body);
	    result.userId=JsonUtility.optGuid(json, "UserId");
	    result.code=json.optInt("Code");
	    result.nickName=StringParser.optString(json, "NickName");
	    
		return result;
	}
	
	public static class Result{
		public int code;
		public Guid userId;
		public String nickName;
	}


}
