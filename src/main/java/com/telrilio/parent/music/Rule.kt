/*
 * Playback rules that PlayManager reads each time a song completes.
 */
package com.telrilio.parent.music

/**
 * 播放规则: 单曲循环、列表循环、列表顺序播放(播完最后一首停止)。
 */
enum class Rule {
    SINGLE_LOOP, LIST_LOOP, LIST
}
