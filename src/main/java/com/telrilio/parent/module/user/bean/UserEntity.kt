/*
 * Carries a logged-in user's token, mobile number and optional list of children, and writes it to
 * an Android Parcel and reads it back. writeToParcel and CREATOR.createFromParcel must keep the
 * same order: token, mobile, a 1/0 flag for whether the list exists, then the count and each child
 * in turn.
 */
package com.telrilio.parent.module.user.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class UserEntity(
        var token: String?,
        var mobile: String?,
        @SerializedName("studentList") var childrenList: ArrayList<Child>?) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        parcel.writeString(mobile)
        // presence flag, then the size and each child
        val children = childrenList
        if (children != null) {
            parcel.writeInt(1)
            parcel.writeInt(children.size)
            for (child in children) {
                child.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserEntity> {
        override fun createFromParcel(parcel: Parcel): UserEntity {
            val token = parcel.readString()
            val mobile = parcel.readString()
            // A zero flag restores a null list rather than an empty one, because an empty list was
            // written as flag 1 with count 0.
            val childrenList = if (parcel.readInt() != 0) {
                var count = parcel.readInt()
                val list = ArrayList<Child>(count)
                while (count != 0) {
                    // Each child reads exactly what child.writeToParcel wrote, so the loop must
                    // run count times to leave the parcel positioned correctly.
                    list.add(Child.CREATOR.createFromParcel(parcel))
                    count--
                }
                list
            } else {
                null
            }
            return UserEntity(token, mobile, childrenList)
        }

        override fun newArray(size: Int): Array<UserEntity?> {
            return arrayOfNulls(size)
        }
    }
}
