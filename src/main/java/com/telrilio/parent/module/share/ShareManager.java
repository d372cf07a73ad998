/*
 * Static helpers that hand content to the Umeng share SDK. checkInstall tests whether the target
 * app is present and shows a toast if it is not. The two shareImage overloads send a file or a
 * bitmap, and shareWebPage sends a link card built from a ShareInfo. Every share call passes a
 * null callback, so results are not reported back. release passes straight through to
 * UMShareAPI.release.
 */
package com.telrilio.parent.module.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.telrilio.parent.R;
import com.melmemex.utils.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

public class ShareManager {

    /**
     * Returns true at once when the app is installed. Otherwise it picks the toast text by
     * platform: WeChat and its moments share one message, QQ and QZone share another, and any
     * other platform gets its name in the message. It then returns false.
     */
    public static boolean checkInstall(Activity context,SHARE_MEDIA share_MEDIA){
        if(UMShareAPI.get(context).isInstall(context,share_MEDIA)){
             return true;
        }else{
            switch (share_MEDIA){
                case WEIXIN:
                case WEIXIN_CIRCLE:
                    ToastUtil.toast(context,"您还没有安装微信");
                    break;
                case QQ:
                case QZONE:
                    ToastUtil.toast(context,"您还没有安装QQ");
                    break;
                default:
                    ToastUtil.toast(context,"未找到" + share_MEDIA.toString());
                    break;
            }
            return false;
        }
    }
    public static void shareImage(Activity context, File imageFile, SHARE_MEDIA share_MEDIA) {
        UMImage image = new UMImage(context, imageFile);
        image.setThumb(image);
        image.compressStyle= UMImage.CompressStyle.SCALE;

        new ShareAction(context)
                .withMedia(image)
                .setPlatform(share_MEDIA)
                .setCallback(null)
                .share();

    }
    public static void shareImage(Activity context, Bitmap imageFile, SHARE_MEDIA share_MEDIA) {
        UMImage image = new UMImage(context, imageFile);
        image.setThumb(image);
        image.compressStyle= UMImage.CompressStyle.SCALE;

        new ShareAction(context)
                .withMedia(image)
                .setPlatform(share_MEDIA)
                .setCallback(null)
                .share();

    }
    public static void shareWebPage(Activity context, ShareInfo shareInfo, SHARE_MEDIA share_MEDIA) {
        UMWeb web = new UMWeb(shareInfo.getUrl());
        web.setTitle(shareInfo.getTitle());
        UMImage image=null;
        // LOCAL takes the thumbnail from a resource id and NET from the ShareInfo thumbnail value.
        // Either falls back to the launcher icon when that value is null. Any other image type
        // leaves image null, and that null is what gets passed to setThumb.
        switch (shareInfo.getImageType()){
            case ImageType.LOCAL:
                if(shareInfo.getThumbImageId()!=null){
                image = new UMImage(context, shareInfo.getThumbImageId().intValue());
                }else {
                  image = new UMImage(context, R.mipmap.ic_launcher);
                }
                break;
            case ImageType.NET:
                if(shareInfo.getThumbImage()!=null){
                    image = new UMImage(context, shareInfo.getThumbImage());
                }else {
                    image = new UMImage(context, R.mipmap.ic_launcher);
                }
                break;
        }

        web.setThumb(image);
        web.setDescription(shareInfo.getDescription());

        new ShareAction(context)
                .withMedia(web)
                .setPlatform(share_MEDIA)
                .setCallback(null)
                .share();

    }
    public static void release(Activity context) {
        UMShareAPI.get(context).release();
    }

}
