package com.jalvaza.store.model;

import java.util.ArrayList;
import java.util.List;

/** Reply of "getcomment": a page of comments and the number of all comments. */
public class CommentList {
	private int total;
	public List<Comment> list = new ArrayList<Comment>();

	public int getTotal() {
		return total;
	}
}
