/*
 * Finds the real download address by requesting the URL without following redirects and returning
 * its Location header. Returns null if the request fails or no Location header is sent.
 */
package com.jalvaza.launcher.download;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 通过重定向地址获取真实的下载地址
 * 
 */
public class RedirectRequest implements URLRequester {

	private String url;

	public RedirectRequest(String url) {
		this.url = url;
	}

	@Override
	public String getTargetUrl() {
		HttpURLConnection urlcon = null;
		try {

			urlcon = (HttpURLConnection) new URL(url).openConnection();
			urlcon.setInstanceFollowRedirects(false); // 不允许自动跳转
			urlcon.connect();
			return urlcon.getHeaderField("location");// 重定向的地址
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (urlcon != null) {
				urlcon.disconnect();
			}
		}
		return null;
	}

}
