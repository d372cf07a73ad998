/*
 * Builds cache directories for check-in files, downloads, photos and videos under the app's
 * external cache dir, creating each one when it is requested. Directory names pass through
 * stringToMD5, which hashes them only in release builds.
 */
package com.telrilio.parent.module.common

import android.content.Context

import com.blankj.utilcode.util.FileUtils
import com.telrilio.parent.common.MyApp
import com.melmemex.utils.MD5Utils

import java.io.File
import java.util.UUID

fun getCheckInDir(context: Context): File {

  val exportDir = File(context.externalCacheDir, stringToMD5("checkIn"))
  exportDir.makeSureDirExist()
  return exportDir
}

fun getCheckInDownloadDir(context: Context): File {

  // Nested inside the check-in directory, so calling this also creates that parent.
  val exportDir = File(getCheckInDir(context), stringToMD5("download"))
  exportDir.makeSureDirExist()
  return exportDir
}

fun getPhotoDir(context: Context): File {

  val exportDir = File(context.externalCacheDir, stringToMD5("photo"))
  exportDir.makeSureDirExist()
  return exportDir
}

fun getCheckInVideoDir(context: Context): File {
  val exportDir = File(context.externalCacheDir, stringToMD5("video"))
  exportDir.makeSureDirExist()
  return exportDir
}

fun File.makeSureDirExist() {
  FileUtils.createOrExistsDir(this)
}

fun getRandomUUID(): String {
  return UUID.randomUUID().toString()
}

fun stringToMD5(string: String): String{
  // In non-release builds the name is returned unchanged, so folders such as "photo" stay
  // readable.
  return if (MyApp.isRelease()) MD5Utils.stringToMD5(string) else string
}
