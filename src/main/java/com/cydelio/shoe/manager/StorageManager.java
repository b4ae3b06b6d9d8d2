/*
 * Gives the app's internal cache directory, reached through AppUtils.getContext().
 */
package com.cydelio.shoe.manager;

import com.cydelio.shoe.utils.AppUtils;

import java.io.File;

/**
 * 应用的存储目录
 */
public class StorageManager {

    private static final StorageManager instance = new StorageManager();

    public static StorageManager getInstance() {
        return instance;
    }

    public File getCacheDir() {
        return AppUtils.getContext().getCacheDir();
    }
}
