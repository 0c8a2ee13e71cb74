/*
 * Sorts log events into fixed categories, maps network exceptions onto the network categories, and
 * decides for each category whether an event should be sent.
 */
package io.voodoo.ads.sdk.data.api.body

import io.voodoo.ads.sdk.domain.exception.HTTPException
import io.voodoo.ads.sdk.domain.exception.NetworkException
import io.voodoo.ads.sdk.domain.exception.NetworkTimeoutException
import io.voodoo.ads.sdk.domain.exception.NoConnectionException
import io.voodoo.ads.sdk.domain.exception.ParseException
import io.voodoo.ads.sdk.domain.exception.WsException

enum class LogType {
    // Network

    PARSE_ERROR,
    NO_CONNECTION_ERROR,
    HTTP_ERROR,
    TIMEOUT_ERROR,
    NETWORK_ERROR,
    WS_ERROR,

    // SDK

    CLEAR_CACHE,
    CACHING_FILES,
    SDK_DISABLED,

    // Views

    WEBVIEW_ERROR,
    IMAGE_VIEW_ERROR,
    VIDEO_PLAYER_ERROR,
    PLAYABLE_VIEW_ERROR,
    STORE_VIEW_ERROR,
    SHOW_VIEW_ERROR,

    // Trackers

    TRACKER_ERROR,

    RESTORE_AD_PAGE,

    // Default case

    UNKNOWN_ERROR;

    companion object {
        /**
         * The first matching branch wins, so order matters only if one exception type extends
         * another; an unlisted NetworkException subtype yields NETWORK_ERROR, not UNKNOWN_ERROR.
         */
        fun from(error: NetworkException): LogType {
            return when (error) {
                is NoConnectionException -> NO_CONNECTION_ERROR
                is HTTPException -> HTTP_ERROR
                is WsException -> WS_ERROR
                is NetworkTimeoutException -> TIMEOUT_ERROR
                is ParseException -> PARSE_ERROR
                else -> NETWORK_ERROR
            }
        }
    }

    /**
     * Returns false only for NO_CONNECTION_ERROR and WS_ERROR; every other constant, including
     * UNKNOWN_ERROR, returns true.
     */
    fun shouldBeSent() = when (this) {
        NO_CONNECTION_ERROR -> false
        WS_ERROR -> false
        else -> true
    }
}
