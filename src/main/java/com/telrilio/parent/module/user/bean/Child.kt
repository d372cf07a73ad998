/*
 * Child holds one student's profile as parsed from JSON, where `@SerializedName` maps the JSON
 * keys onto differently named properties, and it can be passed through an Android `Parcel`. The
 * parcel constructor reads values in exactly the order `writeToParcel` writes them. The nullable
 * `birthdaySec` and `top3Info` are each preceded by an int flag of 1 or 0. `displayName` and
 * `getContactName` derive display strings from the English and Chinese names using different
 * emptiness rules.
 */
package com.telrilio.parent.module.user.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telrilio.parent.module.rank.bean.Top3Info

data class Child(
        /**
         *  学生的ID
         */
        @SerializedName("instStudentId") // 学生ID
        val id: Int,
        /**
         *  性别
         */
        var gender: String?,
        /**
         *  性别 男 女
         */
        var genderText: String?,
        /**
         *  学生的英文名称
         */
        var englishName: String?,
        /**
         *  头像地址
         */
        var avatarUrl: String?,
        /**
         *  头像框地址
         */
        var avatarFrameUrl: String?,
        /**
         * 学生的生日
         */
        var birthdaySec: Long?,
        /**
         *  学生的年级
         */
        var grade: String?,
        /**
         *  学生的年级
         */
        var gradeText: String?,

        /**
         * 学生所在的机构
         */
        @SerializedName("instName")
        val organizationName: String?, // 培训机构名字
        // 可能为空
        val instAlisaName: String?,
        @SerializedName("instLogoUrl")
        val organizationLogo: String?, // 培训机构的logo

        /**
         * 学生所在的校区
         */
        @SerializedName("instCampusName")
        val campusName: String?,

        /**
         *  学生中文名称
         */
        @SerializedName("realName")
        var chineseName: String?,
        /**
         *  学生是否选中
         */
        @SerializedName("selectedFlag")
        var isSelected: Boolean,

        @SerializedName("coinQuantity")
        val coinNum: Long,

        val studyDays: Int,

        val studyDuration: Long,

        @SerializedName("taskGuideFlag")
        val hasFinishedTodayTaskGuide: Boolean, // 当天任务流程是否完成了
        var top3Info:Top3Info? = null

) : Parcelable {

    /**
     * Prefers a non-empty English name, else the non-empty Chinese name with "宝宝" appended, else
     * null; e.g. englishName "" and chineseName "小明" give "小明宝宝". A name of only spaces is not
     * empty, so it is used as is.
     */
    val displayName: String? get() {
        return englishName.orEmpty().takeUnless { it.isEmpty() }
                ?: chineseName.orEmpty().takeUnless { it.isEmpty() }?.plus("宝宝")
    }

    /***
     * 联系人名字：中文名-英文名，缺一则只用另一个
     */
    fun getContactName(): String {
        // Unlike `displayName`, this uses `isNullOrBlank`, so space-only names are skipped and the
        // result is "" rather than null when both are missing.
        val sb = StringBuilder()
        if (!this.chineseName.isNullOrBlank()) {
            sb.append(this.chineseName)
        }
        // The builder is non-empty only if the Chinese name was appended, so the dash is added
        // only between two names; e.g. "张三" and "Tom" give "张三-Tom", while only "Tom" gives "Tom".
        if (sb.isNotEmpty()) {
            if (!this.englishName.isNullOrBlank()) {
                sb.append("-")
                sb.append(this.englishName)
            }
        } else {
            if (!this.englishName.isNullOrBlank()) {
                sb.append(this.englishName)
            }
        }
        return sb.toString()
    }

    /**
     * Arguments are read in the same order `writeToParcel` writes them, so adding or reordering a
     * field must change both places. Each `readInt() != 0` before a nullable value consumes the
     * presence flag.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            if (source.readInt() != 0) source.readLong() else null,
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readInt() != 0,
            source.readLong(),
            source.readInt(),
            source.readLong(),
            source.readInt() != 0,
            if (source.readInt() != 0) Top3Info.CREATOR.createFromParcel(source) else null
    )

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(gender)
        writeString(genderText)
        writeString(englishName)
        writeString(avatarUrl)
        writeString(avatarFrameUrl)
        // A presence flag is written first so the reader knows whether a Long follows; null is
        // restored as null.
        if (birthdaySec != null) {
            writeInt(1)
            writeLong(birthdaySec!!)
        } else {
            writeInt(0)
        }
        writeString(grade)
        writeString(gradeText)
        writeString(organizationName)
        writeString(instAlisaName)
        writeString(organizationLogo)
        writeString(campusName)
        writeString(chineseName)
        // Booleans are stored as the int 1 or 0 and read back as `readInt() != 0`.
        writeInt((if (isSelected) 1 else 0))
        writeLong(coinNum)
        writeInt(studyDays)
        writeLong(studyDuration)
        writeInt((if (hasFinishedTodayTaskGuide) 1 else 0))
        // `top3Info` is written inline after a 1 flag and is read back through `Top3Info.CREATOR`,
        // so the two classes' layouts must agree.
        if (top3Info != null) {
            writeInt(1)
            top3Info!!.writeToParcel(dest, 0)
        } else {
            writeInt(0)
        }
        // `with` returns its last expression; ending with `Unit` keeps the override's return type
        // `Unit`.
        Unit
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Child> = object : Parcelable.Creator<Child> {
            override fun createFromParcel(source: Parcel): Child = Child(source)
            override fun newArray(size: Int): Array<Child?> = arrayOfNulls(size)
        }
    }
}
