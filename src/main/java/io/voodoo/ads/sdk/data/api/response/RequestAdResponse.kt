/*
 * Models the reply to an ad request as nested data classes that Gson fills from JSON, each
 * property bound to its JSON key by @SerializedName, so Kotlin names can change without changing
 * the wire format. RequestAdResponse passes Data as the type argument of BaseWSResponse, so the ad
 * details sit inside that wrapper.
 */
package io.voodoo.ads.sdk.data.api.response

import com.google.gson.annotations.SerializedName

class RequestAdResponse : BaseWSResponse<RequestAdResponse.Data>() {

  /**
   * Nullable properties accept absent or null keys. Campaign, creative, placement and
   * transactionId are declared non-null, but Gson's reflective mapping does not check Kotlin
   * nullability, so a missing key can still leave them null.
   */
  data class Data(
    @SerializedName("campaign")
    val campaign: Campaign,
    @SerializedName("bid")
    val bid: String?,
    @SerializedName("creative")
    val creative: Creative,
    @SerializedName("placement")
    val placement: Placement,
    @SerializedName("publisher")
    val publisher: Publisher?,
    @SerializedName("advertiser")
    val advertiser: Advertiser?,
    @SerializedName("trackingEvents")
    val trackingEvents: List<TrackingEvent>?,
    @SerializedName("transactionId")
    val transactionId: String,
    @SerializedName("countryCode")
    val countryCode: String?
  ) {
    /**
     * Groups under one event name every URL listed for it.
     */
    data class TrackingEvent(
      @SerializedName("event")
      val event: String,
      @SerializedName("urls")
      val urls: List<String>
    )

    data class Creative(
      @SerializedName("id")
      val id: String,
      @SerializedName("main")
      val main: Scene,
      @SerializedName("click")
      val click: Click,
      @SerializedName("end")
      val end: Scene?
    ) {
      /**
       * A creative always has a main scene and may have an end scene; each scene's
       * guaranteedDuration may be absent.
       */
      data class Scene(
        @SerializedName("assets")
        val assets: List<Asset>,
        @SerializedName("guaranteedDuration")
        val guaranteedDuration: Int?
      ) {
        /**
         * Duration and name are nullable, so readers need a fallback when either key is missing.
         */
        data class Asset(
          @SerializedName("name")
          val name: String?,
          @SerializedName("position")
          val position: Int,
          @SerializedName("type")
          val type: String,
          @SerializedName("url")
          val url: String,
          @SerializedName("duration")
          val duration: Int?
        )
      }

      data class Click(
        @SerializedName("type")
        val type: String,
        @SerializedName("url")
        val url: String
      )
    }

    data class Publisher(
      @SerializedName("id")
      val id: String?,
      @SerializedName("name")
      val name: String?
    )

    data class Advertiser(
      @SerializedName("id")
      val id: String?
    )

    data class Placement(
      @SerializedName("format")
      val format: String
    )

    data class Campaign(
      @SerializedName("bundleId")
      val bundleId: String,
      @SerializedName("code")
      val code: String,
      @SerializedName("name")
      val name: String?
    )
  }
}
