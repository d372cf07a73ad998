package com.telrilio.parent.music;

import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * Implementations build the player notification from the play state and the current song.
 */
public interface NotificationAgent {

    /**
     * Generate a new NotificationCompat.Builder.
     */
    public NotificationCompat.Builder getBuilder(Context context, PlayManager manager,
                                                 int playState, Song currentSong);

    /**
     * Perform additional work relative to the notification.
     */
    public void afterNotify();
}
