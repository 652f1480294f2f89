package com.jalvaza.store.model;

/** Reply of "ispay": ispay "T" means the user has bought the resource. */
public class isPay {
	private String ispay;

	public String getIspay() {
		return ispay;
	}
}
