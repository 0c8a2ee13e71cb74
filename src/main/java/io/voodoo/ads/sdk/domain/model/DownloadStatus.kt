/*
 * Enumerates three download states: not yet attempted, failed, or succeeded.
 */
package io.voodoo.ads.sdk.domain.model

enum class DownloadStatus {
	NOT_DOWNLOAD_YET,
	ERROR_DOWNLOAD,
	SUCCESS_DOWNLOAD
}
