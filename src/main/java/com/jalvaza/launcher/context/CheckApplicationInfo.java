/*
 * Wraps an item together with a checked flag for list rows. Equality and hash cover both fields,
 * so one item compares unequal to itself once its flag differs.
 */
package com.jalvaza.launcher.context;

import com.jalvaza.launcher.model.ItemInfo;

public class CheckApplicationInfo {
	ItemInfo itemInfo;
	boolean checked;
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The values 1231 and 1237 are the ones Boolean.hashCode uses for true and false.
		result = prime * result + (checked ? 1231 : 1237);
		result = prime * result
				+ ((itemInfo == null) ? 0 : itemInfo.hashCode());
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
		CheckApplicationInfo other = (CheckApplicationInfo) obj;
		if (checked != other.checked)
			return false;
		if (itemInfo == null) {
			if (other.itemInfo != null)
				return false;
		} else if (!itemInfo.equals(other.itemInfo))
			return false;
		return true;
	}
}
