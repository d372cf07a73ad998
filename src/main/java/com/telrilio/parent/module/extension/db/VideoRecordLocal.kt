/*
 * One saved playback position for a student within a series and season, stored as a row of the
 * table named by TABLE_NAME.
 */
package com.telrilio.parent.module.extension.db

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The key has no episodeId, so a row is identified by student, series, season and updateTime
 * alone; saving with a new timestamp adds a row instead of overwriting the old one.
 */
@Entity(
    tableName = VideoRecordLocal.TABLE_NAME,
    primaryKeys = [VideoRecordLocal.COLUMN_STUDENT_ID, VideoRecordLocal.COLUMN_SERIES_ID, VideoRecordLocal.COLUMN_SEASON_ID, VideoRecordLocal.COLUMN_TIMESTAMP]
)
data class VideoRecordLocal(
    val episodeId: Int? = null,
    val name: String? = null,
    @ColumnInfo(name = COLUMN_SEASON_ID) val seasonId: Int,
    val seasonName: String? = null,
    @ColumnInfo(name = COLUMN_SERIES_ID) val seriesId: Int,
    val seriesName: String? = null,
    @ColumnInfo(name = COLUMN_VIDEOPOSITION) val positionMs: Long,
    @ColumnInfo(name = COLUMN_TIMESTAMP) val updateTime: Long,
    @ColumnInfo(name = COLUMN_STUDENT_ID) val studentId: Int
) {
    /**
     * The DAO queries spell these names out literally, so renaming a constant means editing those
     * queries too.
     */
    companion object {
        const val TABLE_NAME = "VIDEORECORDLOCAL"
        const val COLUMN_SERIES_ID = "seriesId"
        const val COLUMN_SEASON_ID = "seasonId"
        const val COLUMN_VIDEOPOSITION = "positionMs"
        const val COLUMN_TIMESTAMP = "updateTime"
        const val COLUMN_STUDENT_ID = "studentId"
    }
}
