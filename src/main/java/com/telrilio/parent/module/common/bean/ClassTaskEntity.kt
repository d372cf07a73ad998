/*
 * Turns one ClassTask into a display model. from works out progress ratios, builds a fixed
 * three-step list and an InstClass summary, and records whether the user has more than one class.
 * The steps are, in order, listening, watching and claiming the gift. The second step's flag comes
 * from listening being complete, and the third's from both listening and watching being complete.
 */
package com.telrilio.parent.module.common.bean

import com.telrilio.parent.R
import com.telrilio.parent.module.study.bean.ClassTask
import com.telrilio.parent.module.study.bean.InstClass
import com.telrilio.parent.module.study.bean.TaskStep

data class ClassTaskEntity(
    val classTask: ClassTask,
    val instClass: InstClass,
    val taskStepList: ArrayList<TaskStep>,
    val needShowChangeClass: Boolean
) {
    companion object {
        fun from(classTask: ClassTask, totalCount: Int): ClassTaskEntity {
            // The ratio is not clamped: 30 of 60 gives 0.5 and 90 of 60 gives 1.5. A goal of zero
            // or less yields 0f, so the float division never divides by zero.
            val listenPercent =
                if (classTask.goalListenDuration > 0) classTask.listenDuration.toFloat() / classTask.goalListenDuration else 0f
            val watchedPercent =
                if (classTask.goalWatchedCount > 0) classTask.watchedCount.toFloat() / classTask.goalWatchedCount else 0f
            // The list is built in a fixed order: listen, watch, then gift claim.
            val taskStepList = arrayListOf<TaskStep>().apply {
                // Durations are turned into minutes by integer division by 60. So 150 becomes 2,
                // and anything under 60 shows as 0.
                add(
                    TaskStep(
                        "听",
                        "课堂录音",
                        R.drawable.ic_record_pass,
                        R.drawable.ic_record_pass,
                        classTask.listenDuration / 60,
                        classTask.goalListenDuration / 60,
                        "分钟",
                        true,
                        listenPercent,
                        true
                    )
                )
                // This step's flag mirrors isListenCompleted, so it depends on the listening step
                // being done first.
                add(
                    TaskStep(
                        "看",
                        "原版动画",
                        R.drawable.ic_video_pass,
                        R.drawable.ic_video_not_pass,
                        classTask.watchedCount,
                        classTask.goalWatchedCount,
                        "次",
                        classTask.isListenCompleted,
                        watchedPercent,
                        true
                    )
                )
                // This step has no count or goal. Its progress is 1f once the gift is received and
                // 0f otherwise, and its flag needs both listen and watch completion.
                add(
                    TaskStep(
                        "领取积分",
                        "领取金币",
                        R.drawable.ic_today_task_gift,
                        R.drawable.ic_today_task_gift,
                        0L,
                        0L,
                        "",
                        classTask.isListenCompleted && classTask.isWatchCompleted,
                        if (classTask.isReceivedGift) 1f else 0f,
                        false
                    )
                )
            }

            // needShowChangeClass is true only when totalCount exceeds 1. A count of 2 gives true,
            // while 1 or 0 gives false.
            return ClassTaskEntity(
                classTask,
                InstClass(
                    classTask.instStudentCourseId,
                    classTask.className,
                    classTask.courseName
                ),
                taskStepList,
                totalCount > 1
            )
        }
    }
}
