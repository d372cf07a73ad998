/*
 * Carries one check-in job between components as a Parcelable: its type, the resource video, video
 * and recording paths, length, album flag, and optional month test, class, output path and file
 * infos. The secondary constructor must read fields in exactly the order writeToParcel writes
 * them, or every later field is misread. CREATOR lets Android rebuild the task from a Parcel, for
 * example when the receiver calls getParcelableExtra.
 */
package com.telrilio.parent.module.checkin.bean

import android.os.Parcel
import android.os.Parcelable
import com.telrilio.parent.module.common.bean.FileInfo
import com.telrilio.parent.module.media.bean.ResourceVideoEntity
import com.telrilio.parent.module.study.bean.InstClass
import com.telrilio.parent.module.study.bean.MonthTest

data class CheckInTask(
            var type: Int,

            val resourceVideoEntity: ResourceVideoEntity,
            val videoPath: String,
            val recordVideoPath: String,
            val videoLength: Long,
            val needSaveToAlbum: Boolean,

            //月测
            var monthTest: MonthTest?=null,

            var instClass: InstClass?=null,

            var outputFile: String?=null,

            var recordFileInfo: FileInfo?=null,
            var outputFileInfo: FileInfo?=null
) : Parcelable {
    /**
     * The four non-null fields are read with !!, so a parcel holding null for any of them throws
     * NullPointerException here.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readParcelable<ResourceVideoEntity>(ResourceVideoEntity::class.java.classLoader)!!,
            source.readString()!!,
            source.readString()!!,
            source.readLong(),
            1 == source.readInt(),
            source.readParcelable<MonthTest>(MonthTest::class.java.classLoader),
            source.readParcelable<InstClass>(InstClass::class.java.classLoader),
            source.readString(),
            source.readParcelable<FileInfo>(FileInfo::class.java.classLoader),
            source.readParcelable<FileInfo>(FileInfo::class.java.classLoader)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(type)
        writeParcelable(resourceVideoEntity, 0)
        writeString(videoPath)
        writeString(recordVideoPath)
        writeLong(videoLength)
        // The Boolean travels as an Int, and the reader treats only 1 as true, so true becomes 1
        // and is read back as true.
        writeInt((if (needSaveToAlbum) 1 else 0))
        // Null optional fields are written as null, and the matching reads return null.
        writeParcelable(monthTest, 0)
        writeParcelable(instClass, 0)
        writeString(outputFile)
        writeParcelable(recordFileInfo, 0)
        writeParcelable(outputFileInfo, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CheckInTask> = object : Parcelable.Creator<CheckInTask> {
            override fun createFromParcel(source: Parcel): CheckInTask = CheckInTask(source)
            override fun newArray(size: Int): Array<CheckInTask?> = arrayOfNulls(size)
        }
    }
}
