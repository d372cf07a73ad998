/*
 * Models the result of a speech evaluation: the audio URL, the reference text, and a Result that
 * holds one overall score plus a score for each character. Of the nested classes, the outer bean
 * uses only Result, while Connect, Params and CloudPlatform group connection and request fields.
 * Only Detail implements Parcelable, so a per-character score can go through an Android Parcel on
 * its own, but the outer bean and Result cannot. Detail writes its char first and its score
 * second, and its Creator reads them back in that same order.
 */
package com.telrilio.parent.module.question.sound.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * @description 评测结果
 */
data class FullEvaluationResultBean(
        /** 音频地址
         * */
        val audioUrl: String,
        /**
         * 识别文本
         */
        val refText: String,
        /**
         * 评测结果
         */
        val result: Result) {

        data class CloudPlatform(
                val origin_audio_length: Int
        )

        /**
         * Nests its Param, App and Sdk groups, so one Connect value carries a command string with
         * app identity and SDK description.
         */
        data class Connect(
                val cmd: String,
                val param: Param
        ) {
                data class Param(
                        val app: App,
                        val sdk: Sdk
                ) {
                        data class App(
                                val applicationId: String,
                                val sig: String,
                                val timestamp: String
                        )

                        data class Sdk(
                                val arch: String,
                                val os: String,
                                val os_version: String,
                                val product: String,
                                val protocol: Int,
                                val source: Int,
                                val type: Int,
                                val version: Int
                        )
                }
        }

        /**
         * Groups the request settings: app identity, audio format (type, channel, sample bytes,
         * sample rate) and request options, including its own refText.
         */
        data class Params(
                val app: App,
                val audio: Audio,
                val request: Request
        ) {
                data class App(
                        val applicationId: String,
                        val clientId: String,
                        val connect_id: String,
                        val sig: String,
                        val timestamp: String,
                        val userId: String
                )

                data class Audio(
                        val audioType: String,
                        val channel: Int,
                        val sampleBytes: Int,
                        val sampleRate: Int,
                        val saveAudio: Int
                )

                data class Request(
                        val attachAudioUrl: Int,
                        val coreType: String,
                        val feedback: Int,
                        val rank: Int,
                        val refText: String,
                        val request_id: String,
                        val symbol: Int,
                        val tokenId: String,
                        val typeThres: Int
                )
        }

        /**
         * Fluency, Info, Rhythm and Static are nested here but are not fields of Result, so they
         * are never filled through a Result value.
         */
        data class Result(
                val details: List<Detail>,
                val overall: Int
        ) {
                data class Detail(
                        val char: String,
                        val score: Int
                )  : Parcelable {
                        /**
                         * Returns 0 because Detail holds only a string and an int and no file
                         * descriptors.
                         */
                        override fun describeContents(): Int = 0

                        /**
                         * The write order (string, then int) is the read order in
                         * createFromParcel; if the two lines are swapped on one side only, the
                         * fields are misread.
                         */
                        override fun writeToParcel(parcel: Parcel, flags: Int) {
                                parcel.writeString(char)
                                parcel.writeInt(score)
                        }

                        class Creator : Parcelable.Creator<Detail> {
                                override fun createFromParcel(parcel: Parcel): Detail {
                                        // char is a non-null String, so a parcel written by
                                        // writeToParcel holds a non-null string here; if a parcel
                                        // from elsewhere has a null there, the !! throws
                                        // NullPointerException.
                                        return Detail(parcel.readString()!!,parcel.readInt())
                                }

                                override fun newArray(size: Int): Array<Detail?> {
                                        // The array starts all null, with length size, for the
                                        // framework to fill.
                                        return arrayOfNulls(size)
                                }

                                }

                         companion object{
                                 @JvmField val CREATOR: Parcelable.Creator<Detail> = Creator()
                         }
                }

                data class Fluency(
                        val overall: Int,
                        val pause: Int,
                        val speed: Int
                )

                data class Info(
                        val clip: Int,
                        val snr: Int,
                        val tipId: Int,
                        val volume: Int
                )

                data class Rhythm(
                        val overall: Int,
                        val sense: Int,
                        val stress: Int,
                        val tone: Int
                )

                data class Static(
                        val char: String,
                        val count: Int,
                        val score: Int
                )
        }
}
