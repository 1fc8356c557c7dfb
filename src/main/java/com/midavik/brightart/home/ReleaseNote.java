/*
 * Holds four String fields, each read and written through its own getter and setter with no
 * checks, so any of them may be null. The field names match the keys of the version JSON that
 * HomeActivityTest publishes: versionNum, versionName, updateMessage and downLoadPath.
 */
package com.midavik.brightart.home;

// 服务器返回的最新版本信息
public class ReleaseNote {

    private String versionNum;
    private String versionName;
    private String updateMessage;
    private String downLoadPath;

    public String getVersionNum() {
        return versionNum;
    }

    public void setVersionNum(String versionNum) {
        this.versionNum = versionNum;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }

    public String getDownLoadPath() {
        return downLoadPath;
    }

    public void setDownLoadPath(String downLoadPath) {
        this.downLoadPath = downLoadPath;
    }
}
