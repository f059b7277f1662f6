/*
 * Sets up a GET request to Users/{userId}/UserInfo and maps the JSON reply straight onto a new
 * User. getOutPut casts the stored result object to User.
 */
package cn.bralenor.pizza.invokeitems.account;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import cn.bralenor.pizza.entity.User;
import cn.bralenor.pizza.utils.StringParser;

import org.json.JSONObject;

public class UserInfoInvokeItem extends HttpInvokeItem {

	
	public User getOutPut(){
		return (User)getResultObject();
	}
	
	public UserInfoInvokeItem(Guid userId){
		String url=UrlUtility.format("Users/{0}/UserInfo", userId);
		setRelativeUrl(url);
		// No request body is set here, whereas AppCorporationSettings sets an empty one for its
		// GET.
		setMethod("GET");
	}
	/*
	 * UserId NickName Phone Gender Email
	 */
	@Override
	protected Object deserializeResult(String body) throws Exception {
		User user=new User();
		JSONObject json=new JSONObject(body);
		user.id=JsonUtility.optGuid(json, "UserId");
		user.nickName=StringParser.optString(json, "NickName");
		user.phone=StringParser.optString(json, "Phone");
		// A missing Gender becomes 0, because org.json's optInt defaults to 0.
		user.gender=json.optInt("Gender");
		user.email=StringParser.optString(json, "Email");
		return user;
	}


}
