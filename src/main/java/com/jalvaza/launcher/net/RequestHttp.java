/*
 * Posts a JSON body to a URL with Apache HttpClient and returns the response text, or null when
 * the status is not 200 or any exception occurs. It also checks whether the active network is
 * Wi-Fi and stores the answer in a static flag. The inner receiver reruns that check on every
 * broadcast it gets.
 */
package com.jalvaza.launcher.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalvaza.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class RequestHttp {

	private Context context;
	/**
	 * Shared by every instance, and each getNetworkState call overwrites it, so it holds the
	 * result of the latest check made by any instance.
	 */
	public static boolean isWifiState = false;
	public String NET_WIFI = "WIFI";
	
	public RequestHttp(Context context){
		this.context = context;
	}
	
    public RequestHttp(String urlStr, int type, Context context) {
        this.context=context;
    }
    /**
     * Each call makes its own client, sends the JSON text as a UTF-8 POST entity and shuts the
     * client down afterwards. A null jsonObject throws inside the try, so the method returns null.
     */
    public String getResposeStr(String urlStr,JSONObject jsonObject)
    {

        String str=null;
        HttpClient client=new DefaultHttpClient();
        HttpResponse httpResponse=null;
        HttpPost httpPost=null;
        try 
        {
            httpPost=new HttpPost(urlStr);
            httpPost.setEntity(new StringEntity(jsonObject.toString(),"UTF-8"));
            httpResponse=client.execute(httpPost);


            // Any other status leaves str null, even if the server sent a body.
            if(httpResponse.getStatusLine().getStatusCode()==200)  //成功回调
            {		
                str = parseStringFromEntry(httpResponse.getEntity());		
            }
            if(client != null){
            	client.getConnectionManager().shutdown();
            }

        } catch (Exception e) {
            e.printStackTrace();
            str = null;
            // The shutdown is repeated on the failure path so the client is released whether or
            // not the request worked.
            client.getConnectionManager().shutdown();
        } 
        return str;
    }

    /**
     * 解析返回的响应消息
     * @param mHttpEntity
     * @return
     */
    public String parseStringFromEntry(HttpEntity mHttpEntity){
    	// Stays null if reading fails, so a partly read body is dropped and null is returned.
    	String getString = null;
    	StringBuffer sBuffer = new StringBuffer();
        try {
			InputStream inputStream=mHttpEntity.getContent();
			BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream));
			String str=null;
			// readLine strips line breaks, so a body of "a\nb" comes back as "ab". Bytes are
			// decoded with the platform default charset because the reader is given none.
			while((str=reader.readLine())!=null){
			    sBuffer.append(str);
			}
			getString = sBuffer.toString();		
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.d("getString对服务器返回的数据做处理="+getString);
		return getString;
    }
    
    /**
     * Non-static, so it needs an outer instance, whose context the check uses. The refreshed value
     * is only stored in isWifiState; the return value is dropped.
     */
    public class NetWorkReceice extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			getNetworkState();
		}

	}
	
	/**
	 * 判断当前网络是否为WiFi
	 * @return
	 */
    public Boolean getNetworkState() {
		// When there is no active network, nInfo is null and the result is false; otherwise the
		// type name is compared with "WIFI" ignoring case.
		ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cManager.getActiveNetworkInfo();
		if (nInfo != null) {
			Logger.d("nInfo.getTypeName()="+nInfo.getTypeName());
		}
		if ((nInfo != null) && nInfo.getTypeName().equalsIgnoreCase(NET_WIFI)) { //当前网络是WiFi
			isWifiState = true;
		} else {
			isWifiState = false;
		}
		return isWifiState;
	}
}
