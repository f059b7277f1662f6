/*
 * Asks the server for startup pictures and reduces the reply to a Result holding a flag and at
 * most one picture URL. The constructor always requests the same fixed path. getOutPut casts the
 * stored result back to Result after the request has run.
 */
package cn.bralenor.pizza.invokeitems.startapp;

import android.common.http.HttpInvokeItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StartAppInvokeItem extends HttpInvokeItem {

	private String URL = "Settings/GetStartPictures/2";

	public StartAppInvokeItem(int languageCode) {

		this.setRelativeUrl(URL);
		this.setMethod("GET");
	}

	// 返回启动图list
	public Result getOutPut() {
		return (Result) this.getResultObject();
	}

	@Override
	protected Object deserializeResult(String text) throws Exception {
		// 设置下载图片数组
		JSONObject jsonObject = new JSONObject(text);

		Result result = new Result();
		result.hasPicture = jsonObject.optBoolean("HasPicture");
		// When HasPicture is false or missing, pictures stays null.
		if (result.hasPicture) {
			String picturesUrl = jsonObject.getString("Pictures");
			// "Pictures" is read as plain text, not as a JSON array. Its first and last characters
			// are cut, the rest is split on commas, and only the first piece is kept with its
			// outer quote characters removed. For example, ["a.jpg","b.jpg"] becomes
			// "a.jpg","b.jpg", then "a.jpg", and finally a.jpg.
			String subString = picturesUrl.substring(1,
					picturesUrl.length() - 1);
			String[] pictures = subString.split(",");
			List<String> usePictures = new ArrayList<String>();
			String url = pictures[0].substring(1, pictures[0].length() - 1);
			usePictures.add(url);

			result.pictures = usePictures;
		}
		return result;
	}

	public class Result {

		public boolean hasPicture;
		public List<String> pictures;
	}
}
