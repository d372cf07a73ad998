/*
 * Holds one picture-book work report, with ids, star count and ready-made display texts.
 */
package com.telrilio.parent.module.extension.bean

data class MyworkPicbookBean(
        val reportId: Int,
        val bookId: Int,
        val bookName: String,
        val star: Int,
        val coverUrl: String,
        val typeText: String,
        val title: String,
        val gmtReportText: String
)
