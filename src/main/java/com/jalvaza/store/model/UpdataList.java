/*
 * Update-check response with status, error text, package name, session id and latest release.
 */
package com.jalvaza.store.model;

public class UpdataList {
	public int status;// 状态码
	public String err_msg;
	public String name;// 商店包名
	public String sessionid;// 保存的id
	public UpdateDetail latest;
}
