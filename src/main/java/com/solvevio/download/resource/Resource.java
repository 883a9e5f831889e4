package com.solvevio.download.resource;

import android.text.TextUtils;

import java.io.File;

/**
 * One entry of the server's resource config (read by ResourceManager.loadConfig through
 * JsonMapper): where to download it, its md5, whether it is a zip and where it goes. state and file
 * are ResourceManager's own: 0 failed or not started, -1 downloading, 1 prepared with file set.
 */
public class Resource {
    public String url;
    public String md5;
    public int zip;
    public int external_dir;
    public int enable;
    public int wifi_required;

    public transient int state;
    public transient File file;

    /** A resource can be downloaded and checked only with both its url and its md5. */
    public boolean isAvailable() {
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(md5);
    }
}
