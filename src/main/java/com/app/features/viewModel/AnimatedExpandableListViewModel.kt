package com.app.features.viewModel

import androidx.compose.runtime.mutableStateMapOf
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** Which rows of the workbook's expandable list are open, by row index; all six start closed. */
@HiltViewModel
class AnimatedExpandableListViewModel @Inject constructor() : ViewModel() {

    val screenMap: MutableMap<Int, Boolean> = mutableStateMapOf(*Array(6) { it to false })
}
