/*
 * Carries the reply's status code and stat id, both read-only.
 */
package com.jalvaza.store.model;

/** Reply of "downstat". */
public class StartID {
	private int status;
	private String statId;

	public int getStatus() {
		return status;
	}

	public String getStatId() {
		return statId;
	}
}
