/*
 * Stand-in for the Qiniu upload SDK (see UploadManager): the share of the file sent so far.
 */
package com.qiniu.android.storage;

public interface UpProgressHandler {
    void progress(String key, double percent);
}
