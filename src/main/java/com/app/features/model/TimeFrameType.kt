package com.app.features.model

/**
 * The period over which Home's popular sessions are counted.
 */
enum class TimeFrameType {
    Week, Month, AllTime
}
