/*
 * Holds one download request: source URL, target file, optional campaign and a free-space flag.
 */
package io.voodoo.ads.sdk.domain.model

import java.io.File

internal data class FileDownload(val url: String, val file: File, val campaign: Campaign? = null, val freeSpaceAuthorized: Boolean = true)
