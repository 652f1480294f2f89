/*
 * Asks the API for the download address of a third-party app and reads it from the "downloadURL"
 * field of the reply. The factory method builds the request JSON.
 */
package com.jalvaza.launcher.download;

import org.json.JSONException;
import org.json.JSONObject;

public class App3rdURLRequester extends ApiRequest implements URLRequester {

	public App3rdURLRequester(JSONObject requestJson) {
		super(requestJson);
	}

	/**
	 * The first call triggers the network request; the result is null if the request failed or the
	 * field is missing.
	 */
	public String getTargetUrl() {
		JSONObject res = getResponseJson();
		String url = null;
		if (res == null) {
			return url;
		}
		try {
			url = res.getString("downloadURL");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return url;
	}

	public static App3rdURLRequester getApp3rdURLRequester(String imei,
			String channelId, String version, String key) {
		// The "name" field selects which API call the server runs.
		JSONObject requestJson = new JSONObject();
		try {
			requestJson.put("name", API_NAME_3RD_PART_APP);
			requestJson.put("imei", imei);
			requestJson.put("channelId", channelId);
			requestJson.put("version", version);
			requestJson.put("key", key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new App3rdURLRequester(requestJson);
	}
}
