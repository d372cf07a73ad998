/*
 * Stand-in for Umeng share (com.umeng.umsdk:share-core, not served): a share goes to the chosen
 * platform's app through Android's share intent (ACTION_SEND). Only the members the app calls.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UMImage {
    public enum CompressStyle { SCALE, QUALITY }

    public CompressStyle compressStyle = CompressStyle.SCALE;
    private final Context context;
    private File file;
    private Bitmap bitmap;
    private String url;
    private UMImage thumb;

    public UMImage(Context context, File file) {
        this.context = context;
        this.file = file;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    public UMImage(Context context, int resId) {
        this.context = context;
        this.bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public UMImage(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The picture as a file (a bitmap is written to the cache folder first); null for a URL.
     */
    public File asFile() {
        if (file == null && bitmap != null) {
            File out = new File(context.getCacheDir(), "share_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                file = out;
            } catch (IOException e) {
                return null;
            }
        }
        return file;
    }
}
