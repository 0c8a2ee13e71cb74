/*
 * Holds one tracker request waiting to be sent, with optional URL and body, an expiration and an
 * HTTP method.
 */
package io.voodoo.ads.sdk.domain.model

data class PendingTracker(
    var id: Long = 0,
    val url: String? = null,
    val body: String? = null,
    val className: String,
    var expiration: Long,
    var requestType: RequestType
) {
    /**
     * Only className is quoted, so a null url or body prints as null.
     */
    override fun toString(): String {
        return "PendingTracker(id=$id, url=$url, body=$body, className='$className', expiration=$expiration, requestType=$requestType)"
    }
}
