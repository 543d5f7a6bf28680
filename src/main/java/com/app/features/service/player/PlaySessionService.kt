/*
 * Runs an ExoPlayer-backed queue of session audio items inside a foreground Android service. A
 * bound client gets the instance through SessionBinder and calls initSessionsList, then optionally
 * initStartSessionIndex, then initListener and playCurrentSession. After that, playNextSession and
 * playPreviousSession move currentPlayingPosition through sessionsList, which holds repeated
 * copies of the list. Notification buttons come back as intents to onStartCommand, which
 * dispatches them and rebuilds the foreground notification. PlayerEventListener turns player
 * events into playerStatus values and PlayerListener callbacks, and on STATE_ENDED it advances the
 * queue.
 */
package com.app.features.service.player

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.support.v4.media.session.MediaSessionCompat
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.core.app.NotificationCompat
import androidx.core.net.toUri
import com.app.R
import com.app.features.model.SessionItem
import com.app.features.util.AppPreferences
import com.app.features.util.ImageLoader
import com.app.features.view.activity.MainActivity
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.PlaybackStatsListener
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import kotlin.math.roundToInt

class PlaySessionService : Service() {

    companion object {
        /**
         * Percent above which moving to another session reports onSessionEnded from
         * playNextSession or playPreviousSession; at or below it, only the STATE_ENDED handler
         * reports the end.
         */
        const val MIN_PERCENT_TO_SEND_LISTENED = 90
        const val NOTIFICATION_CHANNEL_ID = "HarmonyChannel"

        /**
         * Intent actions carried by the notification buttons' PendingIntents and handled in
         * onStartCommand.
         */
        const val ACTION_PLAY = "com.app.features.PlaySessionService.player.action.PLAY"
        const val ACTION_PAUSE = "com.app.features.PlaySessionService.player.action.PAUSE"
        const val ACTION_NEXT = "com.app.features.PlaySessionService.player.action.NEXT"
        const val ACTION_PREV = "com.app.features.PlaySessionService.player.action.PREV"

        const val NOTIFICATION_ID = 123
    }

    /**
     * Built in onCreate; reading this lateinit before then throws, and progress is the only member
     * that checks isInitialized first.
     */
    lateinit var exoPlayer: ExoPlayer
    private var playerNotificationManager: PlayerNotificationManager? = null
    private var mediaSession: MediaSessionCompat? = null
    private var mediaSessionConnector: MediaSessionConnector? = null
    /**
     * Last image delivered by ImageLoader; it becomes the large icon of the next notification
     * until that session's own image arrives.
     */
    private var mediaBitmap: Bitmap? = null
    var playerListener: PlayerListener? = null
    /**
     * The play queue: repeatTimes copies of originalList laid end to end, indexed by
     * currentPlayingPosition.
     */
    val sessionsList: MutableList<SessionItem> = mutableListOf()
    /**
     * One copy of the list, used to rebuild sessionsList when the playlist completes.
     */
    val originalList: MutableList<SessionItem> = mutableListOf()
    /**
     * Index at which the current copy ends; it starts at the list size and grows by one copy each
     * time playNextSession crosses it.
     */
    var playListRepeatCount: Int = 1
    var isPlaylistComplete = false
    private var originalSessionListSize: Int = 1

    /**
     * Compose int state, so composables that read it recompose when the queue moves.
     */
    var currentPlayingPosition by mutableIntStateOf(0)
    var playerStatus: PlayerStatus = PlayerStatus.Loading
    /**
     * No history is kept and no callback is set; only the combined stats are read, by
     * totalPlayTime.
     */
    private val playbackStatsListener = PlaybackStatsListener(false, null)

    /**
     * Sessions already reported by saveSessionActivity; it only grows, so each distinct item is
     * reported once per service instance.
     */
    val savedSessionActivities = mutableListOf<SessionItem>()

    override fun onCreate() {
        super.onCreate()
        initPlayer()
    }

