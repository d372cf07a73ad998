/*
 * Reads and writes play-history rows: the insert helper builds a record from ids, a position and a
 * timestamp and saves it through insert1, and the find queries later return the newest row for a
 * student's series or season, ordered by updateTime. Nothing here prunes rows; they go away only
 * through delete or deleteRecordsByStudent.
 */
package com.telrilio.parent.module.extension.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

/**
 * Every insert replaces a row that has the same student, series, season and timestamp; insert2 and
 * insert3 emit the new row id. The helper's timestamp defaults to the clock at call time, so two
 * saves in the same millisecond collapse into one row. The find queries return Singles, which Room
 * ends with an error rather than a null when no row matches. delete and deleteRecordsByStudent run
 * synchronously, and the database builder does not allow main-thread queries, so call them off the
 * main thread.
 */
@Dao
interface VideoRecordLocalDao {
    /**
     * [videoRecordLocal] 记录播放历史
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert1(videoRecordLocal: VideoRecordLocal): Completable

    /**
     * [videoRecordLocal] 记录播放历史
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert2(videoRecordLocal: VideoRecordLocal): Single<Long>

    /**
     * [videoRecordLocal] 记录播放历史
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert3(videoRecordLocal: VideoRecordLocal): Maybe<Long>

    /**
     * [videoRecordLocal] 删除播放历史
     */
    @Delete
    fun delete(videoRecordLocal: VideoRecordLocal)

    /**
     * [studentId] 删除该学生的播放历史
     */
    @Query("DELETE FROM VIDEORECORDLOCAL WHERE studentId =:studentId")
    fun deleteRecordsByStudent(studentId: String)

    /**
     * [instStudentId] [videoEpisodeId] [videoPosition] [timestampMs] 记录播放历史
     */
    fun insert(
        instStudentId: Int,
        videoSeriesId: Int,
        videoSeasonId: Int,
        videoEpisodeId: Int,
        videoPosition: Long,
        timestampMs: Long = System.currentTimeMillis(),
    ) = insert1(
        VideoRecordLocal(
            episodeId = videoEpisodeId,
            seasonId = videoSeasonId,
            seriesId = videoSeriesId,
            positionMs = videoPosition,
            updateTime = timestampMs,
            studentId = instStudentId
        )
    )


    /**
     * [instStudentId] 学生id
     * [videoSeriesId] 视频连续剧id
     * [videoSeasonId] 视频季id
     * 查询最新的视频集历史
     */
    @Query("SELECT * FROM VIDEORECORDLOCAL WHERE studentId =:instStudentId AND seriesId =:videoSeriesId AND seasonId =:videoSeasonId ORDER BY updateTime DESC LIMIT 1")
    fun findRecordBySeason(
        instStudentId: Int,
        videoSeriesId: Int,
        videoSeasonId: Int,
    ): Single<VideoRecordLocal>

    /**
     * [instStudentId] 学生id
     * [videoSeriesId] 视频连续剧id
     * 查询最新的视频集历史
     */
    @Query("SELECT * FROM VIDEORECORDLOCAL WHERE studentId =:instStudentId AND seriesId =:videoSeriesId ORDER BY updateTime DESC LIMIT 1")
    fun findRecordBySeries(
        instStudentId: Int,
        videoSeriesId: Int,
    ): Single<VideoRecordLocal>
}
