package com.jalvaza.launcher.download;

/**
 * 此接口用来获取真实可用的下载地址，根据应用提供的情况，实现不同的方式的获取。 例如有些应用的下载地址需要通过后台Api获取
 */
public interface URLRequester {

	/**
	 * 
	 * @return 返回可用的下载地址
	 */
	public String getTargetUrl();
}
