package com.app.features.viewModel

import androidx.lifecycle.ViewModel
import com.app.features.model.ActivitySessionItem
import com.dokar.sheets.BottomSheetState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * Holds the Activities row whose info sheet is open on the Profile screen. ActivityItem fills the
 * fields and peeks the sheet; ProfileScreen shows InfoBottomSheetFavorite while it is visible.
 */
@HiltViewModel
class ProfileViewModel @Inject constructor() : ViewModel() {
    val bottomSheetState = BottomSheetState()
    lateinit var activityItem: ActivitySessionItem
    var listenedString: String = ""
    var percentListened: Int = 0
    var onClickShare: () -> Unit = {}
}
