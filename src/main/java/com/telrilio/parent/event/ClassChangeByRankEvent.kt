/*
 * Holds a nullable ClassInfo, so receivers must handle a null value.
 */
package com.telrilio.parent.event

import com.telrilio.parent.module.rank.bean.ClassInfo

class ClassChangeByRankEvent(val classInfo: ClassInfo?)
