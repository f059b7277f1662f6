/*
 * Sets up a GET request to Settings/GetVersions/2 with an empty body. It reads the reply into two
 * dotted version strings and an upgrade URL. getOutput casts the stored result object to
 * AppCorporationSettingsResult.
 */
package cn.bralenor.pizza.invokeitems.account;

import android.common.http.HttpInvokeItem;

import org.json.JSONObject;

public class AppCorporationSettings extends HttpInvokeItem {

    public AppCorporationSettingsResult getOutput() {
        return (AppCorporationSettingsResult)getResultObject();
    }


    public AppCorporationSettings() {
    	String url="Settings/GetVersions/2";
        setRelativeUrl(url);
        setMethod("GET");

        setRequestBody("");
    }

    @Override
    protected Object deserializeResult(String body) throws Exception {


        JSONObject output = new JSONObject(body);
        
        AppCorporationSettingsResult result = new AppCorporationSettingsResult();
        JSONObject lastestVersion=output.optJSONObject("LastestVersion");
        // Each version is built by joining Major, Minor and Build with dots; for example 2, 1 and
        // 0 give "2.1.0". org.json's optString returns "" for a missing key, which gives a string
        // like "2.1.". A reply without LastestVersion or MinVersion makes this method throw.
        result.latestVersion =lastestVersion.optString("Major")+"."+lastestVersion.optString("Minor")+"."+lastestVersion.optString("Build");
        JSONObject minVersion=output.optJSONObject("MinVersion");
        result.minVersion =minVersion.optString("Major")+"."+minVersion.optString("Minor")+"."+minVersion.optString("Build");
        result.upgradeUrl=output.optString("UpdateUrl");
        
        return result;
    }
    public static class AppCorporationSettingsResult{
        public String upgradeUrl;
        public String latestVersion;
        public String minVersion;
    }
}
