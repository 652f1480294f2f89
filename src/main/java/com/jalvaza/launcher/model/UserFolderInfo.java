package com.jalvaza.launcher.model;

import android.content.ContentValues;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.icon.LauncherDrawableHelper;

import java.util.ArrayList;

/**
 * A folder made by the user (itemType 2). Its icon shows the first four items of its contents
 * in a 2x2 grid on the theme's folder base, with the open or closed shade.
 */
public class UserFolderInfo extends FolderInfo {

	private static final int THUMB_COUNT = 4;

	/** The items of the folder, in their stored order. */
	public ArrayList<ItemInfo> contents = new ArrayList<ItemInfo>();

	/** The extra column of the folder's row. */
	public String extra;

	private Drawable mIcon;

	private boolean mNeedUpdateIcon;

	public UserFolderInfo() {
		itemType = 2;
	}

	public void add(ItemInfo item) {
		contents.add(item);
	}

	public void remove(ItemInfo item) {
		contents.remove(item);
	}

	@Override
	public void onAddToDatabase(ContentValues values) {
		super.onAddToDatabase(values);
		values.put("title", title != null ? title.toString() : null);
		values.put("extra", extra);
	}

	/**
	 * Marks the icon stale; it is rebuilt the next time a view of the folder is bound.
	 */
	public void requestUpdateIcon() {
		mNeedUpdateIcon = true;
	}

	@Override
	public boolean needUpdateIcon() {
		return mNeedUpdateIcon || super.needUpdateIcon();
	}

	/**
	 * Builds the icons of the contents that have none yet (or only the raw default icon), so
	 * the folder icon can show them.
	 */
	public void updateContentsIconForThumb() {
		final Drawable rawDefault = LauncherApplication.getIconCache().getRawDefaultIcon();
		for (ItemInfo item : contents) {
			final Drawable icon = item.getIcon();
			if (icon == null || icon == rawDefault) {
				item.updateIcon();
			}
		}
	}

	@Override
	public Drawable getIcon() {
		return mIcon;
	}

	@Override
	public Drawable updateIcon() {
		final Drawable thumb = createThumb();
		if (opened) {
			mIcon = LauncherDrawableHelper.createFolderOpenIcon(thumb);
		} else {
			mIcon = LauncherDrawableHelper.createFolderCloseIcon(thumb);
		}
		mNeedUpdateIcon = false;
		return mIcon;
	}

	/**
	 * The first four icons of the contents, each in a quarter of an app icon's size. Items not
	 * shown yet (drawer folders) get their icon built here.
	 */
	private Drawable createThumb() {
		final Resources res = LauncherApplication.getInstance().getResources();
		final int size = res.getDimensionPixelSize(android.R.dimen.app_icon_size);
		final int cell = size / 2;
		final int padding = size / 16;
		final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		final int count = Math.min(THUMB_COUNT, contents.size());
		for (int n = 0; n < count; n++) {
			final ItemInfo item = contents.get(n);
			Drawable icon = item.getIcon();
			if (icon == null) {
				icon = item.updateIcon();
			}
			final int left = (n % 2) * cell + padding;
			final int top = (n / 2) * cell + padding;
			final Rect old = icon.copyBounds();
			icon.setBounds(left, top, left + cell - 2 * padding, top + cell - 2 * padding);
			icon.draw(canvas);
			icon.setBounds(old);
		}
		return new BitmapDrawable(res, bitmap);
	}

	/**
	 * A copy with copies of the contents, so that placing the copy does not move the items of
	 * this folder.
	 */
	@Override
	public UserFolderInfo copy() {
		final UserFolderInfo folder = (UserFolderInfo) super.copy();
		folder.contents = new ArrayList<ItemInfo>(contents.size());
		for (ItemInfo item : contents) {
			folder.contents.add(item.copy());
		}
		return folder;
	}
}
