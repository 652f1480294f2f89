/*
 * Static helpers that send requests to a remote store service and return the raw response text for
 * callers to parse. One helper issues a plain GET against a caller-given base URL plus query
 * parameters and reads the body line by line. Every other helper builds a JSONObject whose "name"
 * field selects the request kind, adds its own fields, and passes it with one fixed endpoint to
 * LauncherHttpService.getResposeStr. All JSON requests except the feedback one add imei, channelId
 * and version from Launcher's static fields, falling back to MainTheme's when Launcher's are null,
 * and those values are read at call time. The class holds no state, and an exception caught inside
 * a helper is printed and turns into a null result.
 */
package com.jalvaza.store.parseJson;

import android.content.Context;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.common.LauncherHttpService;
import com.jalvaza.store.context.MainTheme;
import com.jalvaza.store.downloadutill.Constant;
import com.jalvaza.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Only static methods, so there is nothing to construct and nothing shared between calls apart
 * from the static fields read from Launcher, MainTheme and Constant.
 */
public class PhoneClient {
	
	/**
	 * Returns the response body as one string, or null when the request itself throws or when
	 * reading the body fails. A fresh DefaultHttpClient is made per call and its connection
	 * manager is shut down on every path after execute, so callers need not release anything.
	 */
	public static String doGet(String baseUrl,Map<String,String> addtionalParams){

		// UrlUtils.buildUrl combines the base URL with the extra parameters; this call sits
		// outside any try, so an exception from it reaches the caller instead of becoming null.
		String url = UrlUtils.buildUrl(baseUrl ,addtionalParams);
		HttpGet mHttpGet=new HttpGet(url);
		HttpClient mHttpClient=new DefaultHttpClient();
	
		HttpResponse mHttpResponse = null;
		try
		{
			// Any failure here, such as no network or a bad host, is only printed and leaves
			// mHttpResponse null, which the check below turns into a null return.
			mHttpResponse=mHttpClient.execute(mHttpGet);
										
		}
		catch(Exception e){
			e.printStackTrace();
		}
		// Shutting down before the early return matters because the finally block below only
		// covers the parsing path.
		if (mHttpResponse == null) {
			mHttpClient.getConnectionManager().shutdown();
			return null;
		}
		// The body must be read fully before the connection manager is shut down in finally, since
		// shutting it down closes the underlying stream.
		try {
			return parseStringFromEntity(mHttpResponse.getEntity());
		} finally {
			mHttpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Reads the whole entity as text and returns it, or null if getting or reading the content
	 * throws; a null entity raises an exception here that is caught the same way. Any text read
	 * before the failure is dropped, because result is only assigned after the loop ends.
	 */
	public static String parseStringFromEntity(HttpEntity mHttpEntity)
	{
		String result=null;
		BufferedReader br=null;
		
		try
		{
			InputStream mInputStream=mHttpEntity.getContent();			
			
			// InputStreamReader without a charset decodes with the platform default, so a body in
			// another encoding can be garbled.
			br=new BufferedReader(new InputStreamReader(mInputStream));
			StringBuffer buffer=new StringBuffer();
			String line="";
			
		
			
			// readLine strips line terminators and nothing is added back, so lines are joined
			// directly; a body "a\nb" comes back as "ab". An empty body yields "", not null.
			while((line=br.readLine())!=null)
			{
				buffer.append(line);
			}
			
			result=buffer.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// br stays null when getContent throws, so it is closed only if it was opened; a
			// failure while closing is printed and does not change the returned result.
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}

	/**
	 * Builds a paged listing request and returns the service's reply. The url parameter is not
	 * used in the body; the request always goes to the fixed endpoint below.
	 */
	public static String doPost(String url, String name, String sessionid, String Type,
			String PhoneType, int curPage, int offsetCount,
			int classOne, String classTwo, String order,
			int payType, String orderType) {

		// Numbers are sent as JSON strings, so curPage 2 and offsetCount 20 go out as "2" and
		// "20", not as numbers.
		String CurPage = curPage + "";
		String OffsetCount = offsetCount + "";
		String ClassOne = classOne + "";
		// classTwo must not be null here, or equals throws before the try and the exception
		// reaches the caller. When it matches this one code, classTwo is sent as an empty string.
		if (classTwo.equals("50096")) {
			classTwo = "";
		}
		try {
			JSONObject sortPostJsonObj = new JSONObject();
			sortPostJsonObj.put("payType", payType + "");
			sortPostJsonObj.put("orderType", orderType);
			sortPostJsonObj.put("sessionid", sessionid);
			sortPostJsonObj.put("name", name);
			sortPostJsonObj.put("type", Type);
			sortPostJsonObj.put("machine", PhoneType);
			sortPostJsonObj.put("curPage", CurPage);
			sortPostJsonObj.put("offsetCount", OffsetCount);
			sortPostJsonObj.put("classOne", ClassOne);
			sortPostJsonObj.put("classTwo", classTwo);
			sortPostJsonObj.put("downloadUrl", "1");
			sortPostJsonObj.put("order", order);
			// Launcher's value wins whenever it is non-null; MainTheme's static value is the
			// fallback. The same choice is made for channelId and version below.
			sortPostJsonObj.put("imei", Launcher.imei == null ? MainTheme.sImei
					: Launcher.imei);
			sortPostJsonObj.put("channelId",
					Launcher.chanleId == null ? MainTheme.sChannelId
							: Launcher.chanleId);
			sortPostJsonObj.put(
					"version",
					Launcher.versionName == null ? MainTheme.sVersion
							: Launcher.versionName);

			Logger.i("json : =", sortPostJsonObj.toString());
			LauncherHttpService httpService = new LauncherHttpService();
			String resultStr = httpService.getResposeStr("https://apitest.example/themes/default/index", sortPostJsonObj);
			return resultStr;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Same request shape as doPost, plus a movingShow flag, and without the special classTwo code
	 * being cleared. As there, a null classTwo throws before the try.
	 */
	public static String dopost_deskTheme(String url, String name, String sessionid, String Type,
			String PhoneType, int curPage, int offsetCount,
			int classOne, String classTwo, String order,
			int payType, String orderType) {
		
		String CurPage = curPage + "";
		String OffsetCount = offsetCount + "";
		String ClassOne = classOne + "";
		// movingShow is 1 only when classTwo is exactly empty, otherwise 0; unlike the counters it
		// is put as a JSON number, not a string.
		int movingShow = 0;
		if (classTwo.equals("")) {
			movingShow = 1;
		}
		try {
			JSONObject sortPostJsonObj = new JSONObject();
			sortPostJsonObj.put("payType", payType + "");
			sortPostJsonObj.put("orderType", orderType);
			sortPostJsonObj.put("sessionid", sessionid);
			sortPostJsonObj.put("name", name);
			sortPostJsonObj.put("type", Type);
			sortPostJsonObj.put("machine", PhoneType);
			sortPostJsonObj.put("curPage", CurPage);
			sortPostJsonObj.put("offsetCount", OffsetCount);
			sortPostJsonObj.put("classOne", ClassOne);
			sortPostJsonObj.put("classTwo", classTwo);
			sortPostJsonObj.put("downloadUrl", "1");
			sortPostJsonObj.put("order", order);
			sortPostJsonObj.put("movingShow", movingShow);
			sortPostJsonObj.put("imei", Launcher.imei == null ? MainTheme.sImei
					: Launcher.imei);
			sortPostJsonObj.put("channelId",
					Launcher.chanleId == null ? MainTheme.sChannelId
							: Launcher.chanleId);
			sortPostJsonObj.put(
					"version",
					Launcher.versionName == null ? MainTheme.sVersion
							: Launcher.versionName);

			Logger.i("json : =", sortPostJsonObj.toString());

			LauncherHttpService httpService = new LauncherHttpService();
			String resultStr = httpService.getResposeStr("https://apitest.example/themes/default/index", sortPostJsonObj);
			return resultStr;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Requests one page of the "specia" list; only the page number and page size vary between
	 * calls, both sent as strings.
	 */
	public static String doPostZhuanti(int curPage,int offsetCount) {

		String CurPage = curPage + "";
		String OffsetCount = offsetCount + "";
		
		try {
			JSONObject sortPostJsonObj = new JSONObject();
			// The literal text "sessionid" is sent as the session value here and in most later
			// requests; only doPost, dopost_deskTheme and search send a caller-given session.
			sortPostJsonObj.put("sessionid", "sessionid");
			sortPostJsonObj.put("name", "specia");
			sortPostJsonObj.put("curPage", CurPage);
			sortPostJsonObj.put("offsetCount", OffsetCount);
			sortPostJsonObj.put("imei", Launcher.imei == null ? MainTheme.sImei
					: Launcher.imei);
			sortPostJsonObj.put("channelId",
					Launcher.chanleId == null ? MainTheme.sChannelId
							: Launcher.chanleId);
			sortPostJsonObj.put(
					"version",
					Launcher.versionName == null ? MainTheme.sVersion
							: Launcher.versionName);

			Logger.i("json : =", sortPostJsonObj.toString());
			
			LauncherHttpService httpService = new LauncherHttpService();
			String resultStr = httpService.getResposeStr("https://apitest.example/themes/default/index", sortPostJsonObj);
			return resultStr;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Fetches the entries of one "speciainfo" item; the id is sent as a string under "resourceId",
	 * so 15 goes out as "15".
	 */
	public static String doPostZhuantiList(int resouceId) {

		String resource_id = resouceId + "";
		
		try {
			JSONObject sortPostJsonObj = new JSONObject();
			sortPostJsonObj.put("sessionid", "sessionid");
			sortPostJsonObj.put("name", "speciainfo");
			sortPostJsonObj.put("resourceId", resource_id);
			sortPostJsonObj.put("imei", Launcher.imei == null ? MainTheme.sImei
					: Launcher.imei);
			sortPostJsonObj.put("channelId",
					Launcher.chanleId == null ? MainTheme.sChannelId
							: Launcher.chanleId);
			sortPostJsonObj.put(
					"version",
					Launcher.versionName == null ? MainTheme.sVersion
							: Launcher.versionName);

			Logger.i("json : =", sortPostJsonObj.toString());
			
			LauncherHttpService httpService = new LauncherHttpService();
			String resultStr = httpService.getResposeStr("https://apitest.example/themes/default/index", sortPostJsonObj);
			return resultStr;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Sends a "search" request with the user's text under "key", plus type, machine, paging and
	 * classId, all as strings.
	 */
	public static String search(String sessionid, String Type,
			String PhoneType, int curPage, int offsetCount,
			int classId, String content) {
		
		String CurPage = curPage + "";
		String OffsetCount = offsetCount + "";
		
		try {
			JSONObject sortPostJsonObj = new JSONObject();
			sortPostJsonObj.put("sessionid", sessionid);
			sortPostJsonObj.put("name", "search");
			sortPostJsonObj.put("type", Type);
			sortPostJsonObj.put("machine", PhoneType);
			sortPostJsonObj.put("curPage", CurPage);
			sortPostJsonObj.put("offsetCount", OffsetCount);
			sortPostJsonObj.put("classId", classId + "");
			sortPostJsonObj.put("key", content);
			// versionSDK is the fixed string "7" for every search, whatever device the code runs
			// on.
			sortPostJsonObj.put("versionSDK", "7");
			sortPostJsonObj.put("imei", Launcher.imei == null ? MainTheme.sImei
					: Launcher.imei);
			sortPostJsonObj.put("channelId",
					Launcher.chanleId == null ? MainTheme.sChannelId
							: Launcher.chanleId);
			sortPostJsonObj.put(
					"version",
					Launcher.versionName == null ? MainTheme.sVersion
							: Launcher.versionName);

			Logger.i("json : =", sortPostJsonObj.toString());
			
			LauncherHttpService httpService = new LauncherHttpService();
			String resultStr = httpService.getResposeStr("https://apitest.example/themes/default/index", sortPostJsonObj);
			return resultStr;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends an update query under the caller's name and session. The imei parameter is not what is
	 * sent; the imei field uses the Launcher or MainTheme value like the other requests, and
	 * mContext is not read.
	 */
	public static String doPostUpdate(Context mContext, String name, String sessionid, String imei) {
		String Updatename = name;
		String Updatesessionid = sessionid;
		// screen is the fixed string "480x800" for every call, unlike doGetUrl, which sends the
		// measured size from Constant.
		String screen = "480x800";
		try {
			JSONObject json = new JSONObject();// 初始化Json对象

			json.put("sessionid", Updatesessionid);
			json.put("name", Updatename);
			json.put("screen", screen);
			json.put("imei", Launcher.imei == null ? MainTheme.sImei
					: Launcher.imei);
			json.put("channelId",
					Launcher.chanleId == null ? MainTheme.sChannelId
							: Launcher.chanleId);
			json.put("version",
					Launcher.versionName == null ? MainTheme.sVersion
							: Launcher.versionName);

			// The request and the reply are both logged, so the reply can be checked in the log
			// alongside what was sent.
			Logger.i("json=", "jsb=" + json.toString());
			LauncherHttpService httpService = new LauncherHttpService();
			String resultStr = httpService.getResposeStr("https://apitest.example/themes/default/index", json);
			Logger.i("json=", "jsb-result===" + resultStr);
			return resultStr;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Asks for the "detail" of one resource, keyed by type, machine and the resource id sent as a
	 * string.
	 */
	public static String doPostDetail(String Type, String PhoneType, int resourceID) {

		try {
			JSONObject sortPostJsonObj = new JSONObject();

			sortPostJsonObj.put("sessionid", "sessionid");
			sortPostJsonObj.put("name", "detail");
			sortPostJsonObj.put("type", Type);
			sortPostJsonObj.put("machine", PhoneType);
			sortPostJsonObj.put("resourceId", resourceID + "");

			sortPostJsonObj.put("imei", Launcher.imei == null ? MainTheme.sImei
					: Launcher.imei);
			sortPostJsonObj.put("channelId",
					Launcher.chanleId == null ? MainTheme.sChannelId
							: Launcher.chanleId);
			sortPostJsonObj.put(
					"version",
					Launcher.versionName == null ? MainTheme.sVersion
							: Launcher.versionName);

			Logger.i("json : =", sortPostJsonObj.toString());

			LauncherHttpService httpService = new LauncherHttpService();
			String resultStr = httpService.getResposeStr("https://apitest.example/themes/default/index", sortPostJsonObj);
			return resultStr;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Requests the "subclass" list for a class.
	 */
	public static String doPostType(int classId) {

		try {
			JSONObject sortPostJsonObj = new JSONObject();

			sortPostJsonObj.put("sessionid", "sessionid");
			sortPostJsonObj.put("name", "subclass");
			// classId goes in as a JSON number here, while search sends classId as a string; the
			// two requests encode the same kind of id differently.
			sortPostJsonObj.put("classId", classId);

			sortPostJsonObj.put("imei", Launcher.imei == null ? MainTheme.sImei
					: Launcher.imei);
			sortPostJsonObj.put("channelId",
					Launcher.chanleId == null ? MainTheme.sChannelId
							: Launcher.chanleId);
			sortPostJsonObj.put(
					"version",
					Launcher.versionName == null ? MainTheme.sVersion
							: Launcher.versionName);

			Logger.i("json : =", sortPostJsonObj.toString());

			LauncherHttpService httpService = new LauncherHttpService();
			String resultStr = httpService.getResposeStr("https://apitest.example/themes/default/index", sortPostJsonObj);
			return resultStr;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Requests the "appstore" data for a type and machine, with no paging fields.
	 */
	public static String doPostAppStoreDetail(String Type, String PhoneType) {

		try {
			JSONObject sortPostJsonObj = new JSONObject();

			sortPostJsonObj.put("sessionid", "sessionid");
			sortPostJsonObj.put("name", "appstore");
			sortPostJsonObj.put("type", Type);
			sortPostJsonObj.put("machine", PhoneType);

			sortPostJsonObj.put("imei", Launcher.imei == null ? MainTheme.sImei
					: Launcher.imei);
			sortPostJsonObj.put("channelId",
					Launcher.chanleId == null ? MainTheme.sChannelId
							: Launcher.chanleId);
			sortPostJsonObj.put(
					"version",
					Launcher.versionName == null ? MainTheme.sVersion
							: Launcher.versionName);

			Logger.i("json : =", sortPostJsonObj.toString());

			LauncherHttpService httpService = new LauncherHttpService();
			String resultStr = httpService.getResposeStr("https://apitest.example/themes/default/index", sortPostJsonObj);
			return resultStr;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Requests an "adver" entry for a given size and pos, both passed through as given.
	 */
	public static String doPostAdver(String size, String pos) {

		try {
			JSONObject sortPostJsonObj = new JSONObject();

			// The session is an empty string in this request, not the literal "sessionid" text
			// sent by most others.
			sortPostJsonObj.put("sessionid", "");
			sortPostJsonObj.put("name", "adver");
			sortPostJsonObj.put("size", size);
			sortPostJsonObj.put("pos", pos);

			sortPostJsonObj.put("imei", Launcher.imei == null ? MainTheme.sImei
					: Launcher.imei);
			sortPostJsonObj.put("channelId",
					Launcher.chanleId == null ? (MainTheme.sChannelId)
							: Launcher.chanleId);
			sortPostJsonObj.put(
					"version",
					Launcher.versionName == null ? MainTheme.sVersion
							: Launcher.versionName);

			Logger.i("json : =", sortPostJsonObj.toString());

			LauncherHttpService httpService = new LauncherHttpService();
			String resultStr = httpService.getResposeStr("https://apitest.example/themes/default/index", sortPostJsonObj);
			return resultStr;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Sends a "suggest" request built entirely from the caller's values, and returns the reply or
	 * null when anything throws.
	 */
	public static String doPostFeedback(String content,
			String contact, String appVersion, String aVersion,
			String memory, String imei, String mobileInfos,
			String phoneNumber, String channelId) {

		String result = null;
		try {
			JSONObject sortPostJsonObj = new JSONObject();
			sortPostJsonObj.put("sessionid", "sessionid");
			sortPostJsonObj.put("context", content);
			sortPostJsonObj.put("contact", contact);
			sortPostJsonObj.put("appVersion", appVersion);
			sortPostJsonObj.put("aVersion", aVersion);
			sortPostJsonObj.put("memory", memory);
			// imei and channelId come straight from the parameters here, with no Launcher or
			// MainTheme fallback, so a null argument is put as given.
			sortPostJsonObj.put("imei", imei);
			sortPostJsonObj.put("mobileInfos", mobileInfos);
			sortPostJsonObj.put("phoneNumber", phoneNumber);
			sortPostJsonObj.put("channelId", channelId);
			sortPostJsonObj.put("name", "suggest");
			// version is always MainTheme.sVersion here, even when Launcher.versionName is set.
			sortPostJsonObj.put("version", MainTheme.sVersion);

			Logger.i("json : =", sortPostJsonObj.toString());

			LauncherHttpService httpService = new LauncherHttpService();
			result = httpService.getResposeStr("https://apitest.example/themes/default/index", sortPostJsonObj);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Requests a "teamworkurl" entry for a key, along with the screen size; mContext is not read.
	 */
	public static String doGetUrl(String key,Context mContext){

		try{
			JSONObject json = new JSONObject();// 初始化Json对象
			
			json.put("sessionid", "sessionid");
			json.put("name", "teamworkurl");
			// physics joins Constant's width and height with an "x"; a 720 by 1280 screen is sent
			// as "720x1280". The values are read at call time, so they must be set before this
			// runs.
			json.put("physics",Constant.screen_width+"x"+Constant.screen_height);
			json.put("key", key);
			
			json.put("imei", Launcher.imei == null ? MainTheme.sImei
					: Launcher.imei);
			json.put("channelId",
					Launcher.chanleId == null ? MainTheme.sChannelId
							: Launcher.chanleId);
			json.put("version",
					Launcher.versionName == null ? MainTheme.sVersion
							: Launcher.versionName);
			Logger.i("json : =", json.toString());
			
			LauncherHttpService httpService = new LauncherHttpService();
			String resultStr = httpService.getResposeStr("https://apitest.example/themes/default/index", json);
			return resultStr;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	

	/**
	 * Asks whether user uid has paid for a resource, sending commodity_id as a string under
	 * "resourceId"; the reply string is returned unparsed.
	 */
	public static String isBuy(int commodity_id,String uid) {
			try {

				JSONObject json = new JSONObject();// 初始化Json对象

				json.put("sessionid", "sessionid");
				json.put("name", "ispay");
				json.put("uid", uid);
				json.put("resourceId", commodity_id + "");

				json.put("imei", Launcher.imei == null ?MainTheme.sImei
						: Launcher.imei);
				json.put("channelId",
						Launcher.chanleId == null ?MainTheme.sChannelId
								: Launcher.chanleId);
				json.put("version",
						Launcher.versionName == null ?MainTheme.sVersion
								: Launcher.versionName);
				Logger.i("json : =", json.toString());

				LauncherHttpService httpService = new LauncherHttpService();
				String resultStr = httpService.getResposeStr("https://apitest.example/themes/default/index", json);
				return resultStr;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
	}
	
	//激活
	public static String doPostisActive(Context mContext,String imei) {
		
		try {
			JSONObject json = new JSONObject();// 初始化Json对象
			
			json.put("sessionid", "sessionid");
			// channel_id comes from the app's string resources, so mContext must be non-null; it
			// is sent next to the channelId field, which comes from Launcher or MainTheme. The
			// imei parameter is not what is sent for imei.
			json.put("channel_id", mContext.getResources().getString(R.string.channel_id));
			json.put("platform", "7");
			json.put("name", "active");
			json.put("imei", Launcher.imei == null ? MainTheme.sImei
					: Launcher.imei);
			json.put("channelId",
					Launcher.chanleId == null ? MainTheme.sChannelId
							: Launcher.chanleId);
			json.put("version",
					Launcher.versionName == null ? MainTheme.sVersion
							: Launcher.versionName);
			Logger.i("json=", json.toString());

			LauncherHttpService httpService = new LauncherHttpService();
			String resultStr = httpService.getResposeStr("https://apitest.example/themes/default/index", json);
			Logger.i("json=", "result=" + resultStr);
			return resultStr;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fetches suggestions with a fixed count of "3". The imei and channelId fields use the
	 * Launcher or MainTheme values, not the parameters, and mContext is not read.
	 */
	public static String doGetsuggest(Context mContext,String imei, String channelId){

			try{
				JSONObject json = new JSONObject();// 初始化Json对象
				json.put("sessionid", "sessionid");
				json.put("count", "3");
				json.put("name", "getsuggest");
				json.put("imei", Launcher.imei == null ? MainTheme.sImei
						: Launcher.imei);
				json.put("channelId",
						Launcher.chanleId == null ? MainTheme.sChannelId
								: Launcher.chanleId);
				json.put("version",
						Launcher.versionName == null ? MainTheme.sVersion
								: Launcher.versionName);
				Logger.i("json : =", json.toString());
				
				LauncherHttpService httpService = new LauncherHttpService();
				String resultStr = httpService.getResposeStr("https://apitest.example/themes/default/index", json);
				return resultStr;
			}catch (Exception e){
				e.printStackTrace();	
			}
			return null;
	}
	

	public static String doGetMessage(){
		
			try{
				HttpPost httpPost=new HttpPost("https://apitest.example/themes/default/index");
				JSONObject json = new JSONObject();// 初始化Json对象
				json.put("sessionid", "sessionid");
				// Messages are fetched with a fixed page size of "10" and no page number.
				json.put("offsetCount", "10");
				json.put("name", "message");
				json.put("imei", Launcher.imei == null ? MainTheme.sImei
						: Launcher.imei);
				json.put("channelId",
						Launcher.chanleId == null ? MainTheme.sChannelId
								: Launcher.chanleId);
				json.put("version",
						Launcher.versionName == null ? MainTheme.sVersion
								: Launcher.versionName);
				Logger.i("json : =", json.toString());
				
				LauncherHttpService httpService = new LauncherHttpService();
				String resultStr = httpService.getResposeStr("https://apitest.example/themes/default/index", json);
				return resultStr;
			}catch (Exception e) {
				e.printStackTrace();
			}
			return null;
	}

	
	/**
	 * Posts a comment with a star rating. Each value is concatenated with "" before being put, so
	 * a null uid or context is sent as the text "null" rather than being left out.
	 */
	public static String doPostcomment(int resourceid,String uid,int star,String context){
			try{
				JSONObject json = new JSONObject();// 初始化Json对象
				json.put("sessionid", "sessionid");
				json.put("name", "comment");
				json.put("resourceId", resourceid+"");
				json.put("uid", uid+"");
				json.put("star",star+"") ;
				json.put("context", context+"");

				json.put("imei", Launcher.imei == null ? MainTheme.sImei
						: Launcher.imei);
				json.put("channelId",
						Launcher.chanleId == null ? MainTheme.sChannelId
								: Launcher.chanleId);
				json.put("version",
						Launcher.versionName == null ? MainTheme.sVersion
								: Launcher.versionName);
				Logger.i("json : =", json.toString());

				LauncherHttpService httpService = new LauncherHttpService();
				String resultStr = httpService.getResposeStr("https://apitest.example/themes/default/index", json);
				return resultStr;
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
	}
	
	
	/**
	 * Fetches one page of comments for a resource; resourceid, curPage and offsetCount all go out
	 * as strings.
	 */
	public static String doGetcomment(int resourceid,int curPage,int offsetCount){

			
			try{
				JSONObject json = new JSONObject();// 初始化Json对象
				json.put("sessionid", "sessionid");
				json.put("name", "getcomment");
				json.put("resourceId", resourceid+"");
				json.put("curPage", curPage+"");
				json.put("offsetCount", offsetCount+"") ;
				
				json.put("imei", Launcher.imei == null ? MainTheme.sImei
						: Launcher.imei);
				json.put("channelId",
						Launcher.chanleId == null ? MainTheme.sChannelId
								: Launcher.chanleId);
				json.put("version",
						Launcher.versionName == null ? MainTheme.sVersion
								: Launcher.versionName);
				Logger.i("json : =", json.toString());

				LauncherHttpService httpService = new LauncherHttpService();
				String resultStr = httpService.getResposeStr("https://apitest.example/themes/default/index", json);
				return resultStr;
			}catch (Exception e){
				e.printStackTrace();
			}
			return null;
	}
	
	
	/**
	 * Sends a "downstat" request with funId set to the string "1"; mContext is not read.
	 */
	public static String doGetStartId(Context mContext,int funId){

		try{
			JSONObject json = new JSONObject();// 初始化Json对象
			
			json.put("sessionid", "sessionid");
			json.put("name", "downstat");
			json.put("funId", "1");
			
			json.put("imei", Launcher.imei == null ? MainTheme.sImei
					: Launcher.imei);
			json.put("channelId",
					Launcher.chanleId == null ? MainTheme.sChannelId
							: Launcher.chanleId);
			json.put("version",
					Launcher.versionName == null ? MainTheme.sVersion
							: Launcher.versionName);
			Logger.i("json : =", json.toString());

			LauncherHttpService httpService = new LauncherHttpService();
			String resultStr = httpService.getResposeStr("https://apitest.example/themes/default/index", json);
			return resultStr;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Reports a finished download. The caller's name becomes the request's "name" field, so it
	 * decides which request kind the service sees.
	 */
	public static String doDownloadEnd(int id,String name){
		
		try{
			JSONObject json = new JSONObject();// 初始化Json对象			

			json.put("sessionid", "sessionid");
			json.put("name", name);
			// The id goes in as a JSON number here, while most other requests send resourceId as a
			// string.
			json.put("resourceId", id);

			json.put("imei", Launcher.imei == null ? MainTheme.sImei
					: Launcher.imei);
			json.put("channelId",
					Launcher.chanleId == null ? MainTheme.sChannelId
							: Launcher.chanleId);
			json.put("version",
					Launcher.versionName == null ? MainTheme.sVersion
							: Launcher.versionName);
			// Unlike the other helpers, this one prints the request with System.out instead of
			// Logger.
			System.out.println("after download json=" + json);

			LauncherHttpService httpService = new LauncherHttpService();
			String resultStr = httpService.getResposeStr("https://apitest.example/themes/default/index", json);
			return resultStr;
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
}
