/*
 * Sends error and warning log events to a backend through a send-log use case, dropping any event
 * whose level is below the level set in the SDK manager's app settings. An event that cannot go
 * out, because the device is offline or the call returns an error, is saved as a JSON file in a
 * private directory. sendReports later resends those files and deletes each one that succeeds or
 * is too old to read. All network and file work runs in coroutines on an IO scope. A synchronized
 * companion accessor keeps a single reporter.
 */
package io.voodoo.ads.sdk.service.manager

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.Log
import com.google.gson.Gson
import io.voodoo.ads.sdk.data.api.body.LogEventRequestBody
import io.voodoo.ads.sdk.data.api.body.LogLevel
import io.voodoo.ads.sdk.data.api.body.LogType
import io.voodoo.ads.sdk.data.api.utils.CallResult
import io.voodoo.ads.sdk.domain.exception.NetworkException
import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.domain.repository.LogEventRepository
import io.voodoo.ads.sdk.domain.usecase.SendLogEventUC
import io.voodoo.ads.sdk.service.interfaces.SDKManager
import io.voodoo.ads.sdk.service.servicelocator.ServiceLocator
import io.voodoo.ads.sdk.service.utils.Constants
import io.voodoo.ads.sdk.service.utils.getConnectivity
import io.voodoo.ads.sdk.service.utils.isConnected
import io.voodoo.ads.sdk.service.utils.locale
import io.voodoo.ads.sdk.service.utils.orientationString
import io.voodoo.ads.sdk.shared.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okio.BufferedSink
import okio.BufferedSource
import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.nio.charset.StandardCharsets
import java.util.Date

/**
 * Builds each event from the app, device and SDK details held by sdkManager, and tracks failed
 * sends as files under directory.
 */
