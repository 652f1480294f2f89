/*
 * Abstract item base adding a title and an opened flag for folders.
 */
package com.jalvaza.launcher.model;

public abstract class FolderInfo extends ItemInfo {

	public CharSequence title;

	public boolean opened;

	public FolderInfo() {
	}

	/**
	 * Only the ItemInfo part is copied; title and opened start unset.
	 */
	public FolderInfo(FolderInfo folderInfo) {
		super(folderInfo);
	}

	@Override
	public CharSequence getTitle() {
		return title;
	}
}
