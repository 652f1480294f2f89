package com.jalvaza.launcher.download;

/**
 * 
 * 可获取URL的接口，用来抽象下载使用的数据(应用或更新包)
 */
public interface URLCarrier {

	/**
	 * @return 获取下载地址
	 */
	public String getUrl();

}
