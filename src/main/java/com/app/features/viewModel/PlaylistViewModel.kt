/*
 * Holds the state of a playlist screen and passes user actions to use cases for local storage,
 * server sync, listening statistics and achievements. The session list reaches `playlist` from a
 * database LiveData that getPlaylistById attaches. `playlistInfo` holds the playlist header, which
 * setPlaylist sets and updatePlaylistFromDatabase refreshes. Most edits write locally and send the
 * whole session list to the server through updatePlaylistSessionsToServerUseCase, so they need
 * `playlistInfo` to be set first. Listening reports go to the server; on failure, seconds are
 * stored offline by a use case and sessions through a callback from the caller, while on success
 * the achievement counters and streak flows are updated and notifications may be posted.
 */
package com.app.features.viewModel

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.app.R
import com.app.core.exception.Failure
import com.app.core.interactor.UseCase
import com.app.core.platform.BaseViewModel
import com.app.core.platform.NetworkHandler
import com.app.features.model.AchievementItem
import com.app.features.model.ActivitySessionItem
import com.app.features.model.AddSecondsBody
import com.app.features.model.AddSessionBody
import com.app.features.model.AddUserSecondsListenResponse
import com.app.features.model.AddUserSessionResponse
import com.app.features.model.CategoryDbItem
import com.app.features.model.CategoryItem
import com.app.features.model.DownloadedSessionItem
import com.app.features.model.OfflineSessionListened
import com.app.features.model.PlaylistItem
import com.app.features.model.PlaylistSessionItem
import com.app.features.model.PlaylistSessionItemList
import com.app.features.model.SessionItem
import com.app.features.model.toSessionItem
import com.app.features.useCase.AddOfflineSecondsUseCase
import com.app.features.useCase.AddSessionListenedUseCase
import com.app.features.useCase.AddUserSecondsListenUseCase
import com.app.features.useCase.DeletePlaylistFromServer
import com.app.features.useCase.DeletePlaylistUseCase
import com.app.features.useCase.DeleteSessionFromPlaylistUseCase
import com.app.features.useCase.GetAllPlaylistsUseCase
import com.app.features.useCase.GetAllSessionsUseCase
import com.app.features.useCase.GetPlaylistSessionsByIdUseCase
import com.app.features.useCase.GetPlaylistUseCase
import com.app.features.useCase.InsertSessionInActivityUseCase
import com.app.features.useCase.InsertSessionInDownloadsUseCase
import com.app.features.useCase.InsertSessionInPlaylistUseCase
import com.app.features.useCase.RenamePlaylistUseCase
import com.app.features.useCase.UpdatePlaylistNameUseCase
import com.app.features.useCase.UpdatePlaylistNameUseCaseParams
import com.app.features.useCase.UpdatePlaylistSessionsToServerUseCase
import com.app.features.useCase.UpdateSessionInPlaylistUseCase
import com.app.features.useCase.UpdateUserAchievementDayStreakUseCase
import com.app.features.useCase.UpdateUserAchievementSecondsListenedUseCase
import com.app.features.useCase.UpdateUserAchievementSessionsUseCase
import com.app.features.util.AppPreferences
import com.app.features.view.activity.MainActivity
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Hilt supplies every constructor argument; the context is the application context, and only
 * showNotification uses it, to build and post notifications.
 */
