package com.app.features.viewModel

/**
 * The view models the sessions screen hands on together.
 */
data class SessionViewModels(
    val sessionsViewModel: SessionsViewModel,
    val appStateViewModel: AppStateViewModel,
)
