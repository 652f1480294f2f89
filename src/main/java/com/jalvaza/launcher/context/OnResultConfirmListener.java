package com.jalvaza.launcher.context;

import com.jalvaza.launcher.model.ItemInfo;

import java.util.ArrayList;

/**
 * 编辑应用事件监听接口
 */
public interface OnResultConfirmListener {
	/**
	 * 编辑应用
	 * 
	 * @param hideApps
	 */
	public void onEditApps(ArrayList<ItemInfo> hideApps);
}
