package com.jalvaza.store.model;

/** One topic of the "specia" reply. */
public class Zhuanti {
	public int resourceId;
	public String name;
	public String iconUrl;
	public String subTotal;// 专题中的资源个数
}
