/*
 * Contract each crash backend implements: attach a user id and report caught throwables.
 */
package com.telrilio.parent.crash

interface CrashSdkStragety {
    fun postExtroInfo(userId: String)
    fun catchException(throwable: Throwable, @CrashType crashType: Int)
}
