package com.app.features.viewModel

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.core.content.ContextCompat
import com.app.core.platform.BaseViewModel
import com.app.features.model.SessionItem
import com.app.features.service.player.PlaySessionService
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * The queue to play and the connection to PlaySessionService. Callers set the queue, then the
 * player screen binds and starts the service, which plays from startFrom.
 */
@HiltViewModel
class PlayerViewModel @Inject constructor(
    @ApplicationContext context: Context,
) : BaseViewModel() {

    val repeatTimes: MutableIntState = mutableIntStateOf(1)
    var startFrom: Int = 0
    val playlist: SnapshotStateList<SessionItem> = mutableStateListOf()

    // Picked while the app was in the background, to be played when it is back.
    private var laterSession: SessionItem? = null
    val sessionForLaterPlay: SessionItem? get() = laterSession

    val sessionServiceIntent = Intent(context, PlaySessionService::class.java)
    lateinit var sessionServiceConnection: ServiceConnection

    fun setPlaylistToPlay(list: List<SessionItem>) {
        playlist.clear()
        playlist.addAll(list)
    }

    /** null clears it once it has been played. */
    fun setSessionForLaterPlay(session: SessionItem?) {
        laterSession = session
    }

    /**
     * Once bound, the service gets the listener and the queue (repeated repeatTimes) and starts
     * playing at startFrom.
     */
    fun initConnection(listener: PlaySessionService.PlayerListener, playerState: PlayerState) {
        sessionServiceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                val service = (binder as PlaySessionService.SessionBinder).getService()
                playerState.playerService = service
                service.initListener(listener)
                service.initSessionsList(playlist.toList(), repeatTimes.intValue)
                service.initStartSessionIndex(startFrom)
                service.playCurrentSession()
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                playerState.playerService = null
            }
        }
    }

    fun initStartService(activity: Activity) {
        ContextCompat.startForegroundService(activity, sessionServiceIntent)
        activity.bindService(sessionServiceIntent, sessionServiceConnection, Context.BIND_AUTO_CREATE)
    }

    /** Plays one session as Player.kt's playSession does, with its subscription gate. */
    suspend fun playSession(context: Context, session: SessionItem, navigator: DestinationsNavigator) {
        com.app.features.view.composables.screens.playSession(session, navigator, this)
    }
}
