/*
 * Keeps per-child media state in MMKV. The store id appends the current child id to a fixed
 * prefix, so each child has separate data. Audio and video positions are saved as PositionByMedia
 * with the day of year, and the getters return them without checking that day. The audio study
 * time is stored as the string "day_time": for example "45_300" read on day 45 returns 300. Read
 * on day 46 it returns 0 and clears the stored value.
 */
package com.telrilio.parent.module.media

import com.telrilio.parent.common.UserManager
import com.telrilio.parent.utils.log.LogUtil
import com.tencent.mmkv.MMKV

import java.util.Calendar

const val MMKVID_MEDIAPOSITION = "mediaposition_"
const val MMKVKEY_AUDIOPOSITION = "audioposition"
const val MMKVKEY_VIDEOPOSITION = "videoposition"
const val MMKVKEY_AUDIOSTUDYTIME = "audiostudytime"

/**
 * Any earlier audio position is overwritten, so only one audio item is remembered per child.
 */
fun saveAudioPosition(id: String, position: Long) {
    LogUtil.d("saveAudioPosition id=$id position=$position")
    MMKV.mmkvWithID(MMKVID_MEDIAPOSITION + UserManager.getCurrentChildId())
            .encode(MMKVKEY_AUDIOPOSITION, PositionByMedia(id, position, Calendar.getInstance().get(Calendar.DAY_OF_YEAR)))
}

fun getAudioPosition(): PositionByMedia? {
    return MMKV.mmkvWithID(MMKVID_MEDIAPOSITION + UserManager.getCurrentChildId())
            .decodeParcelable(MMKVKEY_AUDIOPOSITION, PositionByMedia::class.java)
}

/**
 * Same as saveAudioPosition, but under the video key and without logging.
 */
fun saveVideoPosition(id: String, position: Long) {
    MMKV.mmkvWithID(MMKVID_MEDIAPOSITION + UserManager.getCurrentChildId())
            .encode(MMKVKEY_VIDEOPOSITION, PositionByMedia(id, position, Calendar.getInstance().get(Calendar.DAY_OF_YEAR)))
}

fun getVideoPosition(): PositionByMedia? {
    return MMKV.mmkvWithID(MMKVID_MEDIAPOSITION + UserManager.getCurrentChildId())
            .decodeParcelable(MMKVKEY_VIDEOPOSITION, PositionByMedia::class.java)
}

/**
 * 保存时间
 */
fun saveAudioStudyTime(audioStudyTime: Int) {
    LogUtil.d("saveAudioStudyTime audioStudyTime=$audioStudyTime")
    // The day of year is prefixed so getAudioStudyTime can discard a value saved on another day.
    MMKV.mmkvWithID(MMKVID_MEDIAPOSITION + UserManager.getCurrentChildId())
            .encode(MMKVKEY_AUDIOSTUDYTIME, Calendar.getInstance().get(Calendar.DAY_OF_YEAR).toString() + "_" + audioStudyTime)
}

/**
 * 获取今天已经学习的时间
 */
fun getAudioStudyTime(): Int {
    var time = 0
    val timeStr = MMKV.mmkvWithID(MMKVID_MEDIAPOSITION + UserManager.getCurrentChildId())
            .decodeString(MMKVKEY_AUDIOSTUDYTIME, "")
    // An empty string means nothing is stored or it was reset, and the result stays 0.
    if (timeStr.isNotEmpty()) {
        val sp = timeStr.split("_")
        val today: Int = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        val day = sp[0].toInt()
        if (today == day) {
            time = sp[1].toInt()
        } else {
            // A stale day clears the stored value, and 0 is still returned.
            resetAduioStudyTime()
        }
    }
    return time
}

/**
 * 置空音乐学习时间
 */
fun resetAduioStudyTime() {
    MMKV.mmkvWithID(MMKVID_MEDIAPOSITION + UserManager.getCurrentChildId())
            .encode(MMKVKEY_AUDIOSTUDYTIME, "")
}
