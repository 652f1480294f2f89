/*
 * Sends a JSON request to API_URL through LauncherHttpService and parses the reply as JSON.
 * getResponseJson performs the request lazily and caches the parsed reply. mTag is stored for
 * callers and subclasses.
 */
package com.jalvaza.launcher.download;

import com.jalvaza.launcher.common.LauncherHttpService;

import org.json.JSONObject;

public class ApiRequest {
	public static final String API_URL = "https://apitest.vendor.example/themes/default/index";
	private String mRequestUrl = API_URL;
	protected static final String API_NAME_3RD_PART_APP = "app3rddown";
	protected static final String API_NAME_FOLDER_APP = "folderappdown";
	protected Object mTag;
	private JSONObject mRequestJson, mResponseJson;

	public ApiRequest() {
		super();
	}

	public ApiRequest(JSONObject requestJson) {
		this();
		mRequestJson = requestJson;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	public void setRequestJson(JSONObject requestJson) {
		mRequestJson = requestJson;
	}

	public JSONObject getRequestJson() {
		return mRequestJson;
	}

	public JSONObject getResponseJson() {
		// Requests only while nothing is cached; if doRequest throws, the field stays null and the
		// next call tries again.
		if (mResponseJson == null) {
			try {
				mResponseJson = doRequest();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mResponseJson;
	}

	public String getRequestUrl() {
		return mRequestUrl;
	}

	/**
	 * Throws if the network call fails or the reply text is not valid JSON.
	 */
	public JSONObject doRequest() throws Exception {
		System.out.println("requestJson=" + mRequestJson);
		LauncherHttpService lhs = new LauncherHttpService();
		String json = lhs.getResposeStr(mRequestUrl, mRequestJson);
		System.out.println("responseJson=" + json);
		JSONObject res = new JSONObject(json);
		return res;
	}
}