class LogEventReporter(
    private val context: Context,
    logEventRepository: LogEventRepository,
    private val sdkManager: SDKManager = VoodooAdsSDKManager,
) {
    private val sendLogEventUC = SendLogEventUC(logEventRepository)
    /**
     * getDir creates the private directory if it is missing, so saving and listing work from the
     * first call.
     */
    private val directory = context.getDir(DIRECTORY_NAME, Context.MODE_PRIVATE)

    private val reporterJob = Job()
    /**
     * Every send, save and resend is launched in this scope on the IO dispatcher, so the public
     * methods return at once.
     */
    private val reporterScope = CoroutineScope(Dispatchers.IO + reporterJob)

    private val parser = Gson()

    /**
     * Runs only when the device is connected, and works through the saved files one by one in a
     * single coroutine. A file that reads as null is deleted unsent. A file that sends with
     * Success is deleted. Any other result keeps the file for the next call.
     */
    fun sendReports() {
        reporterScope.launch {
            if (context.isConnected()) {
                // listFiles returns null when the directory cannot be listed, and then nothing
                // happens.
                directory.listFiles()?.forEach {
                    val logEvent = it.logEventFromFile()
                    if (logEvent != null) {
                        val response = sendLogEventUC.execute(logEvent)
                        if (response is CallResult.Success) it.delete()
                    } else it.delete()
                }
            }
        }
    }

    /**
     * Picks the log type and body by precedence. If the error itself is a NetworkException, its
     * type and response are used. Otherwise a NetworkException cause is used. Otherwise the
     * campaign text becomes the body, and the given logType is kept. For example, an exception
     * wrapping a NetworkException takes its type from the cause, while the wrapper still supplies
     * the stack trace.
     */
    fun sendErrorLog(
        error: Exception,
        logType: LogType? = LogType.UNKNOWN_ERROR,
        campaign: Campaign? = null
    ) {
        if (!isLogLevelAuthorized(LogLevel.ERROR)) return
        var resolvedLogType = logType
        var body: String? = null
        val cause = error.cause
        // Falls back to the cause's message when the error has none, so a wrapped failure still
        // gets a description.
        val message = error.message ?: cause?.message
        if (error is NetworkException) {
            resolvedLogType = LogType.from(error)
            body = error.response
        } else if (cause is NetworkException) {
            resolvedLogType = LogType.from(cause)
            body = cause.response
        } else if (campaign != null) {
            body = "CampaignInfo : $campaign"
        }
        // A null type, from passing null with no NetworkException involved, is never sent;
        // shouldBeSent filters the rest.
        if (resolvedLogType?.shouldBeSent() == true) {
            val event = buildLogEvent(
                level = LogLevel.ERROR,
                logType = resolvedLogType,
                description = message,
                body = body,
                exception = error
            )
            sendLogEvent(event)
        }
    }

    /**
     * Unlike errors, warnings skip any shouldBeSent check and carry no exception, so only the
     * level gate can drop them.
     */
    fun sendWarningLog(
        warning: String,
        logType: LogType,
        campaign: Campaign? = null
    ) {
        if (!isLogLevelAuthorized(LogLevel.WARNING)) return
        val body = if (campaign != null) "CampaignInfo : $campaign" else null
        val event = buildLogEvent(
            level = LogLevel.WARNING,
            logType = logType,
            description = warning,
            body = body
        )
        sendLogEvent(event)
    }

    private fun sendLogEvent(logEvent: LogEventRequestBody) {
        reporterScope.launch {
            // The short-circuit means that when offline the use case is never called and the event
            // goes straight to disk.
            if (!context.isConnected() || sendLogEventUC.execute(logEvent) is CallResult.Error) {
                saveLogEvent(logEvent)
            }
        }
    }

    /**
     * Any failure while serialising or writing is only logged, so a lost event never reaches the
     * caller. If createNewFile returns false, nothing is written.
     */
    private fun saveLogEvent(logEvent: LogEventRequestBody) {
        try {
            val json = parser.toJson(logEvent)
            // The file name comes from the current epoch millis, moved past names already taken
            // so that events saved within one millisecond each keep a file.
            var id = Date().time
            // For example, at time 1000, if log_1000.txt already exists the file becomes
            // log_1001.txt.
            while (File(directory, "$FILE_NAME_PREFIX$id.txt").exists()) id++
            val reporterFile = File(directory, "$FILE_NAME_PREFIX$id.txt")

            if (reporterFile.createNewFile()) {
                // use closes the sink even if the write throws.
                reporterFile.sink().buffer().use { sink: BufferedSink ->
                    sink.writeString(json, StandardCharsets.UTF_8)
                    sink.flush()
                }
            }
        } catch (ex: Exception) {
            Logger.d(TAG, "[VoodooAds] error while save log Event")
        }
    }

    /**
     * Returns null for expired files and for any read or parse failure; sendReports deletes both.
     */
    private fun File.logEventFromFile(): LogEventRequestBody? {
        try {
            // Only files still within their TTL are read; expired ones yield null and get deleted
            if (lastModified() + LOG_FILE_TTL >= System.currentTimeMillis()) {
                val json: String = source().buffer().use { source: BufferedSource -> source.readUtf8() }
                return parser.fromJson(json, LogEventRequestBody::class.java)
            }
        } catch (ex: Exception) {
            Logger.d(TAG, "[VoodooAds] error while read log Event file $absolutePath")
        }
        return null
    }

    /**
     * An event passes when its level number is at least the configured one. A configured level
     * above WARNING's number therefore silences warnings.
     */
    private fun isLogLevelAuthorized(logLevel: LogLevel): Boolean =
        logLevel.level >= sdkManager.appSettings.logLevel.level

    /**
     * Gathers the app and device details for the request on each call, so they reflect the
     * connectivity, locale and orientation at that moment.
     */
    private fun buildLogEvent(
        level: LogLevel,
        logType: LogType,
        description: String?,
        body: String?,
        exception: Exception? = null
    ): LogEventRequestBody =
        LogEventRequestBody(
            level = level.id,
            platform = Constants.ANDROID_PLATFORM,
            type = logType.toString(),
            timestamp = Date().time,
            description = description,
            stacktrace = Log.getStackTraceString(exception),
            appName = sdkManager.appName,
            appVersion = sdkManager.appVersion,
            sourceId = sdkManager.appBundleId,
            sdkVersion = sdkManager.sdkVersion,
            body = body,
            uuid = sdkManager.appSettings.advertisingInfo?.deviceUuid,
            osVersion = Build.VERSION.SDK_INT.toString(),
            local = context.locale()?.toString() ?: Constants.UNKNOWN_VALUE,
            connectivity = context.getConnectivity(),
            deviceModel = Build.MODEL,
            deviceOrientation = context.orientationString()
        )

    companion object {
        private const val DIRECTORY_NAME = "va_reporters"
        private const val FILE_NAME_PREFIX = "log_"
        // Seven days in milliseconds: 24 × 3600 × 7 × 1000 = 604,800,000.
        private const val LOG_FILE_TTL = 24 * 3600 * 7 * 1000L
        private const val TAG = "LogEventReporter"

        @Volatile
        @SuppressLint("StaticFieldLeak")
        private var instance: LogEventReporter? = null

        // Only the first call's context is used; later arguments are ignored once the instance
        // exists.
        @JvmStatic
        fun getInstance(
            context: Context = ServiceLocator.instance().appContext
        ): LogEventReporter {
            synchronized(this) {
                if (instance == null) {
                    instance = LogEventReporter(
                        context,
                        ServiceLocator.instance().logEventRepository
                    )
                }
                return instance!!
            }
        }
    }
}
