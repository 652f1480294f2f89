package com.jalvaza.store.model;

/** Reply of "teamworkurl": the partner download address. */
public class UrlBack {
	public String downloadURL;
}
