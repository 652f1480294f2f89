package com.jalvaza.store.model;

public class UpdateDetail {
	public String version;// 更新的版本，客户端和服务端比较是否更新
	public String downloadUrl;// 更新的下载链接
	public String description;// 更新介绍内容
	public String datetime;// 商店更新时间
}
