package com.telrilio.parent.event

import com.telrilio.parent.module.media.bean.ResourceVideoEntity

//the event of listening to video finish needed by card listen master
class VideoFinishEvent(
    val finishVideo: ResourceVideoEntity,
    val newVideo: ResourceVideoEntity
)
