/*
 * Plain holder for a text label and an integer image value, each with a getter and setter.
 */
package com.jalvaza.appwidgets;

public class SingleSwitchEntery {

	private String ic_tv;
	private int ic_img;

	public String getIc_tv() {
		return ic_tv;
	}
	public void setIc_tv(String ic_tv) {
		this.ic_tv = ic_tv;
	}
	public int getIc_img() {
		return ic_img;
	}
	public void setIc_img(int ic_img) {
		this.ic_img = ic_img;
	}

}
