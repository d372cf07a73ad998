/*
 * Plays a playlist of Song objects through one MediaPlayer, held by an app-wide singleton. load
 * makes a new player for each song and prepares it asynchronously. The prepared listener applies
 * any pending seek and start, and on completion the next song is chosen by mRule. Every state
 * change goes through setState, which informs the PlayerCallbacks and reposts the notification
 * when an agent is set. While playback is started, a main-thread runnable reports position and
 * duration every 500 ms.
 */
package com.telrilio.parent.music;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 后台音频播放(课堂录音): 一个播放列表, 一首当前歌曲, 播放状态变化和进度通知给注册的回调, 并由
 * NotificationAgent 更新通知栏。
 */
public class PlayManager {
    /**
     * mState always holds one of these codes and is written only through setState; the names
     * follow the MediaPlayer lifecycle.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_INITIALIZED = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_PREPARED = 3;
    public static final int STATE_STARTED = 4;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_STOPPED = 6;
    public static final int STATE_COMPLETED = 7;
    public static final int STATE_RELEASED = 8;

    private static final int NOTIFICATION_ID = 1001;
    private static final long PROGRESS_INTERVAL = 500;

    /**
     * 播放进度, 单位毫秒。
     */
    public interface ProgressCallback {
        void onProgress(long progress, long duration);
    }

    private static PlayManager sInstance;

