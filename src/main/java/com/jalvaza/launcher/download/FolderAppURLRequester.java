/*
 * Builds a "folderappdown" API request and takes the download address from data.file_url in the
 * response. If the tag is a shortcut ApplicationInfo, it also updates and saves the shortcut's
 * package from data.package_name.
 */
package com.jalvaza.launcher.download;

import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.LauncherModel;
import com.jalvaza.launcher.model.ApplicationInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 获取空间应用的下载地址
 */
public class FolderAppURLRequester extends ApiRequest implements URLRequester {

    public FolderAppURLRequester(JSONObject requestJson) {
        super(requestJson);
    }

    @Override
    public String getTargetUrl() {
        JSONObject json = getResponseJson();
        String url = null;
        try {
            url = json.getJSONObject("data").getString("file_url");
            // mTag is inherited from ApiRequest. Only shortcut items with the launcher shortcut
            // action get their package corrected.
            if (this.mTag != null && this.mTag instanceof ApplicationInfo) {// 根据找回的包名，更新item
                final ApplicationInfo info = (ApplicationInfo) this.mTag;
                if ("com.jalvaza.launcher.ACTION_SHORTCUT".equals(info.intent.getAction())) {
                    String pkg = json.getJSONObject("data").getString("package_name");
                    if (pkg != null && pkg.length() > 0) {
                        String oldPkg = info.intent.getPackage();
                        // The database is written only when the returned package differs, so
                        // repeated lookups for the same app do not rewrite the row.
                        if (!pkg.equals(oldPkg)) {
                            info.intent.setPackage(pkg);
                            LauncherModel.updateItemInDatabase(LauncherApplication.getInstance(), info);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * A failing put is only printed, and the request is still built from whatever fields were set.
     */
    public static final FolderAppURLRequester getFolderAppApiRequest(String imei, String channelId, String api_version,
            String packageName) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", "folderappdown");
            jsonObject.put("imei", imei);
            jsonObject.put("channelId", channelId);
            jsonObject.put("version", api_version);
            jsonObject.put("package_name", packageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FolderAppURLRequester request = new FolderAppURLRequester(jsonObject);
        return request;
    }

}
