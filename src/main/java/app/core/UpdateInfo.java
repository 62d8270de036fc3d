package app.core;

// the backend's latest version (getSystemInfo)
public final class UpdateInfo {

    public int versionCode;
    public String versionName;

}
