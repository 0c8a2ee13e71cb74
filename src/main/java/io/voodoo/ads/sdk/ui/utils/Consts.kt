package io.voodoo.ads.sdk.ui.utils

// Key used to transfer & retrieve the AdManager
internal const val EXTRA_AD_MANAGER_ID = "id"
