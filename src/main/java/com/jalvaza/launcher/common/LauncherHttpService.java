/*
 * Detects the current network kind and performs blocking HTTP requests that return the response
 * body as a String, or null on any failure. checkNetworkStatus maps the active connection to a
 * GlobalConfig code. The request methods read GlobalConfig.CURRENT_NETWORK_STATE_TYPE and route
 * through getProxy only for the CMWAP and CTWAP codes. URLs starting with "https" are sent as POST
 * through HttpsURLConnection; the others use a new DefaultHttpClient per call, with redirects off.
 * The post variants all end in the synchronized getResposeStr, so posts on one instance run one at
 * a time.
 */
package com.jalvaza.launcher.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;

import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.store.parseJson.PhoneClient;
import com.jalvaza.utils.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class LauncherHttpService{
	
	private static LauncherHttpService instance = null;
	
	/**
	 * 检查当前网络连接状态
	 * @param context
	 * @return
	 */
	public static int checkNetworkStatus(Context context) {
	        // Returns IDLE when there is no usable network and WIFI for Wi-Fi; otherwise it
	        // classifies a mobile connection by its APN name from getExtraInfo. A missing or
	        // unknown APN falls back to CMWAP if an HTTP proxy host is configured, and CMNET if
	        // not. Example: APN "uniwap" gives CMWAP, while APN "xyz" with no proxy gives CMNET.
	        ConnectivityManager mConnectivity = (ConnectivityManager) context
	                .getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
	        if (info == null || !info.isAvailable()) {
	            return GlobalConfig.NETWORK_STATE_IDLE;
	        } else {
	            // This is an exact, case-sensitive match on the type name the platform reports for
	            // Wi-Fi; every other type goes on to the APN checks.
	            if(info.getTypeName().equals("WIFI")) {
	                return GlobalConfig.NETWORK_STATE_WIFI;
	            }else {
	            	String name = info.getExtraInfo();
	            	if (name == null || name.trim().length() == 0) {
						String proxyHost;
						// From API 13 the proxy comes from the http.proxyHost system property,
						// before that from android.net.Proxy.getHost; only the host's presence
						// matters here, not its port.
						if (Build.VERSION.SDK_INT >= 13) {
							proxyHost = System.getProperties().getProperty("http.proxyHost");
						}else {
							proxyHost = Proxy.getHost(context);
						}
						if (proxyHost != null) {
							return GlobalConfig.NETWORK_STATE_CMWAP;
						}
						return GlobalConfig.NETWORK_STATE_CMNET;
					}
	                // APN names are compared case-sensitively, so an upper-case variant not listed
	                // here reaches the proxy fallback below.
	                if (name.equals("cmnet") || name.equals("3gnet") || name.equals("uninet") || name.equals("ctnet") || name.equals("ctnet:CDMA") || name.equals("CTC")) {
	                	return GlobalConfig.NETWORK_STATE_CMNET;
	            	}
	                if (name.equals("cmwap") || name.equals("3gwap") || name.equals("uniwap")) {
	                	return GlobalConfig.NETWORK_STATE_CMWAP;
	                }else if("ctwap:CDMA".equals(name) || name.equals("ctwap") || name.equals("#777")) {
	                	return GlobalConfig.NETWORK_STATE_CTWAP;
	                }
					String proxyHost;
					if (Build.VERSION.SDK_INT >= 13) {
						proxyHost = System.getProperties().getProperty("http.proxyHost");
					}else {
						proxyHost = Proxy.getHost(context);
					}
					if (proxyHost != null) {
						return GlobalConfig.NETWORK_STATE_CMWAP;
					}
	                return GlobalConfig.NETWORK_STATE_CMNET;
	                
	            }
	        }
	    }
	
	 /**
     * doGet请求
     * 
     * @param url
     * @return
     */
    public String doGet(String url) {
        String resultStr = null;
        HttpClient mHttpClient = null;
        HttpEntity mHttpEntity = null;
        HttpGet mHttpGet = null;
        HttpResponse mHttpResponse = null;
        try {
        	HttpParams params = new BasicHttpParams();
        	// Proxy routing depends on the stored global state, not on a fresh checkNetworkStatus
        	// call, so it reflects whatever value was saved there last.
        	if (GlobalConfig.CURRENT_NETWORK_STATE_TYPE == GlobalConfig.NETWORK_STATE_CMWAP
                     || GlobalConfig.CURRENT_NETWORK_STATE_TYPE == GlobalConfig.NETWORK_STATE_CTWAP) {
                 HttpHost proxy = getProxy(LauncherApplication.getInstance());
                 params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
         	}
        	HttpConnectionParams.setConnectionTimeout(params,
                    GlobalConfig.HTTP_CONNECTION_TIMEOUT);
        	HttpConnectionParams.setSoTimeout(params, GlobalConfig.HTTP_SO_TIMEOUT);
        	HttpConnectionParams.setSocketBufferSize(params,
		                    GlobalConfig.HTTP_SOCKET_BUFFER_SIZE);
        	//不进行自动重定向
        	HttpClientParams.setRedirecting(params, false);
        	
            mHttpGet = new HttpGet(url);
            mHttpClient = new DefaultHttpClient(params);
            mHttpResponse = mHttpClient.execute(mHttpGet);
            // With redirects off, a 3xx answer also fails this check and yields null, as does any
            // status other than 200.
            if (mHttpResponse.getStatusLine().getStatusCode() == 200) { // 200表示链接成功
                mHttpEntity = mHttpResponse.getEntity();
                resultStr = PhoneClient.parseStringFromEntity(mHttpEntity);
            }

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("doGet异常：" + e.toString());
            // Any exception, including a timeout, becomes null, so callers cannot tell a failure
            // from a non-200 reply.
            resultStr = null;
        } finally {
            if (mHttpClient != null) {
                // Shutting down the per-call client's connection manager releases its connections;
                // no client is reused between calls.
                mHttpClient.getConnectionManager().shutdown();
            }
        }

        return resultStr;
    }

    public String getResponseStr(String url){
    	// The cast picks the String overload; a bare null would be ambiguous between String and
    	// JSONObject.
    	return getResposeStr(url, (String)null);
    }
	
	/**
	 * 提交请求
	 * @param url 提交的地址
	 * @param jObject 提交的地址的json参数，可能为null
	 * @return
	 */
	public synchronized String getResposeStr(String url, String jObject) {
		if(url.startsWith("https")){
			String resultStr = null;
	    	InputStream in = null;
	    	ByteArrayOutputStream out = null;
	    	HttpsURLConnection httpsCon = null;
	    	try {
	    		java.net.Proxy p = null;
	    		if (GlobalConfig.CURRENT_NETWORK_STATE_TYPE == GlobalConfig.NETWORK_STATE_CMWAP
	    				|| GlobalConfig.CURRENT_NETWORK_STATE_TYPE == GlobalConfig.NETWORK_STATE_CTWAP) {
	    			HttpHost proxy = getProxy(LauncherApplication.getInstance());
	    			if (proxy != null) {
	    				// The proxy is applied only in the WAP states and only when getProxy finds
	    				// one; otherwise the connection is direct.
	    				InetSocketAddress addr = new InetSocketAddress(proxy.getHostName(), Integer.valueOf(proxy.getPort()));
	    				p = new java.net.Proxy(java.net.Proxy.Type.HTTP, addr);
					}
	    		} 
	    		
	    		URL console = new URL(url);
	    		if (p != null) {
	    			httpsCon = (HttpsURLConnection) console.openConnection(p);
				}else {
					httpsCon = (HttpsURLConnection) console.openConnection();
				}
	    		// The request is always a POST; doOutput must be true before getOutputStream, and
	    		// a null jObject leaves the body empty.
	    		httpsCon.setDoInput(true);
	    		httpsCon.setDoOutput(true);
	    		httpsCon.setRequestMethod("POST");

	    		httpsCon.setConnectTimeout(GlobalConfig.HTTP_CONNECTION_TIMEOUT);
	    		httpsCon.setReadTimeout(GlobalConfig.HTTP_SO_TIMEOUT);
	    		//写入参数
	    		OutputStreamWriter writer = new OutputStreamWriter(
	    				httpsCon.getOutputStream(), "UTF-8");
	    		if (jObject != null) {
	    			writer.write(jObject);
	    		}
	    		writer.flush();
	    		writer.close();

	    		httpsCon.connect();
	    		// A status of 400 or above makes getInputStream throw IOException, which the catch
	    		// turns into a null result.
	    		System.out.println(httpsCon.getResponseCode());
	    		in = httpsCon.getInputStream();
	    		byte[] buffer = new byte[4096];
	    		out = new ByteArrayOutputStream();
	    		int readCount = -1;
	    		while ((readCount = in.read(buffer)) != -1) {
	    			out.write(buffer, 0, readCount);
	    		}
	    		// Decodes with the platform default charset, while the request body was written as
	    		// UTF-8.
	    		resultStr = new String(out.toByteArray());
	    		// The finally block still closes the streams and disconnects before this value
	    		// reaches the caller.
	    		return resultStr;

	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	} finally {
	    		if (in != null) {
	    			try {
	    				in.close();
	    			} catch (IOException e) {
	    				e.printStackTrace();
	    			}
	    		}
	    		if (out != null) {
	    			try {
	    				out.close();
	    			} catch (IOException e) {
	    				e.printStackTrace();
	    			}
	    		}
	    		if (httpsCon != null) {
	    			httpsCon.disconnect();
	    		}
	    	}
			return null;
		}
		
        String resultStr = null;
        HttpClient mHttpClient = null;
        HttpEntity mHttpEntity = null;
        HttpPost mHttpPost = null;
        HttpResponse mHttpResponse = null;
        try {
        	HttpParams params = new BasicHttpParams();
        	if (GlobalConfig.CURRENT_NETWORK_STATE_TYPE == GlobalConfig.NETWORK_STATE_CMWAP
        			|| GlobalConfig.CURRENT_NETWORK_STATE_TYPE == GlobalConfig.NETWORK_STATE_CTWAP) {
        		HttpHost proxy = getProxy(LauncherApplication.getInstance());
        		if (proxy != null) {
        			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				}
        	} 
        	HttpConnectionParams.setConnectionTimeout(params,
                    GlobalConfig.HTTP_CONNECTION_TIMEOUT);
        	HttpConnectionParams.setSoTimeout(params, GlobalConfig.HTTP_SO_TIMEOUT);
        	HttpConnectionParams.setSocketBufferSize(params,
		                    GlobalConfig.HTTP_SOCKET_BUFFER_SIZE);
        	
        	HttpClientParams.setRedirecting(params, false);
        	
        	
            mHttpClient = new DefaultHttpClient(params);
            mHttpPost = new HttpPost(url);
            // A null jObject sends a POST with no entity; otherwise the text is sent UTF-8
            // encoded.
            if (jObject != null) {
            	mHttpPost.setEntity(new StringEntity(jObject,"UTF-8"));
            }
            mHttpResponse = mHttpClient.execute(mHttpPost);
            if (mHttpResponse.getStatusLine().getStatusCode() == 200) { // 200表示链接成功
                mHttpEntity = mHttpResponse.getEntity();
                resultStr = parseStringFromEntry(mHttpEntity);
            }

        } catch (Exception e) {
            e.printStackTrace();
            resultStr = null;
        } finally {
            if (mHttpClient != null) {
                mHttpClient.getConnectionManager().shutdown();
            }
        }
        return resultStr;
    }
	
	public String getResposeStr(String url, JSONObject jObject) {
		// A null JSONObject becomes a null body; the call then takes the lock through the
		// synchronized String overload.
		String jsonStr = null;
		if (jObject != null) {
			jsonStr = jObject.toString();
		}
		return getResposeStr(url, jsonStr);
	}
    /**
     * 接收返回值 转换为String类型
     * 
     * @param mHttpEntity
     * @return
     */
    public String parseStringFromEntry(HttpEntity mHttpEntity) {
        String resultStr = null;
        StringBuffer sBuffer = new StringBuffer();
        InputStream mInputStream = null;
        BufferedReader mBufferedReader = null;
        String lineStr = null;
        try {
            // readLine drops line terminators, so lines are joined with no separator: a body
            // "a\nb" comes back as "ab". Bytes are decoded with the platform default charset.
            mInputStream = mHttpEntity.getContent();
            mBufferedReader = new BufferedReader(new InputStreamReader(
                    mInputStream));
            while ((lineStr = mBufferedReader.readLine()) != null) {
                sBuffer.append(lineStr);
            }
            resultStr = sBuffer.toString();
        } catch (Exception e) {
            // On an exception the partly read text is discarded, and null is logged and returned.
            e.printStackTrace();
        } 
        Logger.d("getString对服务器返回的数据做处理=" + resultStr);
        return resultStr;
    }

    public static HttpHost getProxy(Context context) {
        String proxyHost;

        HttpHost proxy = null;
        // From API 13 the host and port come from system properties. A non-numeric http.proxyPort
        // makes parseInt throw NumberFormatException, which the request methods catch as a
        // failure.
        if (Build.VERSION.SDK_INT >= 13) {
	        proxyHost = System.getProperties().getProperty("http.proxyHost");
	        // A proxy is returned only when both http.proxyHost and http.proxyPort are set.
	        String portStr = System.getProperties().getProperty("http.proxyPort");
	        if (proxyHost != null && portStr != null) {
	            proxy = new HttpHost(proxyHost, Integer.parseInt(portStr));
	        }
        } else {
	        // Before API 13 a proxy is built whenever a host exists, using whatever port
	        // Proxy.getPort returns.
	        proxyHost = Proxy.getHost(context);
	        int port = Proxy.getPort(context);
	
	        if (proxyHost != null) {
	            proxy = new HttpHost(proxyHost, port);
	        }
        }

        return proxy;
    }

}
