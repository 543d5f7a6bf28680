package com.app.features.view.composables.components

/**
 * Callbacks a screen hands to SocialSign: loading on and off, and what to do once the server has
 * accepted a social log-in (send the push token, then open MainActivity).
 */
interface SocialSignListener {
    fun showLoading()
    fun hideLoading()
    fun navigateToMain()
    fun registerFcmToken()
}
