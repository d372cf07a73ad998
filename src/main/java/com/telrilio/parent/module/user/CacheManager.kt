/*
 * Provides top-level helpers that measure and clear the app's cache directories as Rx types, using
 * utilcode helpers and the app from Utils.getApp(). getTotalCacheSize sums the internal and
 * external cache directories. clearCache wipes both and, when asked, a userdata folder, then
 * delivers its result on the main thread.
 */
package com.telrilio.parent.module.user

import android.content.Context
import com.blankj.utilcode.util.CleanUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.Utils
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * 缓存管理器
 */

/**
 * 计算总缓存大小
 */
fun getTotalCacheSize(): Single<Long> {
    // No scheduler is applied here, so the work runs on whatever thread the caller subscribes on.
    return Single.create { emitter ->
        try {
            val files = arrayListOf<File>(Utils.getApp().cacheDir, Utils.getApp().externalCacheDir)
            // Sums the two directory lengths; for example, 3 MB internal plus 1 MB external emits
            // 4 MB.
            emitter.onSuccess(files.map { FileUtils.getLength(it) }.sumOf { it })
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}

/**
 * 清理缓存
 */
fun clearCache(clearExternal: Boolean = false): Completable {
    return Completable.create { emitter ->
        try {
            CleanUtils.cleanInternalCache()
            CleanUtils.cleanExternalCache()
            // Only when clearExternal is true is the userdata folder under the external app files
            // path also cleaned; the default of false keeps it.
            if (clearExternal) {
                CleanUtils.cleanCustomDir(PathUtils.getExternalAppFilesPath() + "/userdata")
            }
            emitter.onComplete()
        } catch (e: Exception) {
            emitter.onError(e)
        }
        emitter.onComplete()
    }
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}

fun getCacheSize(context: Context): Single<List<CacheInfo>> {
    return Single.create { emitter ->
        try {
            val list = arrayListOf<CacheInfo>()
            arrayListOf<File>(Utils.getApp().cacheDir, Utils.getApp().filesDir, Utils.getApp().externalCacheDir, File(PathUtils.getExternalAppFilesPath())).forEach {
                FileUtils.getLength(it)
            }
            emitter.onSuccess(list)
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}
