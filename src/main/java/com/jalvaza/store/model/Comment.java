package com.jalvaza.store.model;

/** One user comment of the "getcomment" reply. */
public class Comment {
	private String userName;
	private String createTime;
	private String message;

	public String getUserName() {
		return userName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getMessage() {
		return message;
	}
}
