/*
 * Plays a list of Media items one after another through one shared SimpleExoPlayer instance.
 * setDataSource or autoPlayURL/autoPlayFile fill mMediaList and create a fresh iterator, and
 * prepareDataSource then takes the next item, builds a progressive MediaSource for its type and
 * prepares it. The inner listener turns ExoPlayer state into an integer status through
 * getPlayStatus and notifies PlayCallBack and PlayerEventListener. On end or error it calls
 * prepareDataSource(true) to move on, and once the iterator is used up the completion callbacks
 * fire. The isFirstPlay flag is shared across these paths.
 */
package com.telrilio.parent.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.telrilio.parent.module.media.exovideoplayer.ExoPlayerHelper;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.telrilio.parent.utils.log.LogUtil;
import com.jiongbull.jlog.JLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unused")
public class SimplePlayer {

    /**
     * Returned by getCurrentAudioIndex when there is no current media or the list has been dropped
     * by release.
     */
    public static final int NO_POSITION = -1;

    /**
     * Set by getInstance and cleared by release, so the next getInstance after release builds a
     * new player.
     */
    private static volatile SimplePlayer sInstance;
    /**
     * Stays true until getPlayStatus first sees READY with playWhenReady set, which is then
     * reported as status 2 instead of 1. Prepare, stop, reset, release and errors set it back to
     * true.
     */
    private boolean isFirstPlay = true;
    private Context applicationContext;//上下文
    private List<Media> mMediaList = new ArrayList<>();//多个媒体集合
    /**
     * prepareDataSource calls hasNext on this without a null check, so setDataSource, autoPlayURL
     * or autoPlayFile must run first.
     */
    private Iterator<Media> iterator;//迭代器，可以根据下一个判断是否还有播放的Media
    private Media currentMedia;//当前取出来的需要进行播放的媒体
    private SimpleExoPlayer exoPlayer;//播放器实体类
    private PlayCallBack playCallBack;
    private PlayerEventListener playerEventListener;//播放事件
    private OnCompletionListener onCompletionListener;//播放完成事件回调接口
    private String TAG = "SimplePlayer";

    public SimplePlayer(Context context) {
        // Holding the application context keeps a long-lived instance from retaining the Activity
        // or Fragment that created it.
        applicationContext = context.getApplicationContext();//ApplicationContext,手动获取Application使用AppContext
        //创建播放内核
        exoPlayer = new SimpleExoPlayer.Builder(applicationContext).build();
        //添加播放监听
        exoPlayer.addListener(exoPlayerEventListener);
    }

    /**
     * 初始化单例,在Activity或者Fragment的OnCreate中调用
     */
    public static SimplePlayer getInstance(Context context) {
        // Once an instance exists, it is returned and the context passed in is ignored.
        if (null == sInstance) {
            if (null == sInstance) {
                sInstance = new SimplePlayer(context);
            }
        }
        return sInstance;
    }

    public long getCurrentPosition() {
        return exoPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return exoPlayer.getDuration();
    }

    public Media getCurrentMedia() {
        return currentMedia;
    }

    public int getCurrentAudioIndex() {
        if (null != currentMedia && null != mMediaList) {
            // indexOf matches by equals and returns the first hit, so a list that repeats an item
            // reports the earliest index.
            return mMediaList.indexOf(currentMedia);
        }
        return NO_POSITION;
    }

    /**
     * 设置一首数据源
     */
    public void setDataSource(Media media) {
        List<Media> list = new ArrayList<>();
        list.add(media);
        setDataSource(list);
    }

    /**
     * 设置多首数据源
     */
    public void setDataSource(List<Media> list) {
        if (null == mMediaList) {
            return;
        }
        // A null or empty list leaves mMediaList empty, so the next prepareDataSource goes
        // straight to the completion callbacks.
        mMediaList.clear();
        if (list != null && !list.isEmpty()) {
            mMediaList.addAll(list);
        }
        // A new iterator is needed after changing the list: the old ArrayList iterator would throw
        // ConcurrentModificationException on its next use.
        iterator = mMediaList.iterator();
    }


    public void setLooping(boolean looping) {
        if (looping) {
            // With REPEAT_MODE_ONE, ExoPlayer repeats the current item and does not reach
            // STATE_ENDED, so the listener never moves on to the next item.
            exoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
        } else {
            exoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
        }
    }

    public void prepareDataSource() {
        prepareDataSource(false);
    }

