/*
 * Builds PlayManager's playback notification: the song name as title, a playing or paused line,
 * and a tap that broadcasts ACTION_BRING_TO_FRONT to BackgroundToFrontReceiver. On API 26 and up
 * it first creates the low-importance "player" channel if that channel is missing.
 */
package com.telrilio.parent.music

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.telrilio.parent.R

/**
 * 课堂录音播放时的通知: 歌曲名和播放状态, 点击回到应用(BackgroundToFrontReceiver)。
 */
class NotificationPlayerController : NotificationAgent {

    override fun getBuilder(context: Context, manager: PlayManager, playState: Int, currentSong: Song): NotificationCompat.Builder {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(NotificationChannel(CHANNEL_ID, "播放", NotificationManager.IMPORTANCE_LOW))
            }
        }
        val intent = Intent(context, BackgroundToFrontReceiver::class.java)
            .setAction(BackgroundToFrontReceiver.ACTION_BRING_TO_FRONT)
        // FLAG_IMMUTABLE is added only from API 23, where it exists. FLAG_UPDATE_CURRENT makes
        // each rebuild reuse the same PendingIntent with the latest intent.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(currentSong.songName)
            .setContentText(if (manager.isPlaying) "正在播放" else "已暂停")
            .setOngoing(manager.isPlaying)
            .setContentIntent(PendingIntent.getBroadcast(context, 0, intent, flags))
    }

    override fun afterNotify() {
    }

    companion object {
        private const val CHANNEL_ID = "player"
    }
}
