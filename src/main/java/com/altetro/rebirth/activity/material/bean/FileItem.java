/*
 * A plain holder of a file's MediaStore id, path and display name, set in the constructor and read
 * through public fields.
 */
package com.altetro.rebirth.activity.material.bean;

/**
 * A local file found through MediaStore.
 */
public class FileItem {
    public String mFileId;
    public String mFilePath;
    public String mFileName;

    public FileItem(String id, String path, String name) {
        this.mFileId = id;
        this.mFilePath = path;
        this.mFileName = name;
    }
}
