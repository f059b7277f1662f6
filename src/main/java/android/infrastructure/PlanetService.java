/*
 * Registers and maintains this client's installation with a remote JSON service over HTTP POST.
 * InstallApp must run first: it sends device, OS and version details and stores the device,
 * account and installation Guids returned, which Upgrade, ClientInstallationsUpdate and
 * getAccessToken later read back from PlanetConfiguration to build their bodies and URLs. Every
 * call goes through invokeRequest, which resolves the relative path against planetRootUrl, posts
 * UTF-8 JSON and returns the response body as text, or throws ApplicationException on any status
 * other than 200.
 */
package android.infrastructure;

import android.app.Application;
import android.common.DeviceUtility;
import android.common.Guid;
import android.common.StreamUtility;
import android.common.UrlUtility;
import android.common.exception.ApplicationException;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;
import android.common.log.Logger;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanetService {
	/**
	 * Public and mutable, so the base address can be changed before any call; invokeRequest reads
	 * it again on every request.
	 */
	public static String planetRootUrl = "http://service.example";
	/**
	 * Connection timeout in milliseconds: 20 * 1000 = 20 seconds.
	 */
	private static final int TIMEOUT_DEFAULT = 20 * 1000;

	public static void InstallApp(Application application, int defaultChannelId) throws IOException,
			ApplicationException {
		JsonWriter writer = new JsonWriter();
		writer.beginObject();

		writer.name("Platform").value(9L);
		writer.name("DeviceNativeId").value(DeviceUtility.getDeviceId(application));
		// Manufacturer and model are joined with a pipe, e.g. manufacturer M and model X give
		// "M|X".
		writer
				.name("HardwareInfo").value(Build.MANUFACTURER + "|" + Build.MODEL);
		writer.name("OsInfo").value(String.valueOf(Build.VERSION.SDK_INT));
		writer.name("AppClientId").value(PlanetConfiguration.getAppClientId().toString());
		writer.name("ChannelId").value(PlanetConfiguration.loadChannelId(defaultChannelId));
		writer.name("ClientVersion").value(DeviceUtility.getVersionName(application));
		writer.name("ClientType").value(2);
		writer.endObject();

		String url = UrlUtility.format("Apps/{0}/Install", PlanetConfiguration.getAppID());
		String resultJson = invokeRequest(url, writer.close());
		JSONObject result = JsonUtility.parseJsonObject(resultJson);
		// Each returned field is parsed as a Guid and stored; these three values are what every
		// later method in this class reads back.
		PlanetConfiguration.setPlanetDeviceId(Guid.parse(result.optString("DeviceId")));
		PlanetConfiguration.setPlanetAccountId(Guid.parse(result.optString("AppAccountId")));
		PlanetConfiguration.setPlanetClientInstallationId(Guid.parse(result.optString("ClientInstallationId")));
	}

	public static void Upgrade(Application application, int defaultChannelId) throws IOException,
			ApplicationException {
		JsonWriter writer = new JsonWriter();
		writer.beginObject();

		// Sends the identifiers saved by an earlier install or upgrade, with the installation id
		// under OldClientInstallationId; as in InstallApp, the three ids in the reply then replace
		// them.
		writer.name("DeviceId").value(PlanetConfiguration.getPlanetDeviceId());
		writer.name("AppClientId").value(PlanetConfiguration.getAppClientId());
		writer.name("ChannelId").value(PlanetConfiguration.loadChannelId(defaultChannelId));
		writer.name("ClientVersion").value(DeviceUtility.getVersionName(application));
		writer.name("ClientType").value(2);
		writer.name("OldClientInstallationId").value(PlanetConfiguration.getPlanetClientInstallationId());
		writer.name("AppAccountId").value(PlanetConfiguration.getPlanetAccountId());
		writer.endObject();

		String url = UrlUtility.format("Apps/{0}/Upgrade", PlanetConfiguration.getAppID());
		String resultJson = invokeRequest(url, writer.close());
		JSONObject result = JsonUtility.parseJsonObject(resultJson);
		PlanetConfiguration.setPlanetDeviceId(Guid.parse(result.optString("DeviceId")));
		PlanetConfiguration.setPlanetAccountId(Guid.parse(result.optString("AppAccountId")));
		PlanetConfiguration.setPlanetClientInstallationId(Guid.parse(result.optString("ClientInstallationId")));
	}

	public static int ClientInstallationsUpdate() throws ClientProtocolException, IOException, ApplicationException {
		JsonWriter writerParameters = new JsonWriter();
		writerParameters.beginObject();
		writerParameters.name("TypeName").value("android");
		writerParameters.name("ClientInstallationId").value(
				PlanetConfiguration.getPlanetClientInstallationId().toString());
		writerParameters.endObject();
		// The inner object is serialized to a string first, so NotificationParameters carries JSON
		// text as a string value rather than as a nested object.
		String parameters = writerParameters.close();

		JsonWriter writer = new JsonWriter();
		writer.beginObject();
		writer.name("NotificationParameters").value(parameters);
		writer.endObject();

		String url = UrlUtility.format("Apps/{0}/ClientInstallations/{1}/Update", PlanetConfiguration.getAppID(),
				PlanetConfiguration.getPlanetClientInstallationId());

		String resultJson = invokeRequest(url, writer.close());
		JSONObject result = JsonUtility.parseJsonObject(resultJson);

		// optInt yields 0 when the reply has no Code field.
		return result.optInt("Code");
	}

	public static String getAccessToken(Map<String, Object> additionParameter) throws ClientProtocolException,
			IOException, ApplicationException, JSONException {
		JsonWriter writer = new JsonWriter();
		writer.beginObject();

		writer.name("AppId").value(PlanetConfiguration.getAppID().toString());
		writer.name("ClientInstallationId").value(PlanetConfiguration.getPlanetClientInstallationId().toString());

		// Extra entries are written after AppId and ClientInstallationId, each value as its
		// toString(); a null map adds nothing.
		if (additionParameter != null) {
			for (String key : additionParameter.keySet()) {
				writer.name(key).value(additionParameter.get(key).toString());
			}
		}
		writer.endObject();

		String content = writer.close();

		// The account id goes in the path, so InstallApp or Upgrade must have stored it first.
		String url = UrlUtility.format("Security/Authenticate/{0}", PlanetConfiguration.getPlanetAccountId());

		String result = invokeRequest(url, content);
		// getString throws JSONException when AccessToken is absent, so nothing is saved in that
		// case; otherwise the token is stored and returned.
		String accessToken = new JSONObject(result).getString("AccessToken");
		PlanetConfiguration.setAccessToken(accessToken);
		return accessToken;
	}

	private static String invokeRequest(String url, String content) throws ClientProtocolException, IOException,
			ApplicationException {

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_DEFAULT);

		url = UrlUtility.combine(planetRootUrl, url);
		if (!url.startsWith("http://") && !url.startsWith("https://"))
			url = "http://" + url;

		HttpPost postMethod = new HttpPost(url);
		// Asks for a compressed reply; the Content-Encoding check below decompresses only when the
		// server actually used gzip.
		postMethod.addHeader("Accept-Encoding", "gzip");
		StringEntity entity = new StringEntity(content, "UTF-8");

		postMethod.setEntity(entity);

		// A new client is created per request and shut down in finally, whether the call returns
		// or throws, so no connection outlives the call.
		DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
		defaultHttpClient.setParams(httpParameters);

		try {
			HttpResponse httpResponse = defaultHttpClient.execute(postMethod);

			int httpStatusCode = httpResponse.getStatusLine().getStatusCode();
			// Any status other than 200, other 2xx codes included, is logged with the URL and
			// request body and then raised as ApplicationException.
			if (httpStatusCode != HttpStatus.SC_OK) {
				final String messageFormat = "Http response status code : {0} Url : {1} Method : post. Content {2}";
				String message = MessageFormat.format(messageFormat, String.valueOf(httpStatusCode), url, content);
				Logger.error("HttpInvokeEngine", message);
				throw new ApplicationException(message);
			}

			InputStream instream = httpResponse.getEntity().getContent();
			Header encodingHeader = httpResponse.getFirstHeader("Content-Encoding");
			if (encodingHeader != null && encodingHeader.getValue().equalsIgnoreCase("gzip")) {

				instream = new GZIPInputStream(instream);
			}

			String text = StreamUtility.readStream(instream);
			instream.close();
			return text;
		} finally {
			defaultHttpClient.getConnectionManager().shutdown();
		}
	}
}
