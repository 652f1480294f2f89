package com.jalvaza.store.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of "message" (list of push messages) and of "comment" (status only). status 0 means the
 * request was accepted.
 */
public class MessageList {
	public int status;
	public List<MessageBody> list = new ArrayList<MessageBody>();

	public int getStatus() {
		return status;
	}

	/** One message: type "1" new theme, "3" new topic. */
	public static class MessageBody {
		private int id;
		private String type;
		private String title;
		private String message;

		public int getId() {
			return id;
		}

		public String getType() {
			return type;
		}

		public String getTitle() {
			return title;
		}

		public String getMessage() {
			return message;
		}
	}
}
