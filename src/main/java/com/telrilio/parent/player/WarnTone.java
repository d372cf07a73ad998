/*
 * Holds asset-relative paths, all under sound/, for short prompt, feedback and recording-cue clips
 * as string constants. Fields of an annotation type are implicitly public static final, so each
 * one is a compile-time constant that is inlined wherever it is used. SOURCE retention keeps the
 * annotation out of class files, so it has no effect when the app runs.
 */
package com.telrilio.parent.player;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 提示音资源路径
 */
@Retention(RetentionPolicy.SOURCE)
public @interface WarnTone {
    String INTRO_CHOICE_PICTURE = "sound/please_choose_right_picture.m4a";
    String INTRO_CHOICE_AUDIO = "sound/please_choose_right_answer.m4a";
    String LISTEN_AGAIN_NOT_CLEARLY_OPTION = "sound/listen_again_not_clearly_option.m4a";
    String ANSWER_CONTINUE = "sound/answer_continue.m4a";

    String RECORD_WITH_PRESS_MIC = "sound/press_mic.m4a";

    String EXCELLENT = "sound/record_excellent.m4a";
    String GREAT = "sound/record_great.m4a";
    String GOOD = "sound/record_good.m4a";
    String LISTEN_AGAIN_NOT_CLEARLY = "sound/listen_again_not_clearly.m4a";
    String TRYAGAIN = "sound/try_again.mp3";

    String RECORD_START = "sound/record_start.mp3";
    String RECORD_STOP = "sound/record_stop.mp3";

    String TODAY_TASK_COIN = "sound/today_task_coin.m4a";
    String TODAY_TASK_COIN_RECEIVED = "sound/today_task_coin_received.m4a";
    String TODAY_TASK_LISTEN = "sound/today_task_listen.m4a";
    String TODAY_TASK_WATCH = "sound/today_task_watch.m4a";
    String TODAY_TASK_NOT_FINISHED = "sound/today_task_not_finished.m4a";
    String TODAY_TASK_NOT_FINISHED_LISTEN = "sound/today_task_not_finished_listen.m4a";
    String REPORTER_AFTER_TASK = "sound/reporter_after_task.m4a";
    String DONT_WORRY_NOT_YET = "sound/don't_worry_not_yet.m4a";
    String RIGHT = "sound/right.mp3";
    String WRONG = "sound/wrong.mp3";
    String JUDGE_SUCCESS = "sound/judge_success.mp3";
    String JUDGE_LOOP = "sound/judge_loop.mp3";
}