    private final Context mContext;
    /**
     * Bound to the main looper, so progress callbacks run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<PlayerCallback> mCallbacks = new ArrayList<>();
    private final List<ProgressCallback> mProgressCallbacks = new ArrayList<>();
    private final List<Song> mSongs = new ArrayList<>();
    private MediaPlayer mPlayer;
    private Song mCurrentSong;
    private int mState = STATE_IDLE;
    /**
     * The prepared listener applies these two values: whether to start playback, and the offset in
     * milliseconds to seek to first.
     */
    private boolean mStartWhenPrepared;
    private long mSeekWhenPrepared;
    private Rule mRule = Rule.LIST;
    private NotificationAgent mNotificationAgent;

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPlayer != null && mState == STATE_STARTED) {
                long position = mPlayer.getCurrentPosition();
                long duration = mPlayer.getDuration();
                // Iterating over a copy lets a callback register or unregister during delivery
                // without a ConcurrentModificationException.
                for (ProgressCallback callback : new ArrayList<>(mProgressCallbacks)) {
                    callback.onProgress(position, duration);
                }
                // The runnable reschedules itself only while STARTED. Once the state leaves
                // STARTED the loop ends, until start posts it again.
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private PlayManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PlayManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PlayManager(context);
        }
        return sInstance;
    }

    /**
     * 设置播放列表, callback 同时注册并收到 onPlayListPrepared。
     */
    public void setDatas(List<? extends Song> songs, PlayerCallback callback) {
        mSongs.clear();
        if (songs != null) mSongs.addAll(songs);
        if (callback != null) registerCallback(callback);
        // Every registered callback, not only the one passed in, gets a fresh copy of the list.
        for (PlayerCallback cb : new ArrayList<>(mCallbacks)) {
            cb.onPlayListPrepared(new ArrayList<>(mSongs));
        }
    }

    public List<Song> getDatas() {
        // Returns the live list, so changes made by the caller also change what playNextByRule
        // sees.
        return mSongs;
    }

    /**
     * 播放/暂停切换; 没有当前歌曲时从列表第一首开始。
     */
    public void dispatch() {
        // With no current song, the first song starts if the list has one. PREPARING is left
        // alone. IDLE, INITIALIZED, STOPPED or ERROR reload the current song from 0; e.g. a toggle
        // after stop() starts over instead of resuming.
        if (mCurrentSong == null) {
            if (!mSongs.isEmpty()) dispatch(mSongs.get(0), "dispatch");
        } else if (mState == STATE_STARTED) {
            pause();
        } else if (mState == STATE_PAUSED || mState == STATE_PREPARED || mState == STATE_COMPLETED) {
            resume();
        } else if (mState != STATE_PREPARING) {
            dispatch(mCurrentSong, "dispatch");
        }
    }

    /**
     * 加载并播放这首歌(from 说明调用来源, 仅用于日志)。
     */
    public void dispatch(Song song, String from) {
        dispatchWithPosition(song, 0);
    }

    /**
     * 加载这首歌, 从 position(毫秒)开始播放。
     */
    public void dispatchWithPosition(Song song, long position) {
        load(song, true, position);
    }

    /**
     * 加载这首歌但不播放。
     */
    public void prepare(Song song) {
        load(song, false, 0);
    }

    private void load(Song song, boolean start, long position) {
        // A null song leaves the current player and song untouched.
        if (song == null) return;
        // The old player is released before a new one is made, so only one MediaPlayer exists at a
        // time and its progress loop is cancelled.
        releasePlayer();
        mCurrentSong = song;
        mStartWhenPrepared = start;
        mSeekWhenPrepared = position;
        mPlayer = new MediaPlayer();
        mPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
        mPlayer.setOnPreparedListener(mp -> {
            setState(STATE_PREPARED);
            // Seeking comes before start, so playback begins at the requested offset; an offset of
            // 0 skips the seek.
            if (mSeekWhenPrepared > 0) mp.seekTo((int) mSeekWhenPrepared);
            if (mStartWhenPrepared) start();
        });
        mPlayer.setOnCompletionListener(mp -> {
            // The state becomes COMPLETED first. If the rule picks no next song, it stays
            // COMPLETED, and dispatch() or resume() then replay the song.
            setState(STATE_COMPLETED);
            playNextByRule();
        });
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            setState(STATE_ERROR);
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener and no next song is chosen.
            return true;
        });
        try {
            // A bad source throws here, and the state becomes ERROR without any prepare.
            mPlayer.setDataSource(song.getSongUrl());
            setState(STATE_INITIALIZED);
            mPlayer.prepareAsync();
            setState(STATE_PREPARING);
        } catch (Exception e) {
            setState(STATE_ERROR);
        }
    }

    private void playNextByRule() {
        // indexOf compares with equals and gives -1 when the current song is not in the list.
        int index = mSongs.indexOf(mCurrentSong);
        switch (mRule) {
            case SINGLE_LOOP:
                dispatch(mCurrentSong, "rule");
                break;
            case LIST_LOOP:
                // Wraps around; e.g. with 3 songs, index 2 goes to 0, and index -1 also goes to 0.
                if (!mSongs.isEmpty()) dispatch(mSongs.get((index + 1) % mSongs.size()), "rule");
                break;
            default:
                // At the last song, or when the song is missing from the list, playback ends.
                if (index >= 0 && index + 1 < mSongs.size()) dispatch(mSongs.get(index + 1), "rule");
                break;
        }
    }

    private void start() {
        if (mPlayer == null) return;
        mPlayer.start();
        setState(STATE_STARTED);
        // Removing before posting keeps a single progress loop, even if start runs again while
        // already started.
        mHandler.removeCallbacks(mProgressRunnable);
        mHandler.post(mProgressRunnable);
    }

    public void resume() {
        // With no player, the current song, if there is one, is reloaded from 0.
        if (mPlayer == null) {
            if (mCurrentSong != null) dispatch(mCurrentSong, "resume");
            return;
        }
        // While preparing, resume only asks the prepared listener to start. In STOPPED, ERROR or
        // IDLE it does nothing.
        if (mState == STATE_PREPARING) {
            mStartWhenPrepared = true;
        } else if (mState == STATE_PREPARED || mState == STATE_PAUSED || mState == STATE_COMPLETED) {
            start();
        }
    }

    public void pause() {
        pause(false);
    }

    /**
     * 暂停; force 时连正在加载、加载完会自动播放的也取消自动播放。
     */
    public void pause(boolean force) {
        // Clearing the flag stops a prepare that is still running from starting playback, even
        // when nothing is playing yet.
        if (force) mStartWhenPrepared = false;
        if (mPlayer != null && mState == STATE_STARTED) {
            mPlayer.pause();
            setState(STATE_PAUSED);
        }
    }

    public void stop() {
        // stop is called only from these states. To play again after STOPPED, a new load is
        // needed, as dispatch() does.
        if (mPlayer != null && (mState == STATE_STARTED || mState == STATE_PAUSED || mState == STATE_PREPARED
                || mState == STATE_COMPLETED)) {
            mPlayer.stop();
            setState(STATE_STOPPED);
        }
    }

    public void seekTo(int position) {
        if (mPlayer == null || mState == STATE_STOPPED || mState == STATE_ERROR) return;
        // Before preparation, the position is kept for the prepared listener, which seeks only
        // when it is above 0.
        if (mState == STATE_PREPARING || mState == STATE_INITIALIZED) {
            mSeekWhenPrepared = position;
        } else {
            mPlayer.seekTo(position);
        }
    }

    /**
     * 释放播放器, 清空当前歌曲和通知。
     */
    public void release() {
        releasePlayer();
        mCurrentSong = null;
        // mCurrentSong is cleared first, so this RELEASED change reaches no callback and posts no
        // notification; the cancel below removes the old one.
        setState(STATE_RELEASED);
        NotificationManagerCompat.from(mContext).cancel(NOTIFICATION_ID);
    }

    private void releasePlayer() {
        mHandler.removeCallbacks(mProgressRunnable);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public boolean isPlaying() {
        return mState == STATE_STARTED;
    }

    public int getState() {
        return mState;
    }

    public Song getCurrentSong() {
        return mCurrentSong;
    }

    /**
     * 当前播放位置(毫秒)。
     */
    public long getPosition() {
        if (mPlayer == null || mState == STATE_PREPARING || mState == STATE_INITIALIZED) return 0;
        return mPlayer.getCurrentPosition();
    }

    public void setRule(Rule rule) {
        mRule = rule;
        for (PlayerCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onPlayRuleChanged(rule);
        }
    }

    public Rule getRule() {
        return mRule;
    }

    public void registerCallback(PlayerCallback callback) {
        // Duplicates are ignored, so registering twice still gives one call per event.
        if (!mCallbacks.contains(callback)) mCallbacks.add(callback);
    }

    public void unregisterCallback(PlayerCallback callback) {
        mCallbacks.remove(callback);
    }

    public void registerProgressCallback(ProgressCallback callback) {
        if (!mProgressCallbacks.contains(callback)) mProgressCallbacks.add(callback);
    }

    public void unregisterProgressCallback(ProgressCallback callback) {
        mProgressCallbacks.remove(callback);
    }

    public void setNotificationAgent(NotificationAgent agent) {
        mNotificationAgent = agent;
    }

    private void setState(int state) {
        mState = state;
        Song song = mCurrentSong;
        if (song != null) {
            for (PlayerCallback callback : new ArrayList<>(mCallbacks)) {
                callback.onPlayStateChanged(state, song);
            }
        }
        // The notification is rebuilt for every state except RELEASED, including PREPARING and
        // ERROR.
        if (mNotificationAgent != null && song != null && state != STATE_RELEASED) {
            NotificationManagerCompat.from(mContext).notify(NOTIFICATION_ID,
                    mNotificationAgent.getBuilder(mContext, this, state, song).build());
            mNotificationAgent.afterNotify();
        }
    }
}