    /**
     * 开始准备播放
     *
     * @param shouldPlay 是否播放
     */
    public void prepareDataSource(boolean shouldPlay) {
        // Resetting here makes the next READY-and-playing state of the new item report status 2.
        isFirstPlay = true;
        if (iterator.hasNext()) {
            //读取迭代器的下一个数据
            currentMedia = iterator.next();
            // Resetting stop clears the previous source and position before the next one is
            // prepared.
            exoPlayer.stop(true);
            try {
                // Exceptions from building or preparing the source go to playerEventListener only;
                // playCallBack is not told, and no further item is tried.
                MediaSource mediaSource = parseMediaSource(currentMedia);

                exoPlayer.prepare(mediaSource);
                if (shouldPlay) {
                    JLog.d(TAG, "prepareDataSource getCurrentPosition:" + getCurrentAudioIndex());
                    play();
                }

            } catch (Exception e) {
                if (null != playerEventListener) {
                    playerEventListener.onPlayerError(e);
                }
            }

        } else {//播放完成
            if (null != onCompletionListener) {
                onCompletionListener.onComplete();
            }
            if (null != playCallBack) {
                playCallBack.onComplete();
            }
        }
    }

    /**
     * 自动播放网络音频
     */
    public void autoPlayURL(String audioUrl) {
        // The whole list is replaced by this one network item, which starts playing as soon as it
        // is prepared.
        if (null != mMediaList) {
            mMediaList.clear();
            mMediaList.add(Media.fromNet(audioUrl));
            iterator = mMediaList.iterator();
        }
        prepareDataSource(true);
    }

    /**
     * 自动播放文件音频
     */
    public void autoPlayFile(String filePath) {
        if (null != mMediaList) {
            mMediaList.clear();
            mMediaList.add(Media.fromFile(filePath));
            iterator = mMediaList.iterator();
        }
        prepareDataSource(true);
    }

    public void attachToPlayerView(PlayerView playerView) {
        playerView.setPlayer(exoPlayer);
    }

    private MediaSource parseMediaSource(Media media) {
        switch (media.getAudioFileType()) {
            case 2://assets
                return new ProgressiveMediaSource.Factory(getDefaultDataSourceFactory())
                        .createMediaSource(Uri.parse("asset:///" + media.getPath()));
            case 3://网络（带缓存）
                return new ProgressiveMediaSource.Factory(new CacheDataSourceFactory(ExoPlayerHelper.VideoCache.INSTANCE.getSimpleCache(), getDefaultDataSourceFactory()))
                        .createMediaSource(Uri.parse(media.getPath()));
            case 1://文件
                return new ProgressiveMediaSource.Factory(new FileDataSource.Factory())
                        .createMediaSource(Uri.parse(media.getPath()));
            default:
                return null;
        }
    }

    /**
     * Returns a new DataSource factory.
     *
     * @return A new DataSource factory.
     */
    private DataSource.Factory getDefaultDataSourceFactory() {
        // A new factory is made on each call; Util.getUserAgent builds the user agent from the
        // given name plus app version and device details.
        return new DefaultDataSourceFactory(applicationContext,
                Util.getUserAgent(applicationContext, "double_teacher"));
    }


    public void setPlayerEventListener(PlayerEventListener playerEventListener) {
        this.playerEventListener = null;
        this.playerEventListener = playerEventListener;
    }

    public void setPlayCallBack(PlayCallBack playCallBack) {
        this.playCallBack = playCallBack;
    }

    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    private final Player.EventListener exoPlayerEventListener = new Player.EventListener() {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // This fires on every change into STATE_READY, including after seeks and rebuffering,
            // not only the first load.
            if (null != playerEventListener && playbackState == Player.STATE_READY) {
                playerEventListener.onResourceReady();
            }
            // The status is read back from the player rather than from the arguments, and this
            // call clears isFirstPlay, so a single start reports 2 once and later resumes report
            // 1.
            int playStatus = getPlayStatus();
            if (null != playCallBack) {
                switch (playStatus) {
                    case 4:
                        playCallBack.onPlayEnd(getCurrentAudioIndex(), currentMedia);
                        break;
                    case 1:
                        playCallBack.onResume(getCurrentAudioIndex(), currentMedia);
                        break;
                    case 3:
                        playCallBack.onPause(getCurrentAudioIndex(), currentMedia);
                        break;

                    case 2:
                        playCallBack.onPlayStart(getCurrentAudioIndex(), currentMedia);
                        break;
                }

            }
            //播放结束
            if (playStatus == 4) {
                prepareDataSource(true);
            }
            if (null != playerEventListener) {
                playerEventListener.onPlayerStateChanged(playStatus);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            isFirstPlay = true;
            if (null != playerEventListener) {
                playerEventListener.onPlayerError(error);
            }

            if (null != playCallBack) {
                playCallBack.onError(getCurrentAudioIndex(), error);
            }

            // A failed item is not retried; playback goes on with the next item in the list.
            prepareDataSource(true);
            LogUtil.INSTANCE.e("onPlayerError-->>error:" + error.getMessage());
        }
    };

    /**
     * 当前的状态：0 空闲，1 播放中，2 第一次播放，3 暂停，4 结束，5 缓冲中
     */