@HiltViewModel
class PlaylistViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val getPlaylistUseCase: GetPlaylistUseCase,
    private val getSessionsUseCase: GetAllSessionsUseCase,
    private val insertSessionInPlaylistUseCase: InsertSessionInPlaylistUseCase,
    private val deleteSessionFromPlaylistUseCase: DeleteSessionFromPlaylistUseCase,
    private val updateSessionInPlaylistUseCase: UpdateSessionInPlaylistUseCase,
    private val insertSessionInDownloadsUseCase: InsertSessionInDownloadsUseCase,
    private val insertSessionInActivityUseCase: InsertSessionInActivityUseCase,
    private val addUserSecondsListenUseCase: AddUserSecondsListenUseCase,
    private val addSessionListenedUseCase: AddSessionListenedUseCase,
    private val updateUserAchievementDayStreakUseCase: UpdateUserAchievementDayStreakUseCase,
    private val updateUserAchievementSessionsUseCase: UpdateUserAchievementSessionsUseCase,
    private val updateUserAchievementSecondsListenedUseCase: UpdateUserAchievementSecondsListenedUseCase,
    private val renamePlaylistUseCase: RenamePlaylistUseCase,
    private val deletePlaylistUseCase: DeletePlaylistUseCase,
    private val deletePlaylistFromServer: DeletePlaylistFromServer,
    private val getAllPlaylistsUseCase: GetAllPlaylistsUseCase,
    private val getPlaylistSessionsByIdUseCase: GetPlaylistSessionsByIdUseCase,
    private val updatePlaylistNameUseCase: UpdatePlaylistNameUseCase,
    private val updatePlaylistSessionsToServerUseCase: UpdatePlaylistSessionsToServerUseCase,
    private val networkHandler: NetworkHandler,
    private val addOfflineSecondsUseCase: AddOfflineSecondsUseCase,
) : BaseViewModel() {

    // Set when a recorded listen used a streak freeze; the player resets it after its dialog.
    val streakFreezeUsed = MutableStateFlow(false)
    // The number of streak freezes held, each time a recorded listen earned one.
    val streakFreezeIncreased = MutableSharedFlow<Int>(extraBufferCapacity = 1)

    // Repeat counter
    val repeatCounter = MutableLiveData(1)
    // Cycles through 1..30: 30 becomes 31 and wraps to 1, and 5 simply becomes 6. If the value
    // were null, plus gives null and the counter stays null.
    fun incRepeatCounter() {
        val current = repeatCounter.value?.plus(1)
        repeatCounter.value = if (current == 31) 1 else current
    }


    // Playlist
    val playlist = MediatorLiveData<List<PlaylistSessionItem>>()
    // Playlist
    val playlistInfo = MediatorLiveData<PlaylistItem>()

    val playlistAddingList = mutableListOf<PlaylistSessionItem>()

    // Get the last order number from a list of playlist sessions.
    fun getLastNumberInOrders(): Int {
        // The early return for null or empty input keeps last() from throwing on an empty list.
        if (playlist.value.isNullOrEmpty()) return 0
        playlist.value?.let {
            // Sorting and taking the last item gives the highest orderInPlaylist, so orders 3, 1
            // and 7 give 7.
            val sortedList = it.sortedBy { item -> item.orderInPlaylist }
            val lastElement = sortedList.last()
            return lastElement.orderInPlaylist
        }

        return 0
    }

    // Sets sessions and header directly; once a database source is attached by getPlaylistById,
    // its next emission overwrites `playlist`.
    fun setPlaylist(newPlaylist: PlaylistSessionItemList) {
        playlist.value = newPlaylist.sessionItems
        playlistInfo.value = newPlaylist.playlistItem
    }

    // All sessions
    val allSessionsList = MediatorLiveData<List<SessionItem>>()

    // A Compose snapshot list, so composables that read it recompose when handleAllSessionsSuccess
    // refills it.
    var categories: SnapshotStateList<CategoryItem> = mutableStateListOf()

    /**
     * Appends the given sessions to the current playlist, inserts each of them in the database
     * and sends the updated list of sessions to the server
     */
    fun addSessionsToPlaylist(list: List<PlaylistSessionItem>) {
        // Nothing happens unless a session list is loaded; the copy keeps the current items first
        // so the new ones are appended after them.
        val playlist = playlist.value ?: return
        val currentPlaylist = mutableListOf<PlaylistSessionItem>()
        currentPlaylist.addAll(playlist)

        list.forEach {
            currentPlaylist.add(it)
            // Each insert gets an empty callback, so its result is ignored; this method never
            // assigns `playlist` itself.
            insertSessionInPlaylistUseCase(it) {}
        }

        // With no header, the database inserts above have already run, but no server update is
        // sent.
        val playlistItem = playlistInfo.value ?: return

        updatePlaylistSessionsToServerUseCase.invoke(
            PlaylistSessionItemList(
                playlistItem = playlistItem,
                sessionItems = currentPlaylist
            )
        )
    }

    // Downloads
    fun insertSessionInDownloads(sessionItem: DownloadedSessionItem) {
        insertSessionInDownloadsUseCase(sessionItem)
    }

    fun getAllSessions() {
        // fold sends a failure to handleAllSessionsFailure and the category list to
        // handleAllSessionsSuccess.
        getSessionsUseCase(UseCase.None()) { it.fold(::handleAllSessionsFailure, ::handleAllSessionsSuccess) }
    }

    private fun handleAllSessionsSuccess(sessionCategories: List<CategoryDbItem>) {
        // Sessions of all categories are merged and deduplicated by id, keeping the first
        // occurrence, so a session listed in two categories appears once.
        allSessionsList.value = sessionCategories.flatMap { it.sessions }.map { it.toSessionItem() }.distinctBy { it.id }
        // Clearing before adding makes the list match the latest result instead of growing with
        // each call.
        categories.clear()
        categories.addAll(sessionCategories.map { it.categoryItem })
    }

    private fun handleAllSessionsFailure(failure: Failure) {
        handleFailure(failure)
    }

    // playlist control
    fun addSessionInPlaylist(sessionItem: SessionItem, playlistId: Int) {
        // The new entry takes the order one past the current highest: a highest of 7 gives 8, and
        // an empty playlist gives 1.
        insertSessionInPlaylistUseCase(
            PlaylistSessionItem(
                sessionItem,
                getLastNumberInOrders() + 1,
                playlistId
            )
        )
        // The server receives the loaded list plus this session, with the appended entry built
        // with order 0; nothing is sent while the header is null.
        playlistInfo.value?.let { updatePlaylistSessionsToServerUseCase(PlaylistSessionItemList(it, playlist.value.orEmpty() + PlaylistSessionItem(sessionItem, 0, playlistId))) }
    }

    // Deleting
    fun deleteSessionFromPlaylist(session: PlaylistSessionItem) {
        // Both non-null assertions require the header and the session list to be loaded; otherwise
        // this throws a NullPointerException.
        val playlist = playlistInfo.value!!

        // let serves only as a scope here; the filter drops every entry whose id equals the
        // removed one.
        val sessions = playlist.let {
            this.playlist.value?.filter { it.id != session.id }
        }!!

        // The order is fixed: the server is updated first, then the in-memory list, then the
        // database row is deleted.
        updatePlaylistSessionsToServerUseCase.invoke(PlaylistSessionItemList(playlist, sessions))

        this.playlist.value = this.playlist.value?.filter { it.id != session.id }
        deleteSessionFromPlaylistUseCase(session)
    }

    fun deleteSessionFromPlaylist(sessionItem: SessionItem) {
        // Matches by SessionItem equality, and only the first matching entry is removed.
        playlist.value?.firstOrNull { it.sessionItem == sessionItem }?.let {
            deleteSessionFromPlaylist(it)
        }
    }

    // Updating
    fun updateSessionInDB(session: PlaylistSessionItem) {
        updateSessionInPlaylistUseCase(session)
    }

    // Sends the given order to the server only; neither the database nor `playlist` is touched
    // here.
    fun updateListOrderOnServer(sessionsList: List<PlaylistSessionItem>, playlist: PlaylistItem){
        updatePlaylistSessionsToServerUseCase.invoke(PlaylistSessionItemList(playlist, sessionsList))
    }

    private fun handleUpdatePlaylistFailure(failure: Failure) {
        handleFailure(failure)
    }

    // rename Playlist
    fun renamePlaylist(newName: String, onError: (String) -> Unit = {}) {
        // The name is changed on the existing object, and the same object is then reassigned so
        // observers of playlistInfo are notified.
        playlistInfo.value?.name = newName
        playlistInfo.value = playlistInfo.value
        // Only after the server accepts the new name is the local database row renamed by its
        // local id; on failure handleFailure runs, but the in-memory name has already changed.
        playlistInfo.value?.let { playlistItem ->
            //TODO попенять что там ошибка на невыполнении
            updatePlaylistNameUseCase.invoke(
                UpdatePlaylistNameUseCaseParams(
                    name = newName,
                    externalId = playlistItem.externalId
                )
            ) { it.fold(::handleFailure) { renamePlaylistUseCase(RenamePlaylistUseCase.Params(playlistItem.id, newName)) } }
        }
    }

    // delete Playlist
    fun deletePlaylist() {
        // The server delete uses externalId and the local delete uses id; neither waits for the
        // other, and playlistInfo keeps its value.
        playlistInfo.value?.let {
            deletePlaylistFromServer.invoke(it.externalId)
            deletePlaylistUseCase(it.id)
        }
    }

    fun getPlaylistById(id: Int) {
        // The success value is a LiveData rather than a list, so the data arrives later through
        // the mediator.
        getPlaylistSessionsByIdUseCase(id) {
            it.fold(::handleUpdatePlaylistByIdFailure, ::handleAllPlaylistsByIdSuccess)
        }
    }

    private var playlistSource: LiveData<List<PlaylistSessionItem>>? = null

    // Removing the previous source first makes sure that only the most recently requested playlist
    // feeds `playlist`.
    private fun handleAllPlaylistsByIdSuccess(playlistSessions: LiveData<List<PlaylistSessionItem>>) {
        playlistSource?.let { playlist.removeSource(it) }
        playlistSource = playlistSessions
        playlist.addSource(playlistSessions) { playlist.value = it }
    }

    private fun handleUpdatePlaylistByIdFailure(failure: Failure) {
        handleFailure(failure)
    }

    // Add playlist Activity
    fun updatePlaylistFromDatabase() {
        getAllPlaylistsUseCase(UseCase.None()) {
            it.fold(::handleUpdatePlaylistFailure, ::handleUpdatePlaylistSuccess)
        }
    }

    // Highest local playlist id seen by the last updatePlaylistFromDatabase, or 0 when there are
    // none.
    var lastId: Int = 0

    var sessionForLaterPlay: SessionItem? = null

    private fun handleUpdatePlaylistSuccess(playlistAndSessions: List<PlaylistSessionItemList>) {
        lastId = playlistAndSessions.maxOfOrNull { it.playlistItem.id } ?: 0
        // The header is refreshed only when the currently loaded playlist is still among the
        // results.
        playlistAndSessions.firstOrNull { it.playlistItem.id == playlistInfo.value?.id }?.let { playlistInfo.value = it.playlistItem }
    }

    // Сохранение сессий в локальную activity
    fun insertSessionInActivity(sessionItem: SessionItem, percent: Int) {
        // Percent is capped at 100, so 130 is stored as 100, while negative values pass unchanged;
        // the timestamp is epoch milliseconds.
        val activityItem = ActivitySessionItem(
            sessionItem,
            Date().time,
            if (percent > 100) 100 else percent
        )
        // Marked unsynced so that the stored activity counts as not yet uploaded.
        activityItem.synced = false
        insertSessionInActivityUseCase(activityItem)
    }

    // send listened seconds to server
    fun addSecondsToServer(seconds: Int, appName: String) {
        // Missing credentials become empty strings instead of stopping the request.
        val email = AppPreferences.email ?: ""
        val password = AppPreferences.pass ?: ""

        addUserSecondsListenUseCase.invoke(
            AddSecondsBody(
                email = email,
                password = password,
                appName = appName,
                time = seconds,
            )
        ) {
            // On failure the same values are stored for offline upload after the error is handled;
            // on success the server's total goes to the achievement counter.
            it.fold({ failure -> handleSaveDataFailure(failure); addOfflineSecondsUseCase(AddSecondsBody(email, password, appName, seconds)) }, ::handleSaveDataSuccess)
        }
    }

    private fun handleSaveDataSuccess(data: AddUserSecondsListenResponse) {
        // Uses the seconds value returned by the server rather than the seconds just sent.
        updateUserAchievementSecondsListenedUseCase(data.seconds)
    }

    private fun handleSaveDataFailure(failure: Failure) {
        handleFailure(failure)
    }

    fun sendListenSessionToServer(
        sessionItem: SessionItem,
        appName: String,
        progress: Int,
        addOfflineSession: (session: OfflineSessionListened) -> Unit,
    ) {
        // A fixed English locale keeps the date text the same on any device locale; the time uses
        // the device's default time zone.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        // The non-null assertions below need stored credentials and a session id, or this throws
        // before any request is made.
        addSessionListenedUseCase.invoke(
            AddSessionListenedUseCase.Params(
                body = AddSessionBody(
                    email = AppPreferences.email!!,
                    password = AppPreferences.pass!!,
                    appName = appName,
                    listenDate = format.format(Date()),
                    percent = progress,
                ),
                sessionId = sessionItem.id!!
            )
        ) { response ->
            response.fold(
                { failure ->
                    handleSendListenSessionFailure(failure, sessionItem, appName, progress) {
                        // Hands the unsent listen back to the caller, who decides how it is
                        // stored.
                        addOfflineSession(it)
                    }
                },
                { data ->
                    handleSendListenSessionSuccess(data)
                },
            )
        }
    }

    private fun handleSendListenSessionSuccess(data: AddUserSessionResponse) {
        // Session count and day streak come from the server response, not from local counting.
        updateUserAchievementSessionsUseCase(data.userActivity.sessions)
        updateUserAchievementDayStreakUseCase(data.userActivity.dayStreak)
        // Only ever set to true here, never back to false.
        if (data.streakFreezeUsed) streakFreezeUsed.value = true
        // tryEmit does not suspend thanks to the extra buffer slot; the flow has no replay, so a
        // value emitted with no collector is not kept for later ones.
        if (data.streakFreezeIncreased > 0) streakFreezeIncreased.tryEmit(data.streakFreezeIncreased)
        // Posts one notification per new achievement unless the user has chosen to ignore
        // achievements.
        if (!AppPreferences.ignoreAchievements) data.newAchievements.forEach { showNotification(it) }
    }

    // The listen could not be sent, so it is kept to be synced later
    private fun handleSendListenSessionFailure(
        failure: Failure,
        sessionItem: SessionItem,
        appName: String,
        progress: Int,
        addOfflineSession: (session: OfflineSessionListened) -> Unit,
    ) {
        handleFailure(failure)
        // The record carries the time of the failure, the percent as text and today set to 1,
        // together with the same credentials and session id.
        addOfflineSession(
            OfflineSessionListened(
                regDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date()),
                percent = progress.toString(),
                today = 1,
                appName = appName,
                email = AppPreferences.email!!,
                password = AppPreferences.pass!!,
                sessionId = sessionItem.id!!
            )
        )
    }

    private fun showNotification(achievement: AchievementItem) {

        // CLEAR_TOP brings an existing MainActivity forward instead of stacking a new copy, and
        // the achievement travels as an extra.
        val intent = Intent(context, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("notification_achievement", achievement)
        // The achievement id is the request code, so each achievement has its own PendingIntent;
        // FLAG_UPDATE_CURRENT replaces the extras when that id is reused.
        val resultPendingIntent: PendingIntent? = TaskStackBuilder.create(context).run {
            addParentStack(MainActivity::class.java)
            addNextIntent(intent)
            // From Android 12 (S) on, the PendingIntent is created mutable; below that it is
            // created immutable.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                this.getPendingIntent(
                    achievement.id,
                    PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            }else{
                this.getPendingIntent(
                    achievement.id,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            }

        }

        // The builder starts on channel "default"; on Android O and later the channel id set below
        // replaces it.
        val builder = NotificationCompat.Builder(context, "default")
        builder.setContentTitle(achievement.name)
        builder.setContentText("Congratulations, you have achieved the ${achievement.name} level of Harmony")
        builder.setContentIntent(resultPendingIntent)
        builder.setSmallIcon(R.drawable.icon_small)
        builder.color = context.resources.getColor(R.color.colorPrimary)
        builder.setAutoCancel(true)


        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from Android O; creating one that already exists does not change its
        // importance, so repeating this on each call is harmless.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                "10001",
                "NOTIFICATION_CHANNEL_HARMONY",
                NotificationManager.IMPORTANCE_HIGH
            )
            builder.setChannelId("10001")
            notificationManager.createNotificationChannel(notificationChannel)
        }
        // Notifying with the achievement id makes a repeat of the same achievement replace its
        // earlier notification.
        notificationManager.notify(achievement.id, builder.build())
    }
}
