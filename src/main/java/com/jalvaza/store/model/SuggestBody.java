/*
 * Holds one feedback entry, with the user's text and send time plus a reply and its time. The
 * fields are public and are also exposed through plain getters and setters.
 */
package com.jalvaza.store.model;

public class SuggestBody {
	public String gbody;// 反馈内容；反馈时为必填项
	public String gtime;// 发送反馈内容时间
	public String rebody;// 开发人员回复内容，客户端忽略此值
	public String retime;// 开发人员回复内容时间

	public String getGbody() {
		return gbody;
	}

	public void setGbody(String gbody) {
		this.gbody = gbody;
	}

	public String getGtime() {
		return gtime;
	}

	public void setGtime(String gtime) {
		this.gtime = gtime;
	}

	public String getRebody() {
		return rebody;
	}

	public void setRebody(String rebody) {
		this.rebody = rebody;
	}

	public String getRetime() {
		return retime;
	}

	public void setRetime(String retime) {
		this.retime = retime;
	}
}
