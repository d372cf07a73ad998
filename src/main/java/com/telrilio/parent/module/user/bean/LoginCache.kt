/*
 * LoginCache carries an account and password pair through an Android `Parcel`. Either value may be
 * null, and the parcel constructor reads the two strings in the same order that `writeToParcel`
 * writes them.
 */
package com.telrilio.parent.module.user.bean

import android.os.Parcel
import android.os.Parcelable

data class LoginCache(val account: String?, val password: String?) : Parcelable {
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString()
    )

    /**
     * The order must stay account then password to match the parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(account)
        writeString(password)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginCache> = object : Parcelable.Creator<LoginCache> {
            override fun createFromParcel(source: Parcel): LoginCache = LoginCache(source)
            override fun newArray(size: Int): Array<LoginCache?> = arrayOfNulls(size)
        }
    }
}
