/*
 * Lets the user switch between configured server environments and keeps the chosen URLs in one
 * MMKV store. Each environment entry has a name and four URLs. Picking an entry in the dialog
 * writes all four URLs to the store under fixed keys, then hands the entry to the caller's
 * callback. The getters read those keys back and return an empty string when nothing has been
 * saved. getEnvNameByApi maps a saved API URL back to its entry's name.
 */
package com.telrilio.parent.common

import android.app.Activity
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import com.melmemex.utils.ToastUtil
import com.tencent.mmkv.MMKV

/**
 * The list may be null or empty; in that case showSwithcer shows a toast instead of a dialog, and
 * getEnvNameByApi returns "null".
 */
class SwitchEnv(val mEnviromentEntities: MutableList<EnviromentEntity>? = mutableListOf()) {

    class EnviromentEntity(
        val envName: String,
        val apiUrl: String,
        val webUrl: String,
        val layaUrl: String,
        val layaGameUrl: String,
    )

    /**
     * MMKV ID
     */
    val MMKVID_CURRENT_ENVIROMENT = "current_enviroment"

    /**
     *当前环境api地址
     */
    val MMKVKEY_CURRENT_APIURL = "current_apiurl"

    /**
     * 当前web 地址
     */
    val MMKVKEY_CURRENT_WEBURL = "current_weburl"

    /**
     * 当前layaUrl
     */
    val MMKVKEY_CURRENT_LAYAURL = "current_layaurl"

    /**
     * Same store as the other keys, holding the selected entry's layaGameUrl.
     */
    val MMKVKEY_CURRENT_LAYAGAMEURL = "current_layaGameUrl"

    /**
     * Invoked only after all four URLs are saved, so calling the getters inside switchEnv returns
     * the new values.
     */
    interface SwitchCallback {
        fun switchEnv(enviromentEntity: EnviromentEntity)
    }

    /**
     * 保存当前环境Api
     */
    fun saveCurApiUrl(apiUrl: String) {
        MMKV.mmkvWithID(MMKVID_CURRENT_ENVIROMENT).encode(MMKVKEY_CURRENT_APIURL, apiUrl)
    }

    /**
     * 获取当前环境Api
     */
    fun getCurApiUrl(): String {
        // The "" default is returned when no API URL has been saved yet; the other getters behave
        // the same way.
        return MMKV.mmkvWithID(MMKVID_CURRENT_ENVIROMENT).decodeString(MMKVKEY_CURRENT_APIURL, "")
    }

    /**
     * 保存当前环境webUrl
     */
    fun saveCurWebUrl(webUrl: String) {
        MMKV.mmkvWithID(MMKVID_CURRENT_ENVIROMENT).encode(MMKVKEY_CURRENT_WEBURL, webUrl)
    }

    /**
     * 获取当前环境webUrl
     */
    fun getCurWebUrl(): String {
        return MMKV.mmkvWithID(MMKVID_CURRENT_ENVIROMENT).decodeString(MMKVKEY_CURRENT_WEBURL, "")
    }

    /**
     * 保存当前环境layaUrl
     */
    fun saveCurLayaUrl(layaUrl: String) {
        MMKV.mmkvWithID(MMKVID_CURRENT_ENVIROMENT).encode(MMKVKEY_CURRENT_LAYAURL, layaUrl)
    }

    /**
     * 获取当前环境layaUrl
     */
    fun getCurLayaUrl(): String {
        return MMKV.mmkvWithID(MMKVID_CURRENT_ENVIROMENT).decodeString(MMKVKEY_CURRENT_LAYAURL, "")
    }

    /**
     * 保存当前环境layaGameUrl
     */
    fun saveCurLayaGameUrl(layaGameUrl: String) {
        MMKV.mmkvWithID(MMKVID_CURRENT_ENVIROMENT)
            .encode(MMKVKEY_CURRENT_LAYAGAMEURL, layaGameUrl)
    }

    /**
     * 获取当前环境layaGameUrl
     */
    fun getCurLayaGameUrl(): String {
        return MMKV.mmkvWithID(MMKVID_CURRENT_ENVIROMENT)
            .decodeString(MMKVKEY_CURRENT_LAYAGAMEURL, "")
    }

    /**
     * 根据api地址获取环境名称
     */
    fun getEnvNameByApi(apiUrl: String): String {
        mEnviromentEntities?.let {
            // With duplicate API URLs the first matching entry wins; no match yields the literal
            // string "null", not a null reference.
            it.firstOrNull { entity -> entity.apiUrl == apiUrl }?.let {
                return it.envName
            }
        }
        return "null"
    }

    /**
     * 弹窗切换环境
     */
    fun showSwithcer(activity: Activity, switchCallback: SwitchCallback) {
        // This checks for both a null list and an empty list before the dialog is built.
        if (!mEnviromentEntities.isNullOrEmpty()) {
            val dialog = AlertDialog.Builder(activity)
                .setItems(mEnviromentEntities?.let {
                    // Labels are built in list order, so the clicked index which selects the same
                    // entry whose name was shown.
                    var array = arrayOfNulls<CharSequence>(it.size)
                    for (i in mEnviromentEntities.indices) {
                        array[i] = mEnviromentEntities[i].envName
                    }
                    array
                }, DialogInterface.OnClickListener { dialog, which ->
                    saveCurApiUrl(mEnviromentEntities[which].apiUrl)
                    saveCurWebUrl(mEnviromentEntities[which].webUrl)
                    saveCurLayaUrl(mEnviromentEntities[which].layaUrl)
                    saveCurLayaGameUrl(mEnviromentEntities[which].layaGameUrl)
                    // The callback runs last, after the four save calls have written the entry's
                    // URLs.
                    switchCallback.switchEnv(mEnviromentEntities[which])
                }).create()
            dialog.show()
        } else {
            ToastUtil.toast(activity, "请先配置环境数据")
        }
    }
}
