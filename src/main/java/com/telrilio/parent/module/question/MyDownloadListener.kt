/*
 * okdownload's DownloadListener1 plus a required hook for batch progress, given a percent and the
 * task that reported it.
 */
package com.telrilio.parent.module.question

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.listener.DownloadListener1

/**
 * 单个文件的下载回调, 外加一批文件的整体进度(已完成任务数的百分比)。
 */
abstract class MyDownloadListener : DownloadListener1() {
    abstract fun onBunchUpdate(percent: Int, task: DownloadTask)
}
