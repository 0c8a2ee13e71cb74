package io.voodoo.ads.sdk.service.utils

import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.HttpUrl

/**
 * Hashes and signatures as lowercase hex strings of the UTF-8 bytes.
 */
object EncryptUtils {

    fun md5(value: String): String = digest("MD5", value)

    fun sha256(value: String): String = digest("SHA-256", value)

    /**
     * HMAC-SHA256 of the JSON, keyed by the given key (the app's bundle id).
     */
    fun buildSignature(json: String, key: String): String =
        Mac.getInstance(HMAC_SHA256).run {
            init(SecretKeySpec(key.toByteArray(), HMAC_SHA256))
            doFinal(json.toByteArray()).toHex()
        }

    /**
     * Signs the URL's full text, query included.
     */
    fun buildSignature(httpUrl: HttpUrl, key: String): String = buildSignature(httpUrl.toString(), key)

    private fun digest(algorithm: String, value: String): String =
        MessageDigest.getInstance(algorithm).digest(value.toByteArray()).toHex()

    private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }

    private const val HMAC_SHA256 = "HmacSHA256"
}
