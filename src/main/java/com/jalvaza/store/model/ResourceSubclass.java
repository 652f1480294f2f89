/*
 * Holds one category's id, name and total, read and written through plain getters and setters.
 */
package com.jalvaza.store.model;

/** One category of the "subclass" reply. */
public class ResourceSubclass {
	/**
	 * Kept as a String, matching the String keys of the per-part category maps in CacheHoder.
	 */
	private String classId;
	private String className;
	private int total;

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
