package com.qihoo.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The newest version of a package, as the update server answers it:
 * {"packageName":"..","versionCode":2,"versionName":"1.1.0","updateType":2,"downloadUrl":"..","description":".."}
 */
public class AppUpdateInfo implements Serializable {
    public String packageName;
    public int versionCode;
    public String versionName;
    // 0 no update, 1 update (tip at most once per check interval), 2 important update (tip on every check)
    public int updateType;
    public String downloadUrl;
    public String description;

    public AppUpdateInfo(JSONObject json) {
        packageName = json.optString("packageName");
        versionCode = json.optInt("versionCode");
        versionName = json.optString("versionName");
        updateType = json.optInt("updateType");
        downloadUrl = json.optString("downloadUrl");
        description = json.optString("description");
    }

    // one version of one package
    public String getKey() {
        return packageName + "_" + versionCode;
    }
}
