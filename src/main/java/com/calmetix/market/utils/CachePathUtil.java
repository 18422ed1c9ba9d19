/*
 * Builds and creates the app's folders under external storage: a root folder plus temporary-image,
 * cached-image and cached-video subfolders. Each getter rebuilds the root path, creates the folder
 * if it is missing and returns the path with a trailing slash. The temporary and video folders
 * also get a ".nomedia" marker file. clearTmpCache deletes the temporary folder recursively, and
 * the next getTmpImagePath call recreates it.
 */
package com.calmetix.market.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class CachePathUtil {

    private static final String ROOT = "/market/";
    private static final String TMP_IMAGE = "tmp_image/";
    private static final String CACHE_IMAGE = "cache_image/";
    private static final String CACHE_VIDEO = "cache_video/";

    public String getRootPath(){
        // The path ends with a slash so the subfolder constants can be appended directly.
        String rootPath =  Environment.getExternalStorageDirectory().getAbsolutePath() + ROOT;
        try {
            checkDir(new File(rootPath),false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rootPath;
    }

    public String getTmpImagePath(){
        // getRootPath runs first and creates the parent folder, which matters because checkDir
        // uses mkdir and so creates only one level.
        String tmpImagePath = getRootPath() + TMP_IMAGE;
        try {
            checkDir(new File(tmpImagePath),true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tmpImagePath;
    }

    public String getCacheImagePath(){
        String cacheImagePath = getRootPath() + CACHE_IMAGE;
        try {
            checkDir(new File(cacheImagePath),false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cacheImagePath;
    }

    public String getCacheVideoPath(){
        String cacheVideoPath = getRootPath() + CACHE_VIDEO;
        try {
            checkDir(new File(cacheVideoPath),true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cacheVideoPath;
    }

    public void clearTmpCache(){
        String tmpImgPath = getRootPath() + TMP_IMAGE;
        dropFile(new File(tmpImgPath));
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. A directory whose
     * listing comes back null is still tried for deletion directly.
     */
    private void dropFile(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }

            for (int i = 0; i < childFiles.length; i++) {
                dropFile(childFiles[i]);
            }
            file.delete();
        }
    }

    public static void checkDir(File file , boolean isCreateEmptyFile) throws IOException{
        if (!file.exists()){
            file.mkdir();
        }
        if (isCreateEmptyFile && file.isDirectory()){
            // The ".nomedia" file is the Android convention that keeps a folder's media out of the
            // media scanner. It is created only when the path is a directory, so a failed mkdir
            // skips it.
            File emptyFile = new File(file.getPath() + "/.nomedia");
            if (!emptyFile.exists()){
                emptyFile.createNewFile();
            }
        }
    }


}
