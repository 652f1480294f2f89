package com.jalvaza.store.model;

/**
 * One store resource (theme, plug-in, wallpaper or app) as the server sends it in "list",
 * "subList" and "resourceDetail". Gson fills the fields by their names.
 */
public class Resource {
	public int resourceId;
	public String resourceName;
	public String packageName;
	public int classOne;// 50054 主题, 50058 插件, 50096 壁纸, 其他为软件
	public String className;
	public String price;// "0.00" 为免费
	public String fileSize;// KB
	public float star;
	public String iconUrl;
	public String pic;
	public String[] smallPic;
	public String[] multiplePic;
	public String downloadUrl;
	public String description;
	public String updateAt;
	public int downs;
	public String authorName;

	public int getResourceId() {
		return resourceId;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getClassOne() {
		return classOne;
	}
}
