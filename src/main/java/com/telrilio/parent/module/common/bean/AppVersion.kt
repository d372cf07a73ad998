/*
 * Immutable value holding one app release's version, update text, download details and a
 * force-update flag, with equality over every field.
 */
package com.telrilio.parent.module.common.bean

data class AppVersion(val versionName: String,
                      val versionCode: Int,
                      val updateContent: String,
                      val packageUrl: String,
                      val checkCode: String,
                      val packageSize: Int,
                      val updateUrl: String,
                      val forceUpdateFlag: Boolean)
