package com.jalvaza.store.parseJson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UrlUtils {

	/**
	 * Appends the parameters to baseUrl as a query, each name and value URL-encoded in UTF-8, e.g.
	 * ("http://h/p", {a=1, b=x y}) gives "http://h/p?a=1&b=x+y". A base that already holds a "?"
	 * gets the parameters after "&".
	 */
	public static String buildUrl(String baseUrl, Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return baseUrl;
		}
		StringBuilder sb = new StringBuilder(baseUrl);
		char sep = baseUrl.indexOf('?') >= 0 ? '&' : '?';
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				sb.append(sep);
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8"));
				sb.append('=');
				if (e.getValue() != null) {
					sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
				sep = '&';
			}
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}
		return sb.toString();
	}
}
