/*
 * Holds one response with status, package name, error text, a count and a subList of Resource
 * entries, plus one Resource detail. Its fields are public and are also exposed through getters
 * and setters.
 */
package com.jalvaza.store.model;

import java.util.ArrayList;
import java.util.List;

public class ZhuantiResourceList {
	public int status;// 状态码
	public String name;// 商店的包名 （包名错误不跳转相关界面）
	public String err_sg;// 状态为0，输出错误信息
	public int total;// 返回包含Res经常个数
	/**
	 * Starts empty rather than null, but setList or setRes can replace it with null.
	 */
	public List<Resource> subList = new ArrayList<Resource>();// 列表数据，没有数据，置空
	public Resource resourceDetail;

	public List<Resource> getList() {
		return subList;
	}

	public void setList(List<Resource> list) {
		this.subList = list;
	}

	public Resource getResourceDetail() {
		return resourceDetail;
	}

	public void setResourceDetail(Resource resourceDetail) {
		this.resourceDetail = resourceDetail;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getErr_sg() {
		return err_sg;
	}

	public void setErr_sg(String err_sg) {
		this.err_sg = err_sg;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * getRes and setRes read and replace subList just as getList and setList do, so both pairs
	 * always see the same list.
	 */
	public List<Resource> getRes() {
		return subList;
	}

	public void setRes(List<Resource> res) {
		this.subList = res;
	}

	@Override
	public String toString() {
		// Output is labelled ResourceList and prints the subList under the key list.
		return "ResourceList [status=" + status + ", name=" + name
				+ ", err_sg=" + err_sg + ", total=" + total + ", list="
				+ subList + ", resourceDetail=" + resourceDetail + "]";
	}

}
