/*
 * @JvmOverloads gives Java a no-argument constructor with uploadByExit set to false.
 */
package com.telrilio.parent.event

class StudyTimeUpdateEvent @JvmOverloads constructor(
    val uploadByExit: Boolean = false
)
