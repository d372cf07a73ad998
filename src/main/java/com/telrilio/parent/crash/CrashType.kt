/*
 * Integer codes passed as crashType to the crash strategies. With @IntDef and SOURCE retention,
 * lint checks that callers pass only these constants, and the annotation is not kept at runtime.
 */
package com.telrilio.parent.crash

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@IntDef(
    CrashType.DEFAULT,
    CrashType.json,
    CrashType.SSLHandshake,
    CrashType.HttpException,
    CrashType.initMediaRecorder,
    CrashType.startRecord,
    CrashType.onRecordSuspend,
    CrashType.initCheckInVideo,
    CrashType.stopRecord,
    CrashType.initCamera,
    CrashType.MalformedJsonException,
    CrashType.EOFException
)
@Retention(AnnotationRetention.SOURCE)
annotation class CrashType {
    companion object {
        /**
         * DEFAULT is what CrashReportHelper.catchException uses when no type is given.
         */
        const val DEFAULT = 0

        const val json = 143417

        const val SSLHandshake = 143418

        const val HttpException = 143419

        /**
         * The values are not in declaration order (startRecord is 143420); only the number itself
         * is sent.
         */
        const val initMediaRecorder = 143421

        const val startRecord = 143420

        const val onRecordSuspend = 143422

        const val initCheckInVideo = 143423

        const val stopRecord = 143424

        const val initCamera = 143425

        const val MalformedJsonException = 143426

        const val EOFException = 143427
    }
}