    /**
     * The media session is set up last because its connector is handed exoPlayer, which must
     * already exist.
     */
    private fun initPlayer() {
        exoPlayer = ExoPlayer.Builder(this).build()
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_SPEECH)
            .build()
        // Passing true lets ExoPlayer manage audio focus for this media/speech stream itself.
        exoPlayer.setAudioAttributes(audioAttributes, true)
        exoPlayer.addListener(PlayerEventListener())
        exoPlayer.addAnalyticsListener(playbackStatsListener)
        initMediaSession()
    }

    /**
     * A null intent or an unknown action only rebuilds the notification. START_NOT_STICKY means
     * the system does not restart the service on its own after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_PLAY -> exoPlayer.play()
            ACTION_PAUSE -> exoPlayer.pause()
            ACTION_NEXT -> playNextSession()
            ACTION_PREV -> playPreviousSession()
            else -> {}
        }
        playerNotificationManager = null
        initForegroundNotification()
        return START_NOT_STICKY
    }

    /**
     * Every bind returns a new SessionBinder; getService hands back this same service, so clients
     * call its public members directly.
     */
    override fun onBind(intent: Intent?): IBinder {
        return SessionBinder()
    }

    inner class SessionBinder : Binder() {
        fun getService(): PlaySessionService = this@PlaySessionService
    }

    /**
     * Returning true asks the system to call onRebind when a client binds again. The player lives on
     * while the service runs unbound, and is released in onDestroy.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        return true
    }

    fun initSessionsList(sessions: List<SessionItem>, repeatTimes: Int) {
        sessionsList.clear()
        originalSessionListSize = sessions.size
        originalList.clear()
        originalList.addAll(sessions)
        // -1 means nothing has played yet. playNextSession moves it to 0, and currentSession
        // maps it to the last item. A list rebuilt while playing (the repeat counter) keeps the
        // playing session, at its place in the first copy.
        currentPlayingPosition = if (currentPlayingPosition < 0 || sessions.isEmpty()) -1 else currentPlayingPosition % sessions.size
        // Example: 3 sessions with repeatTimes 2 give a 6-entry queue with the first copy boundary
        // at index 3; a position of 4 from an earlier list becomes 4 % 3 = 1.
        playListRepeatCount = sessions.size
        // A repeatTimes of 0 or below still queues one copy.
        val safeRepeatCount = repeatTimes.coerceAtLeast(1)
        for (i in 0 until safeRepeatCount) sessionsList.addAll(sessions)
    }


    /**
     * No bounds check here: playCurrentSession falls back to playNextSession for any index
     * getOrNull cannot resolve.
     */
    fun initStartSessionIndex(startFrom: Int) {
        currentPlayingPosition = startFrom
    }

    fun initListener(listener: PlayerListener) {
        this.playerListener = listener
    }

    /**
     * Looks up the item at currentPlayingPosition, skips locked items, picks a source URI,
     * notifies the listener and starts playback.
     */
    fun playCurrentSession() {
        val currentSession = sessionsList.getOrNull(currentPlayingPosition)
        if (currentSession == null) {
            playerListener?.onSessionError("Session unavailable.")
            // With a non-empty list, playNextSession either steps forward or, from an index at or
            // past the end, completes the playlist.
            if (sessionsList.isNotEmpty()) playNextSession() else playerListener?.onSessionError("Empty playlist")
            return
        }
        // The notification reads currentSession, so it shows this item even when the check below
        // skips it.
        initForegroundNotification()
        // Session 216 is the bundled intro and is always playable
        if (currentSession.id != 216 && currentSession.free == false && !AppPreferences.isUserSubscribed()) {
            playerListener?.onSessionError("Session skipped. Not unlocked.")
            playNextSession()
            return
        }
        // Source order: the bundled raw resource, then a downloaded file in app storage named by
        // the session id, then the remote URL; a null audioFileUrl throws at the !! here.
        val playUri = if (currentSession.id == 216) {
            "android.resource://${packageName}/raw/intro".toUri()
        } else {
            if (AppPreferences.getIsFileDownloaded(currentSession.id ?: -1)) {
                File(application.getFileStreamPath(currentSession.id.toString()).toString()).toUri()
            } else {
                currentSession.audioFileUrl?.toUri()!!
            }
        }
        playerListener?.onSessionStart(currentSession)
        play(playUri)
    }

    /**
     * Steps run in a fixed order: end report, activity save, copy-boundary check, completion
     * check, then advance.
     */
    fun playNextSession() {
        if (getCurrentSessionPercent() > MIN_PERCENT_TO_SEND_LISTENED) {
            playerListener?.onSessionEnded(currentSession)
        }
        // At -1 nothing has played yet, so there is no activity to save.
        if (currentPlayingPosition >= 0) saveSessionActivity()
        // Example with 3 sessions repeated twice: leaving index 2 gives 2 + 1 >= 3, so the repeat
        // counter is decremented and the boundary moves to 6. A one-session list never passes the
        // > 1 test.
        if ((currentPlayingPosition + 1) >= playListRepeatCount && playListRepeatCount > 1) {
            playerListener?.decrementRepeatCounter()
            playListRepeatCount += originalSessionListSize
        }
        // Leaving index 5 of a 6-entry queue completes the playlist: the queue drops back to a
        // single copy and the position resets to -1, so the next call starts at item 0.
        if ((currentPlayingPosition + 1) >= sessionsList.size) {
            exoPlayer.stop()
            playerListener?.onPlaylistComplete()
            isPlaylistComplete = true
            currentPlayingPosition = -1
            sessionsList.clear()
            sessionsList.addAll(originalList)
            return
        }
        currentPlayingPosition++
        playCurrentSession()
    }

    /**
     * Moving back from index 0, from -1 or from past the end restarts item 0 instead of wrapping;
     * that branch saves no activity.
     */
    fun playPreviousSession() {
        if (getCurrentSessionPercent() > MIN_PERCENT_TO_SEND_LISTENED) {
            playerListener?.onSessionEnded(currentSession)
        }
        if (currentPlayingPosition - 1 < 0 || currentPlayingPosition - 1 >= sessionsList.size) {
            currentPlayingPosition = 0
            playCurrentSession()
            return
        }
        saveSessionActivity()
        currentPlayingPosition--
        playCurrentSession()
    }

    /**
     * The same SessionItem appears in every repeated copy, so copies after the first report
     * nothing; contains relies on SessionItem equality.
     */
    fun saveSessionActivity() {
        val currentSession = this.currentSession
        if (savedSessionActivities.contains(currentSession)) return

        playerListener?.onSaveSessionActivity(currentSession, getCurrentSessionPercent())
        savedSessionActivities.add(currentSession)
    }

    fun playOrPause() {
        if (exoPlayer.isPlaying) exoPlayer.pause() else exoPlayer.play()
    }

    /**
     * Whole seconds into the current item, truncated by Long division of the millisecond position.
     */
    val progress: Int get() {
        if (!::exoPlayer.isInitialized) return 0
        return (exoPlayer.contentPosition / 1000).toInt()
    }

    /**
     * A null duration gives 0, so neither the > 90 end report nor the STATE_ENDED <= 90 branch
     * treats it as listened.
     */
    fun getCurrentSessionPercent(): Int {
        return currentSession.duration?.let { (progress / it * 100).roundToInt() }
            ?: 0
    }

    fun isPlaying(): Boolean {
        return exoPlayer.isPlaying
    }

    /**
     * Takes seconds, matching progress, and converts them to milliseconds.
     */
    fun seekTo(range: Int) {
        exoPlayer.seekTo(range * 1000L)
    }

    /**
     * An index past the end also maps to the last item; an empty queue returns a fresh
     * SessionItem, so callers never get null.
     */
    val currentSession: SessionItem get() {
        return if (sessionsList.isNotEmpty()) {
            if (currentPlayingPosition == -1 || (currentPlayingPosition >= sessionsList.size)) sessionsList.last()
            else sessionsList[currentPlayingPosition]
        } else SessionItem()
    }

    /**
     * playWhenReady is set before prepare, so playback starts as soon as the new source has
     * buffered.
     */
    fun play(url: Uri) {
        exoPlayer.setMediaSource(buildMediaSource(url))
        exoPlayer.playWhenReady = true
        exoPlayer.prepare()
    }

    /**
     * Progressive source for one file per URI; DefaultDataSourceFactory picks the loader by
     * scheme, covering http(s), file and android.resource URIs.
     */
    private fun buildMediaSource(uri: Uri): MediaSource {

        return ProgressiveMediaSource.Factory(
            DefaultDataSourceFactory(this)
        ).createMediaSource(MediaItem.fromUri(uri))
    }

    /**
     * Builds the media-style notification and posts it with startForeground twice: at once with
     * the cached bitmap, and again when the session image loads. Any exception is recorded to
     * Crashlytics and the service stops itself.
     */
    private fun initForegroundNotification() {

        try {
            // All four service PendingIntents use request code 0. Because their actions differ,
            // Android treats them as distinct intents, so each button keeps its own action.
            val playIntent = Intent(this, PlaySessionService::class.java)
            playIntent.action = ACTION_PLAY
            val playPi =
                PendingIntent.getService(this, 0, playIntent, PendingIntent.FLAG_IMMUTABLE)

            val pauseIntent = Intent(this, PlaySessionService::class.java)
            pauseIntent.action = ACTION_PAUSE
            val pausePi =
                PendingIntent.getService(this, 0, pauseIntent, PendingIntent.FLAG_IMMUTABLE)

            val prevIntent = Intent(this, PlaySessionService::class.java)
            prevIntent.action = ACTION_PREV
            val prevPi =
                PendingIntent.getService(this, 0, prevIntent, PendingIntent.FLAG_IMMUTABLE)

            val nextIntent = Intent(this, PlaySessionService::class.java)
            nextIntent.action = ACTION_NEXT
            val nextPi =
                PendingIntent.getService(this, 0, nextIntent, PendingIntent.FLAG_IMMUTABLE)

            val notificationIntent: Intent = Intent(this, MainActivity::class.java)
            val notificationPendingIntent: PendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)

            // Notification channels exist only from API 26. Creating a channel whose id already
            // exists only updates its name and description. The channel has its sound set to null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val name: CharSequence = getString(R.string.notification_player_name)
                val desc = getString(R.string.notification_player_desc)
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val mChannel = NotificationChannel("10101", name, importance)
                mChannel.description = desc
                mChannel.setSound(null, null)
                val notificationManager: NotificationManager =
                    getSystemService(NOTIFICATION_SERVICE) as NotificationManager

                notificationManager.createNotificationChannel(mChannel)

            }
            // Title and text come from currentSession. The actions run in the order previous,
            // play, pause, next. MediaStyle links the media session token so controllers can reach
            // it. The ongoing flag and disabled auto-cancel keep it from being swiped away.
            val builder: NotificationCompat.Builder = NotificationCompat.Builder(this, "10101")
                .setSmallIcon(R.drawable.harmony_notification)
                .setLargeIcon(mediaBitmap)
                .setContentTitle(currentSession.audioFileName)
                .setContentText(currentSession.category)
                .setSound(null)
                .addAction(
                    com.app.relaxcompletely.R.drawable.exo_icon_previous,
                    "Previous",
                    prevPi
                )
                .addAction(com.app.relaxcompletely.R.drawable.exo_icon_play, "Play", playPi)
                .addAction(com.app.relaxcompletely.R.drawable.exo_icon_pause, "Pause", pausePi)
                .addAction(com.app.relaxcompletely.R.drawable.exo_icon_next, "Next", nextPi)
                .setContentIntent(notificationPendingIntent)
                .setStyle(
                    androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(
                        mediaSession?.sessionToken
                    )
                )
                .setChannelId("10101")
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setOngoing(true)

            // Runs whenever ImageLoader delivers the bitmap; it caches the bitmap and reposts
            // under the same id, which replaces the notification posted below.
            ImageLoader.loadBitmapFromUrl(
                applicationContext, currentSession.sessionImageUrl.toString()
            ) { bitmap ->
                mediaBitmap = bitmap
                builder.setLargeIcon(mediaBitmap)
                val notification = builder.build()
                // From Q the call takes a service type: 0 on Q, media playback from R on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    var type = 0
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        type = ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                    }
                    startForeground(520, notification, type)
                } else {
                    startForeground(520, notification)
                }
            }

            // Immediate post with whatever bitmap is already cached; it does not wait for the
            // image load.
            val notification = builder.build()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                var type = 0
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    type = ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                }
                startForeground(520, notification, type)
            } else {
                startForeground(520, notification)
            }

        } catch (ex: Exception) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            stopSelf()
        }
    }

    /**
     * The session is marked active, and the connector sends its transport commands to exoPlayer,
     * with SessionQueueNavigator handling skips.
     */
    private fun initMediaSession() {
        mediaSession = MediaSessionCompat(applicationContext, "sed_audio")
        mediaSession?.isActive = true
        mediaSession?.sessionToken?.let { playerNotificationManager?.setMediaSessionToken(it) }

        // The !! cannot fail here, because mediaSession was assigned just above.
        mediaSessionConnector = MediaSessionConnector(mediaSession!!)
        mediaSessionConnector?.setQueueNavigator(SessionQueueNavigator(mediaSession!!, this))
        mediaSessionConnector?.setPlayer(
            exoPlayer
        )
    }

    /**
     * Seconds already returned by totalPlayTime.
     */
    private var reportedPlayTime = 0

    val totalPlayTime: Int get() {
        // Whole seconds played since the last read: the stats count from the service's start, so
        // each session end reports only the time not reported before.
        val total = (playbackStatsListener.combinedPlaybackStats.totalPlayTimeMs.toInt() / 1000)
        // Example: a stats total of 125 s with 100 already reported returns 25 and stores 125, so
        // a second read right away returns 0; reading has this side effect.
        return (total - reportedPlayTime).also { reportedPlayTime = total }
    }

    /**
     * Besides silencing callbacks, clearing the listener turns off auto-advance at STATE_ENDED.
     */
    fun invalidateListener() {
        playerListener = null
    }

    /**
     * The listener is cleared first, so callbacks fired while the player is released reach no one.
     * The session and connector are let go before exoPlayer is released.
     */
    override fun onDestroy() {
        invalidateListener()

        mediaSession?.release()
        mediaSessionConnector?.setPlayer(null)

        playerNotificationManager?.invalidate()
        playerNotificationManager?.setPlayer(null)

        exoPlayer.removeAnalyticsListener(playbackStatsListener)
        exoPlayer.release()
        super.onDestroy()
    }

    /**
     * Every method has an empty default, so implementers override only what they need.
     * decrementRepeatCounter is called each time playNextSession crosses a copy boundary.
     */
    interface PlayerListener {
        fun onSessionBuffering() {}
        fun onSessionPlay() {}
        fun onSessionPause() {}
        fun onSessionStart(session: SessionItem) {}
        fun onSessionEnded(session: SessionItem) {}
        fun onSessionError(message: String) {}
        fun onSessionProgress() {}
        fun onPlaylistComplete() {}
        fun onSaveSessionActivity(session: SessionItem, currentProgress: Int) {}
        fun decrementRepeatCounter() {

        }
    }

    private inner class PlayerEventListener : Player.Listener {

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            super.onIsPlayingChanged(isPlaying)

            // While Loading or Ended, playing changes are ignored, so only STATE_READY moves the
            // status out of those two states.
            if (playerStatus == PlayerStatus.Loading || playerStatus == PlayerStatus.Ended) return

            if (isPlaying) {
                playerStatus = PlayerStatus.Playing
                playerListener?.onSessionPlay()
            } else {
                playerStatus = PlayerStatus.Paused
                playerListener?.onSessionPause()
            }
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            super.onPlaybackStateChanged(playbackState)
            // Each branch fires its callback as a side effect and yields the new status.
            playerStatus = when (playbackState) {
                Player.STATE_BUFFERING -> {
                    playerListener?.onSessionBuffering()
                    PlayerStatus.Loading
                }

                // If isPlaying is still false at READY, the status becomes Paused, which lets a
                // later onIsPlayingChanged(true) set Playing.
                Player.STATE_READY -> {
                    if (exoPlayer.isPlaying) {
                        playerListener?.onSessionPlay()
                        PlayerStatus.Playing
                    } else {
                        playerListener?.onSessionPause()
                        PlayerStatus.Paused
                    }
                }

                Player.STATE_ENDED -> {
                    // Auto-advance only happens while a listener is attached. Without one,
                    // playback stops at the end of each session. Above 90 percent playNextSession
                    // reports the end itself.
                    if (playerListener != null) {
                        if (getCurrentSessionPercent() <= MIN_PERCENT_TO_SEND_LISTENED) playerListener?.onSessionEnded(currentSession)
                        playNextSession()
                    }
                    // Ended is assigned after playNextSession has returned, so the next item
                    // starts with status Ended until its own state changes arrive.
                    PlayerStatus.Ended
                }

                Player.STATE_IDLE -> {
                    PlayerStatus.Idle
                }

                else -> {
                    PlayerStatus.Other
                }
            }
        }

        /**
         * Only reports the error; the queue is neither advanced nor stopped here.
         */
        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            // A network connection failure or timeout is shown to the user as a no-internet message.
            if (error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED ||
                error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT
            ) {
                playerListener?.onSessionError(getString(R.string.no_internet))
            } else {
                playerListener?.onSessionError(error.toString())
            }
        }
    }


}
