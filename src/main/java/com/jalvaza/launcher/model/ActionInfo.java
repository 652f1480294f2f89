/*
 * Represents a fixed launcher action, identified by actionId, as a placeable item that stores its
 * title and action id to the database. updateIcon picks a themed drawable for the action through
 * LauncherDrawableHelper and passes it through the shared IconBuilder. Equality and hashing use
 * actionId alone, so two entries for the same action are treated as one.
 */
package com.jalvaza.launcher.model;

import android.content.ContentValues;
import android.graphics.drawable.Drawable;

import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.icon.IconBuilder;
import com.jalvaza.launcher.icon.LauncherDrawableHelper;

public class ActionInfo extends ItemInfo {

	/**
	 * Chooses the drawable in updateIcon and is the only field that equals and hashCode compare.
	 */
	public int actionId;

	public String title;

	public Drawable icon;

	/**
	 * Set to true by the end of every updateIcon call. The copy constructor does not carry it
	 * over.
	 */
	public boolean filtered;

	public ActionInfo() {
		itemType = 5;
	}

	/**
	 * The copy shares the same Drawable instance as the source.
	 */
	public ActionInfo(ActionInfo info) {
		this();
		actionId = info.actionId;
		title = info.title;
		icon = info.icon;
	}

	@Override
	public void onAddToDatabase(ContentValues values) {
		super.onAddToDatabase(values);
		values.put("title", title);
		values.put("action", actionId);
	}

	@Override
	public Drawable getIcon() {
		return icon;
	}

	/**
	 * Cases 0 to 3 and 5 use buildRawIcon. Case 4 uses the framed buildIcon when the theme has no
	 * "action_theme_settings" drawable. Any unlisted id gets "ic_launcher_home".
	 */
	@Override
	public Drawable updateIcon() {
		final IconBuilder builder = LauncherApplication.getIconCache().getIconBuilder();
		filtered = false;
		switch (actionId) {
		case 0: // all apps
			icon = builder.buildRawIcon(LauncherDrawableHelper.getIcDrawable("ic_allapps"));
			break;
		case 1: // edit
			icon = builder.buildRawIcon(LauncherDrawableHelper.getIcDrawable("action_edit"));
			break;
		case 2: // system settings
			icon = builder.buildRawIcon(LauncherDrawableHelper.getIcDrawable("action_system_settings"));
			break;
		case 3: // desktop settings
			icon = builder.buildRawIcon(LauncherDrawableHelper.getIcDrawable("action_desktop_settings"));
			break;
		case 4: { // theme settings
			boolean exist = LauncherDrawableHelper.hasDrawable("action_theme_settings");
			if (exist) {
				icon = builder.buildRawIcon(LauncherDrawableHelper.getIcDrawable("action_theme_settings"));
			} else {
				icon = builder.buildIcon(LauncherDrawableHelper.getIcDrawable("action_theme_settings"));
			}
			filtered = true;
			break;
		}
		case 5: { // app store
			icon = builder.buildRawIcon(LauncherDrawableHelper.getIcDrawable("action_appstore"));
			filtered = true;
			break;
		}
		case -1: // blank dockbar slot
			icon = LauncherDrawableHelper.getIcDrawable("dockbar_blank");
			break;
		default:
			icon = LauncherDrawableHelper.getIcDrawable("ic_launcher_home");
			break;
		}

		// Runs for every rebuilt icon except cases 4 and 5, and then sets filtered.
		if (!filtered) {
			// The builder is shared and its chained calls keep state between steps, so the chain
			// runs under the same lock that LauncherDrawableHelper's folder builders take.
			synchronized (builder) {
				icon = builder.setIcon(icon).processPrepare().processRawIcon().getResult();
			}
			filtered = true;
		}

		return icon;
	}

	@Override
	public CharSequence getTitle() {
		return title;
	}

	@Override
	public ActionInfo copy() {
		return new ActionInfo(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + actionId;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ActionInfo other = (ActionInfo) obj;
		if (actionId != other.actionId)
			return false;
		return true;
	}

}
