/*
 * Gson envelope for a web-service reply: a typed data payload plus an optional error holding code,
 * name and message strings.
 */
package io.voodoo.ads.sdk.data.api.response

import com.google.gson.annotations.SerializedName

open class BaseWSResponse<T> {

    @SerializedName("data")
    var data: T? = null

    @SerializedName("error")
    var error: Error? = null

    data class Error(
        @SerializedName("code")
        val code: String?,
        @SerializedName("name")
        val name: String?,
        @SerializedName("msg")
        val msg: String?
    )
}