    public int getPlayStatus() {
        // Examples: BUFFERING gives 5; IDLE gives 0; READY with playWhenReady false gives 3; READY
        // with playWhenReady true gives 2 the first time and 1 after that; ENDED gives 4.
        boolean playWhenReady = exoPlayer.getPlayWhenReady();
        int playbackState = exoPlayer.getPlaybackState();
        JLog.d(TAG, "playbackState:" + playbackState + ",playWhenReady:" + playWhenReady);
        int playStatus = 0;
        switch (playbackState) {
            case Player.STATE_IDLE:
                break;
            case Player.STATE_BUFFERING:
                playStatus = 5;
                break;
            case Player.STATE_READY: {
                if (isPlaying(playWhenReady, playbackState)) {
                    // This method has a side effect: any caller, not only the listener, uses up
                    // the first-play flag.
                    if (isFirstPlay) {
                        isFirstPlay = false;
                        JLog.d(TAG, "当前状态：第一次播放");
                        playStatus = 2;
                    } else {
                        JLog.d(TAG, "当前状态：播放中");
                        playStatus = 1;
                    }

                } else if (isPause(playWhenReady, playbackState)) {
                    JLog.d(TAG, "当前状态：暂停播放");
                    playStatus = 3;
                }

                break;
            }

            case Player.STATE_ENDED:
                JLog.d(TAG, "当前状态：结束播放");
                playStatus = 4;
                break;

        }
        return playStatus;
    }


    /**
     * 跳转到指定位置
     */

    public void seekTo(long position) {
        exoPlayer.seekTo(position);
    }

    /**
     * 是否正在播放
     *
     * @return true如果正在播放，否则false
     */
    public boolean isPlaying() {
        return isPlaying(exoPlayer.getPlayWhenReady(), exoPlayer.getPlaybackState());
    }

    /**
     * 是否暂停
     *
     * @return true如果暂停中，否则false
     */
    public boolean isPause() {
        return isPause(exoPlayer.getPlayWhenReady(), exoPlayer.getPlaybackState());
    }

    public boolean isStop() {
        return isStop(exoPlayer.getPlaybackState());
    }

    public void play() {
        play(false);
    }

    /**
     * 播放（由初始化状态变为播放状态）
     *
     * @param shouldSeekTo 是否重头开始播放
     */
    public void play(boolean shouldSeekTo) {
        if (shouldSeekTo) {
            // Seeking to 0 before setting playWhenReady restarts the current item from its
            // beginning instead of resuming.
            exoPlayer.seekTo(0);
        }
        exoPlayer.setPlayWhenReady(true);
    }

    public void pause() {
        // ExoPlayer's isPlaying() is false while buffering, so a pause during buffering clears
        // playWhenReady too.
        if (null != exoPlayer && (exoPlayer.isPlaying() || exoPlayer.getPlaybackState() == Player.STATE_BUFFERING)) {
            exoPlayer.setPlayWhenReady(false);
        }

    }

    /**
     * 停止
     *
     * @param shouldSeeTo 是否重置播放器
     */
    public void stop(boolean shouldSeeTo) {
        isFirstPlay = true;
        if (null != exoPlayer) {
            // With true, ExoPlayer also drops the prepared source and position; with false, it
            // keeps them so the item can be prepared again.
            exoPlayer.stop(shouldSeeTo);
        }
    }


    /**
     * 释放所有数据源
     */
    public void reset() {
        // The player, playCallBack and onCompletionListener are kept, but the iterator is null, so
        // a data source must be set before the next prepareDataSource.
        stop(true);
        isFirstPlay = true;
        mMediaList.clear();
        playerEventListener = null;
        iterator = null;
        currentMedia = null;
    }

    /**
     * 停止并释放
     * 在Activity或者Fragment的onDestroy中调用
     */
    public void release() {
        isFirstPlay = true;
        if (null != exoPlayer) {
            //清除事件回调
            playerEventListener = null;

            // The listener is removed before release so that shutting down sends no state
            // callbacks into this object.
            exoPlayer.removeListener(exoPlayerEventListener);
            exoPlayer.release();
            exoPlayer = null;
            mMediaList = null;
            iterator = null;
            currentMedia = null;
            sInstance = null;
        }
    }


    /**
     * These helpers are pure functions of the state passed in; READY is needed for both playing
     * and paused, so buffering counts as neither.
     */
    public boolean isPause(boolean playWhenReady, int playbackState) {
        return playbackState == Player.STATE_READY && !playWhenReady;
    }

    public boolean isPlaying(boolean playWhenReady, int playbackState) {
        return playbackState == Player.STATE_READY && playWhenReady;
    }

    public boolean isStop(int playbackState) {
        return playbackState == Player.STATE_ENDED;
    }


}
