/*
 * Builds per-child storage locations under the app's files directories, keyed by UserManager's
 * current child id, so each child's recordings and course data stay apart. The course question and
 * class record locations try external app storage first and fall back to internal storage when the
 * directory cannot be made. The question JSON file lives inside the question resource directory.
 */
package com.telrilio.parent.common

import android.content.Context

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.xs.utils.AiUtil

import java.io.File

object AppStorageHelper {
    /**
     * 录音文件地址
     */
    fun getSoundRecordPath(context: Context): String {
        val file = AiUtil.getFilesDir(context)
        // Returns a string ending in a slash, such as files/userdata/<childId>/sound_record/; this
        // method does not create the directory.
        return file.path + "/userdata/" + UserManager.getCurrentChildId() + "/sound_record/"
    }

    /**
     * 优先外部存储
     * 课程题目下载的资源地址
     */
    fun getCourseQuestionResFile(): File {
        val cacheFile = File(
            PathUtils.getExternalAppFilesPath(),
            "userdata/" + UserManager.getCurrentChildId() + "/cache_question"
        )
        // createOrExistsDir is true when the directory exists or was made; on failure the internal
        // path is returned without being created.
        if (!FileUtils.createOrExistsDir(cacheFile)) {
            //如果外部存储路径不可用，则使用内部存储路径
            return File(
                PathUtils.getInternalAppFilesPath(),
                "userdata/" + UserManager.getCurrentChildId() + "/cache_question"
            )
        }
        return cacheFile
    }

    /**
     * 课程题目下载的数据json地址
     */
    fun getCourseQuestionJsonFile(): File? {
        //外部存储的data.json文件
        val jsonFile = File(getCourseQuestionResFile(), "data.json")
        // Failing here means data.json could not be made under the resolved directory, so creation
        // is retried under the internal directory, making that directory first; null only when
        // both attempts fail.
        if (FileUtils.createOrExistsFile(jsonFile)) {
            return jsonFile
        } else {
            //如果外部存储路径不可用，则使用内部存储路径
            val cacheFile = File(
                PathUtils.getInternalAppFilesPath(), "userdata/"
                        + UserManager.getCurrentChildId()
                        + "/cache_question"
            )
            if (FileUtils.createOrExistsDir(cacheFile)) {
                val inJsonFile = File(cacheFile, "data.json")
                if (FileUtils.createOrExistsFile(inJsonFile)) {
                    return inJsonFile
                }
            }
        }
        return null
    }

    /**
     * 课堂互动录制文件地址
     */
    fun getClassRecordVoiceFile(): File {
        val file = File(
            PathUtils.getExternalAppFilesPath(),
            "userdata/" + UserManager.getCurrentChildId() + "/classrecord"
        )
        // As with the question directory, the internal fallback is returned without being created.
        return if (FileUtils.createOrExistsDir(file)) {
            file
        } else {
            //如果外部存储路径不可用，则使用内部存储路径
            File(
                PathUtils.getInternalAppFilesPath(),
                "userdata/" + UserManager.getCurrentChildId() + "/classrecord"
            );
        }
    }

}
