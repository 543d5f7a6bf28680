package com.app.core.extension

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.flow.Flow

/** Observes [liveData] for as long as this owner's lifecycle is active. */
fun <T> LifecycleOwner.observe(liveData: LiveData<T>, body: (T) -> Unit) {
    liveData.observe(this, Observer(body))
}

/** Calls [onChange] with every value of this LiveData while the composable is on screen. */
@Composable
fun <T> LiveData<T>.observeLiveDataAsState(onChange: (T?) -> Unit) {
    val lifecycleOwner = LocalLifecycleOwner.current
    val currentOnChange = rememberUpdatedState(onChange)
    DisposableEffect(this, lifecycleOwner) {
        val observer = Observer<T> { currentOnChange.value(it) }
        observe(lifecycleOwner, observer)
        onDispose { removeObserver(observer) }
    }
}

/** Collects this flow while the composable is on screen. */
@Composable
fun <T> Flow<T>.collectFlow(onEach: suspend (T) -> Unit) {
    LaunchedEffect(this) {
        collect { onEach(it) }
    }
}
