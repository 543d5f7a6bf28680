package com.app.features.service.player

import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator

/**
 * The service plays one session at a time from its own list, so skip commands from the media
 * session (notification, headset, lock screen) go to the service's next/previous.
 */
class SessionQueueNavigator(
    mediaSession: MediaSessionCompat,
    private val service: PlaySessionService,
) : TimelineQueueNavigator(mediaSession) {

    override fun getMediaDescription(player: Player, windowIndex: Int): MediaDescriptionCompat {
        val session = service.currentSession
        return MediaDescriptionCompat.Builder()
            .setMediaId(session.id?.toString())
            .setTitle(session.audioFileName)
            .setSubtitle(session.category)
            .build()
    }

    override fun getSupportedQueueNavigatorActions(player: Player): Long =
        PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS

    override fun onSkipToNext(player: Player) {
        service.playNextSession()
    }

    override fun onSkipToPrevious(player: Player) {
        service.playPreviousSession()
    }
}
