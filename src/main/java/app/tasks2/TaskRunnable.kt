package app.tasks2

import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Typeface
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.BaseBundle
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.os.SystemClock
import android.text.TextUtils
import android.util.SparseArray
import androidx.compose.foundation.lazy.layout.m0_2
import androidx.lifecycle.d0_2
import app.support.MixedHelper
import checks.Preconditions
import com.google.android.apps.mytracks.content.Track
import com.google.android.gms.internal.measurement.f7_2
import com.google.android.gms.internal.measurement.fa
import com.google.android.gms.internal.measurement.h0_2
import com.google.android.gms.internal.measurement.h4_2
import com.google.android.gms.internal.measurement.h9
import com.google.android.gms.internal.measurement.j0_2
import com.google.android.gms.internal.measurement.l0_2
import com.google.android.gms.internal.measurement.s9_2
import com.google.android.gms.internal.measurement.w7_2
import com.google.android.gms.internal.measurement.x0_2
import com.google.android.gms.measurement.internal.zzac
import com.google.android.gms.measurement.internal.zzmv
import com.google.android.gms.measurement.internal.zzo
import com.synovia.mycartracks.R
import com.synovia.mycartracks.fragment.RecordingDetailsFragment
import com.synovia.mycartracks.fragment.RecordingInfoFragment
import com.synovia.mycartracks.service.v2.TrackRecording2Service
import com.synovia.mycartracks.support.PreferenceStore
import constraints.ConstraintTracking
import consumers.ValueConsumer
import coroutines.ExceptionHandling
import coroutines.SuspendedContinuation
import coroutines.TaskDispatcher
import dispatch.BoundedDispatcher
import eventbus.EventBus
import eventbus.PendingPost
import fontcompat.FontCallback
import fonts.FontRequestHolder
import foreground.ForegroundDispatcher
import functions.MapFunction
import futures.FutureUtils
import futurevalues.FutureGetter
import geo.LocationUtils
import app.lambdas.AnalyticsSink
import ipc.RemoteProxy
import loaders.LoadTask
import app.tracking2.LocationUpdateListener
import logging.AppLog
import mapping.MappedValueSource
import measurement.AppIdentity
import measurement.ConsentSettings
import measurement.ConsentTask
import measurement.ConsentType
import measurement.ConsentValue
import measurement.DelayedTask
import measurement.DeviceInfo
import measurement.DmaConsent
import measurement.InitParams
import measurement.LocalStore
import measurement.MeasurementFlags
import measurement.MeasurementLog
import measurement.MeasurementService
import measurement.MeasurementUtils
import measurement.ResourceLookup
import measurement.ScionFrontend
import measurement.ScionHost
import measurement.ScionRunnable
import measurement.ServiceBinder
import measurement.ServiceClient
import measurement.ServiceComponent
import measurement.ThreadChecks
import platform.PackageManagerWrappers
import platform.PlatformUtils
import receivers.ReceiverRegistration
import referrer.ReferrerConnection
import requests.Request
import requests.RequestDispatcher
import scheduling.ServiceRunnable
import sequential.SequentialExecutor
import app.callbacks.ChartStatsFragment
import stats.HealthMonitor
import app.callbacks.HudStatsFragment
import app.callbacks.StatsInfoFragment
import trackdata.Kind
import trackdata.TcfPrefListener
import trackdata.TrackDataManager
import app.tracking.TrackEventListener
import work.WorkConstraints
import app.adapter.SerialTaskExecutor
import workspec.WorkSpec
import java.security.SecureRandom
import java.util.Arrays
import java.util.EnumMap
import java.util.EnumSet
import java.util.Random
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicReference
import java.util.logging.Level
import kotlin.coroutines.EmptyCoroutineContext

/**
 * One Runnable type whose behaviour is picked by kind. What owner and arg hold depends on that
 * kind, and run() casts them with no checks, so a TaskRunnable built with the wrong pair fails
 * with ClassCastException only when it runs.
 */
class TaskRunnable : Runnable {

    @JvmField
    val kind: Int

    @JvmField
    var arg: Any? = null

    @JvmField
    var owner: Any? = null

    constructor(kind: Int) {
        this.kind = kind
    }

    constructor(kind: Int, arg: Any?, owner: Any?) {
        this.kind = kind
        this.arg = arg
        this.owner = owner
    }

    /**
     * The Boolean is never read. It only gives this overload a different signature, so callers can
     * pass owner before arg.
     */
    constructor(kind: Int, owner: Any?, arg: Any?, ownerFirst: Boolean) {
        this.kind = kind
        this.owner = owner
        this.arg = arg
    }

    /**
     * Builds a kind 22 task. The service becomes arg and the connection becomes owner. The third
     * parameter is not stored.
     */
    constructor(connection: ReferrerConnection?, service: j0_2?, unused: ReferrerConnection?) {
        this.kind = 22
        this.arg = service
        this.owner = connection
    }

    constructor(eventBus: EventBus?) {
        this.kind = 4
        this.owner = eventBus
        this.arg = h4_2(4, false)
    }

    /**
     * Builds the worker for a SequentialExecutor. arg starts null and holds the task being run
     * while runQueuedTasks executes it, and toString reports that task.
     */
    constructor(executor: SequentialExecutor?) {
        this.kind = 19
        this.owner = executor
    }

    /**
     * Runs the wrapped task, then schedules the next one. The scheduling sits in finally, so a
     * task that throws still lets the serial queue move on.
     */
    private fun runSerialTask() {
        try {
            (owner as Runnable).run()
        } finally {
            // scheduleNext is called under the executor's lock so it cannot run at the same time
            // as new submissions.
            synchronized((arg as SerialTaskExecutor).lock) {
                (arg as SerialTaskExecutor).scheduleNext()
            }
        }
    }

    /**
     * Must run on the scheduler's worker thread. Each component throws "Can't initialize twice" on
     * a second call and increments initializedComponents once. The total is checked against
     * expectedComponents further down.
     */
    private fun initializeMeasurement() {
        val scion = owner as MeasurementService
        val config = scion.config
        val prefs = scion.prefs
        val params = arg as InitParams
        val scheduler = scion.scheduler
        val initializedComponents = scion.initializedComponents
        val log = scion.log
        MeasurementService.verifyInitialized(scheduler)
        scheduler.checkOnWorkerThread()
        val deviceInfo = DeviceInfo(scion)
        deviceInfo.start()
        scion.deviceInfo = deviceInfo
        val clientVersion = params.clientVersion
        val identity = AppIdentity(scion)
        identity.initTimestamp = 0L
        identity.externalId = null
        identity.clientVersion = clientVersion
        identity.initialize()
        scion.appIdentity = identity
        val localStore = LocalStore(scion)
        localStore.initialize()
        scion.localStore = localStore
        val serviceClient = ServiceClient(scion)
        serviceClient.initialize()
        scion.serviceClient = serviceClient
        val utils = scion.utils
        if (utils.isInitialized) {
            throw IllegalStateException("Can't initialize twice")
        }
        utils.checkOnWorkerThread()
        // A zero id is drawn again once. If the second draw is also zero, only a warning is logged
        // and zero is stored as the seed.
        val random: Random = SecureRandom()
        var nextLong = random.nextLong()
        if (nextLong == 0L) {
            nextLong = random.nextLong()
            if (nextLong == 0L) {
                utils.zzj().warning.log("Utils falling back to Random for random id")
            }
        }
        utils.randomSeed.set(nextLong)
        (utils.a as MeasurementService).initializedComponents.incrementAndGet()
        utils.isInitialized = true
        if (prefs.isInitialized) {
            throw IllegalStateException("Can't initialize twice")
        }
        // Mode 0 is Context.MODE_PRIVATE.
        val sharedPreferences = (prefs.a as MeasurementService).context
            .getSharedPreferences("com.google.android.gms.measurement.prefs", 0)
        prefs.preferences = sharedPreferences
        // The flag is read before it is written. hasBeenOpened is false only on the first run that
        // finds no stored key, and later runs see true.
        prefs.hasBeenOpened = sharedPreferences.getBoolean("has_been_opened", false)
        if (!prefs.hasBeenOpened) {
            val editor = prefs.preferences.edit()
            editor.putBoolean("has_been_opened", true)
            editor.apply()
        }
        // A negative sample period is clamped, so -5 becomes 0 before it reaches HealthMonitor.
        val max = Math.max(0L, (MeasurementFlags.monitoringSamplePeriod.get(null) as Long))
        prefs.healthMonitor = HealthMonitor(prefs, max)
        (prefs.a as MeasurementService).initializedComponents.incrementAndGet()
        prefs.isInitialized = true
        val appIdentity = scion.appIdentity
        val identityInitialized = appIdentity.isInitialized
        val identityScion = appIdentity.a as MeasurementService
        if (identityInitialized) {
            throw IllegalStateException("Can't initialize twice")
        }
        val appContext = identityScion.context
        val resourcePackage = identityScion.resourcePackage
        val customAppId = identityScion.customAppId
        val packageName = appContext.packageName
        val context = identityScion.context
        val packageManager = context.packageManager
        // These defaults stay when PackageManager is null or a lookup fails. versionCode
        // Int.MIN_VALUE means no package info was read.
        var installer: String? = "unknown"
        var versionName: String? = "Unknown"
        var versionCode = Int.MIN_VALUE
        if (packageManager == null) {
            appIdentity.zzj().error.logArg(
                MeasurementLog.idForLog(packageName),
                "PackageManager is null, app identity information might be inaccurate. appId"
            )
        } else {
            try {
                installer = packageManager.getInstallerPackageName(packageName)
            } catch (e: IllegalArgumentException) {
                appIdentity.zzj().error.logArg(
                    MeasurementLog.idForLog(packageName),
                    "Error retrieving app installer package name. appId"
                )
            }
            // A null installer is recorded as "manual_install", and the installer
            // "com.android.vending" is recorded as an empty string.
            if (installer == null) {
                installer = "manual_install"
            } else if ("com.android.vending" == installer) {
                installer = ""
            }
            // appName is only used in the error log when the package info lookup fails.
            var appName = "Unknown"
            try {
                val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
                if (packageInfo != null) {
                    val applicationLabel = packageManager.getApplicationLabel(packageInfo.applicationInfo)
                    appName = if (!TextUtils.isEmpty(applicationLabel)) applicationLabel.toString() else "Unknown"
                    versionName = packageInfo.versionName
                    versionCode = packageInfo.versionCode
                }
            } catch (e: PackageManager.NameNotFoundException) {
                appIdentity.zzj().error.logArgs(
                    MeasurementLog.idForLog(packageName),
                    "Error retrieving package info. appId, appName",
                    appName
                )
            }
        }
        appIdentity.packageName = packageName
        appIdentity.installerPackageName = installer
        appIdentity.versionName = versionName
        appIdentity.versionCode = versionCode
        appIdentity.timestamp = 0L
        // The custom app id counts only when it is non-empty and the origin is "am".
        val includeCustomAppId = !TextUtils.isEmpty(customAppId) && "am" == identityScion.origin
        val scionState = identityScion.collectionState()
        // Only state 0 enables collection. Every other value, including unknown ones, leaves
        // collectionEnabled false.
        when (scionState) {
            0 -> appIdentity.zzj().verbose.log("App measurement collection enabled")
            1 -> appIdentity.zzj().info.log("App measurement deactivated via the manifest")
            2 -> appIdentity.zzj().verbose.log("App measurement deactivated via the init parameters")
            3 -> appIdentity.zzj().info.log("App measurement disabled by setAnalyticsCollectionEnabled(false)")
            4 -> appIdentity.zzj().info.log("App measurement disabled via the manifest")
            5 -> appIdentity.zzj().verbose.log("App measurement disabled via the init parameters")
            6 -> appIdentity.zzj().internalWarning
                .log("App measurement deactivated via resources. This method is being deprecated. Please refer to https://firebase.google.com/support/guides/disable-analytics")
            7 -> appIdentity.zzj().info.log("App measurement disabled via the global data collection setting")
            8 -> appIdentity.zzj().info.log("App measurement disabled due to denied storage consent")
            else -> {
                appIdentity.zzj().info.log("App measurement disabled")
                appIdentity.zzj().internalError.log("Invalid scion state in identity")
            }
        }
        val collectionEnabled = scionState == 0
        // Both ids start empty, and the custom app id may fill admobAppId. If google_app_id
        // resolves, admobAppId is replaced by the admob_app_id resource, which may be null.
        appIdentity.gmpAppId = ""
        appIdentity.admobAppId = ""
        if (includeCustomAppId) {
            appIdentity.admobAppId = customAppId
        }
        try {
            val resources = context.resources
            val identifier = resources.getIdentifier(
                "google_app_id", "string",
                if (!TextUtils.isEmpty(resourcePackage)) resourcePackage else ResourceLookup.packageName(context)
            )
            // A zero identifier means the resource does not exist, and a NotFoundException is
            // treated the same way: no app id.
            val gmpAppId: String? = if (identifier != 0) {
                try {
                    resources.getString(identifier)
                } catch (e: Resources.NotFoundException) {
                    null
                }
            } else {
                null
            }
            appIdentity.gmpAppId = if (!TextUtils.isEmpty(gmpAppId)) gmpAppId else ""
            if (!TextUtils.isEmpty(gmpAppId)) {
                val adResources = context.resources
                val adIdentifier = adResources.getIdentifier(
                    "admob_app_id", "string",
                    if (!TextUtils.isEmpty(resourcePackage)) resourcePackage else ResourceLookup.packageName(context)
                )
                val admobAppId: String? = if (adIdentifier != 0) {
                    try {
                        adResources.getString(adIdentifier)
                    } catch (e: Resources.NotFoundException) {
                        null
                    }
                } else {
                    null
                }
                appIdentity.admobAppId = admobAppId
            }
            if (collectionEnabled) {
                appIdentity.zzj().verbose.logArgs(
                    appIdentity.packageName,
                    "App measurement enabled for app package, google app id",
                    if (TextUtils.isEmpty(appIdentity.gmpAppId)) appIdentity.admobAppId else appIdentity.gmpAppId
                )
            }
        } catch (e: IllegalStateException) {
            appIdentity.zzj().error.logArgs(
                MeasurementLog.idForLog(packageName),
                "Fetching Google App Id failed with exception. appId",
                e
            )
        }
        appIdentity.safelistedEvents = null
        val identityConfig = identityScion.config
        Preconditions.checkNotEmpty("analytics.safelisted_events")
        val metadata: BaseBundle? = identityConfig.metadata()
        // The metadata value is a resource id that points to a string array of event names, not
        // the names themselves.
        val resourceId: Int? = if (metadata == null) {
            identityConfig.zzj().error.log("Failed to load metadata: Metadata bundle is null")
            null
        } else if (metadata.containsKey("analytics.safelisted_events")) {
            metadata.getInt("analytics.safelisted_events")
        } else {
            null
        }
        val events: List<String>? = if (resourceId != null) {
            try {
                val stringArray = (identityConfig.a as MeasurementService).context.resources.getStringArray(resourceId)
                if (stringArray != null) {
                    Arrays.asList(*stringArray)
                } else {
                    null
                }
            } catch (e: Resources.NotFoundException) {
                identityConfig.zzj().error.logArg(e, "Failed to load string array from metadata: resource not found")
                null
            }
        } else {
            null
        }
        // The list is only kept when it is non-empty and every name is a valid event name
        run safelist@{
            // A null list is stored as is, so null means no safelist. An empty list, or any
            // invalid name, leaves the null set earlier.
            if (events != null) {
                if (events.isEmpty()) {
                    appIdentity.zzj().internalWarning.log("Safelisted event list is empty. Ignoring")
                    return@safelist
                }
                for (eventName in events) {
                    if (!appIdentity.utils().isValidEventName("safelisted event", eventName)) {
                        return@safelist
                    }
                }
            }
            appIdentity.safelistedEvents = events
        }
        // Stored as 1 or 0. It is 0 when PackageManager is missing.
        if (packageManager != null) {
            appIdentity.instantApp = if (PlatformUtils.isInstantApp(context)) 1 else 0
        } else {
            appIdentity.instantApp = 0
        }
        identityScion.initializedComponents.incrementAndGet()
        appIdentity.isInitialized = true
        MeasurementService.verifyInitialized(log)
        val infoChannel = log.info
        infoChannel.logArg(87000L, "App measurement initialized, version")
        MeasurementService.verifyInitialized(log)
        infoChannel.log("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE")
        val appId = identity.appId()
        if (TextUtils.isEmpty(scion.customAppId)) {
            if (utils.matchesDebugApp(appId, config.debugApp)) {
                MeasurementService.verifyInitialized(log)
                infoChannel.log("Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.")
            } else {
                MeasurementService.verifyInitialized(log)
                infoChannel.log("To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app "
                        + appId)
            }
        }
        MeasurementService.verifyInitialized(log)
        log.debug.log("Debug-level message logging enabled")
        // A count mismatch is only logged, and startup continues.
        if (scion.expectedComponents != initializedComponents.get()) {
            MeasurementService.verifyInitialized(log)
            log.error.logArgs(scion.expectedComponents, "Not all components initialized", initializedComponents.get())
        }
        // Marks the service started before consent and upload setup. Later steps such as
        // checkStarted depend on this.
        scion.started = true
        val initParams = params.initializationParams
        val scionContext = scion.context
        val startTime = scion.startTimeMillis
        val frontend = scion.frontend
        MeasurementService.verifyInitialized(scheduler)
        scheduler.checkOnWorkerThread()
        h9.a()
        if (config.isEnabled(null, MeasurementFlags.triggerRegistration)) {
            MeasurementService.verifyCreated(utils)
            utils.checkOnWorkerThread()
            if (utils.triggerSupportState() == 1L) {
                val utilsScion = utils.a as MeasurementService
                utils.checkOnWorkerThread()
                val filter = IntentFilter()
                filter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE")
                val receiver = zzo(utilsScion)
                val receiverContext = utilsScion.context
                val sdkVersion = Build.VERSION.SDK_INT
                // The registration call depends on SDK level: one helper for 33 and up, one for 26
                // to 32, and the plain four-argument registerReceiver below that.
                if (sdkVersion >= 33) {
                    ReceiverRegistration.registerApi33(receiverContext, receiver, filter)
                } else if (sdkVersion >= 26) {
                    ReceiverRegistration.registerApi26(receiverContext, receiver, filter)
                } else {
                    receiverContext.registerReceiver(receiver, filter, null, null)
                }
                utils.zzj().debug.log("Registered app receiver")
            }
        }
        MeasurementService.verifyCreated(prefs)
        val featureRollouts = prefs.featureRollouts
        val appInstanceId = prefs.appInstanceId
        val firstOpenTime = prefs.firstOpenTime
        val storedConsent = prefs.consent()
        val storedSource = storedConsent.source
        f7_2.a()
        val enumDefaultsFlag = MeasurementFlags.defaultConsentAsEnum
        val useEnumDefaults = config.isEnabled(null, enumDefaultsFlag)
        val uninitialized = ConsentValue.UNINITIALIZED
        val analyticsStorage = ConsentType.ANALYTICS_STORAGE
        var consent: ConsentSettings?
        if (useEnumDefaults) {
            val adStorageDefault = config.consentValue("google_analytics_default_allow_ad_storage")
            val analyticsDefault = config.consentValue("google_analytics_default_allow_analytics_storage")
            // Config defaults win only when at least one of the two is set and prefs accepts
            // source -10.
            if ((adStorageDefault != uninitialized || analyticsDefault != uninitialized) && prefs.canUseConsentSource(-10)) {
                val map = EnumMap<ConsentType, ConsentValue>(ConsentType::class.java)
                map[ConsentType.AD_STORAGE] = adStorageDefault
                map[analyticsStorage] = analyticsDefault
                consent = ConsentSettings(map, -10)
            } else if (!TextUtils.isEmpty(scion.requireAppIdentity().currentGmpAppId())
                && (storedSource == 0 || storedSource == 30 || storedSource == 10 || storedSource == 30 || storedSource == 30 || storedSource == 40)) {
                MeasurementService.verifyComponent(frontend)
                frontend.setConsent(ConsentSettings(null, null, -10), startTime, false)
                consent = null
            } else {
                consent = null
                if (TextUtils.isEmpty(scion.requireAppIdentity().currentGmpAppId()) && initParams != null) {
                    val extras = initParams.y
                    if (extras != null && prefs.canUseConsentSource(30)) {
                        val fromParams = ConsentSettings.fromBundle(30, extras)
                        if (fromParams.hasAnyValue()) {
                            consent = fromParams
                        }
                    }
                }
            }
        } else {
            val adStorageDefault = config.getBoolean("google_analytics_default_allow_ad_storage")
            val analyticsDefault = config.getBoolean("google_analytics_default_allow_analytics_storage")
            if ((adStorageDefault != null || analyticsDefault != null) && prefs.canUseConsentSource(-10)) {
                consent = ConsentSettings(adStorageDefault, analyticsDefault, -10)
            } else if (!TextUtils.isEmpty(scion.requireAppIdentity().currentGmpAppId())
                && (storedSource == 0 || storedSource == 30 || storedSource == 10 || storedSource == 30 || storedSource == 30 || storedSource == 40)) {
                MeasurementService.verifyComponent(frontend)
                frontend.setConsent(ConsentSettings(null, null, -10), startTime, false)
                consent = null
            } else {
                consent = null
                if (TextUtils.isEmpty(scion.requireAppIdentity().currentGmpAppId()) && initParams != null) {
                    val extras = initParams.y
                    if (extras != null && prefs.canUseConsentSource(30)) {
                        val fromParams = ConsentSettings.fromBundle(30, extras)
                        if (fromParams.hasAnyValue()) {
                            consent = fromParams
                        }
                    }
                }
            }
        }
        // A newly chosen consent is pushed to the frontend. If none was chosen, the stored consent
        // is used, and applyConsent below always runs with one of them.
        if (consent != null) {
            MeasurementService.verifyComponent(frontend)
            frontend.setConsent(consent, startTime, config.isEnabled(null, MeasurementFlags.consentUpdateFlag))
        } else {
            consent = storedConsent
        }
        MeasurementService.verifyComponent(frontend)
        frontend.applyConsent(consent)
        w7_2.a()
        run dma@{
            if (config.isEnabled(null, MeasurementFlags.dmaConsent)) {
                prefs.checkOnWorkerThread()
                val storedDmaSource = DmaConsent.parse(prefs.storage().getString("dma_consent_settings", null)).source
                f7_2.a()
                if (config.isEnabled(null, enumDefaultsFlag)) {
                    val adUserData = config.consentValue("google_analytics_default_allow_ad_user_data")
                    if (adUserData != uninitialized && ConsentSettings.isHigherPrecedence(-10, storedDmaSource)) {
                        MeasurementService.verifyComponent(frontend)
                        val map = EnumMap<ConsentType, ConsentValue>(ConsentType::class.java)
                        map[ConsentType.AD_USER_DATA] = adUserData
                        frontend.setDmaConsent(DmaConsent(map, -10, null, null), config.isEnabled(null, MeasurementFlags.consentUpdateFlag))
                        return@dma
                    }
                } else {
                    val adUserData = config.getBoolean("google_analytics_default_allow_ad_user_data")
                    if (adUserData != null && ConsentSettings.isHigherPrecedence(-10, storedDmaSource)) {
                        MeasurementService.verifyComponent(frontend)
                        frontend.setDmaConsent(DmaConsent(adUserData, -10, null, null), config.isEnabled(null, MeasurementFlags.consentUpdateFlag))
                        return@dma
                    }
                }
                // Reached only when no default ad_user_data was applied. With a GMP app id and a
                // stored DMA source of 0 or 30, an empty -10 DMA consent is set.
                if (!TextUtils.isEmpty(scion.requireAppIdentity().currentGmpAppId()) && (storedDmaSource == 0 || storedDmaSource == 30)) {
                    MeasurementService.verifyComponent(frontend)
                    frontend.setDmaConsent(
                        DmaConsent(null as Boolean?, -10, null as Boolean?, null as String?),
                        config.isEnabled(null, MeasurementFlags.consentUpdateFlag)
                    )
                } else {
                    run paramsConsent@{
                        if (TextUtils.isEmpty(scion.requireAppIdentity().currentGmpAppId()) && initParams != null) {
                            val extras = initParams.y
                            if (extras != null && ConsentSettings.isHigherPrecedence(30, storedDmaSource)) {
                                val dmaConsent = DmaConsent.fromBundle(30, extras)
                                // Only applied when at least one value was set
                                val iterator = dmaConsent.consentMap.values.iterator()
                                // Scans the values and leaves the block if every one is
                                // UNINITIALIZED. The first value that is set falls through to
                                // setDmaConsent.
                                do {
                                    if (!iterator.hasNext()) {
                                        return@paramsConsent
                                    }
                                } while (iterator.next() as ConsentValue == uninitialized)
                                MeasurementService.verifyComponent(frontend)
                                frontend.setDmaConsent(dmaConsent, config.isEnabled(null, MeasurementFlags.consentUpdateFlag))
                            }
                        }
                    }
                    // Runs whether or not the DMA consent from params was applied. The user
                    // property is written only when prefs has no stored ads personalization value.
                    if (TextUtils.isEmpty(scion.requireAppIdentity().currentGmpAppId()) && initParams != null) {
                        val extras = initParams.y
                        if (extras != null && prefs.adsPersonalization.g() == null) {
                            val allowPersonalizedAds = DmaConsent.adPersonalizationFrom(extras)
                            if (allowPersonalizedAds != null) {
                                MeasurementService.verifyComponent(frontend)
                                frontend.setUserProperty(initParams.w, "allow_personalized_ads", allowPersonalizedAds.toString(), false)
                            }
                        }
                    }
                }
            }
        }
        fa.t.get()
        if (config.isEnabled(null, MeasurementFlags.tcfSupport)) {
            val tcfEnabled = config.getBoolean("google_analytics_tcf_data_enabled")
            // An unset flag counts as enabled, so TCF is off only when the config says false.
            if (if (tcfEnabled == null) true else tcfEnabled) {
                MeasurementService.verifyInitialized(log)
                log.debug.log("TCF client enabled.")
                MeasurementService.verifyComponent(frontend)
                frontend.checkOnWorkerThread()
                frontend.zzj().debug.log("Register tcfPrefChangeListener.")
                // The listener and its task are created once. Registration still happens on every
                // pass.
                if (frontend.tcfListener == null) {
                    val frontendScion = frontend.a as MeasurementService
                    frontend.tcfTask = ConsentTask(frontend, frontendScion, 0)
                    val listener = TcfPrefListener()
                    listener.frontend = frontend
                    frontend.tcfListener = listener
                }
                frontend.g().defaultPreferences().registerOnSharedPreferenceChangeListener(frontend.tcfListener)
                MeasurementService.verifyComponent(frontend)
                frontend.refreshTcfData()
            }
        }
        // First open time is written only while it is 0. It is reset below when the GMP app id
        // changes.
        if (firstOpenTime.get() == 0L) {
            MeasurementService.verifyInitialized(log)
            log.verbose.logArg(startTime, "Persisting first open")
            firstOpenTime.set(startTime)
        }
        MeasurementService.verifyComponent(frontend)
        val referrer = frontend.referrerComponent
        // A pending referrer is cleared in prefs at startup.
        if (referrer.isAvailable() && referrer.isPending()) {
            val referrerPrefs = referrer.scion.prefs
            MeasurementService.verifyCreated(referrerPrefs)
            referrerPrefs.referrerPref.h(null)
        }
        run upload@{
            // When upload is impossible, only diagnostics are logged, and only if collection is
            // enabled. Collection is not started in this case.
            if (!scion.isUploadPossible()) {
                if (scion.isCollectionEnabled()) {
                    MeasurementService.verifyCreated(utils)
                    if (!utils.hasPermission("android.permission.INTERNET")) {
                        MeasurementService.verifyInitialized(log)
                        log.error.log("App is missing INTERNET permission")
                    }
                    if (!utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                        MeasurementService.verifyInitialized(log)
                        log.error.log("App is missing ACCESS_NETWORK_STATE permission")
                    }
                    if (!PackageManagerWrappers.forContext(scionContext).isCallerInstantApp() && !config.isRunningInService()) {
                        if (!MeasurementUtils.isReceiverEnabled(scionContext)) {
                            MeasurementService.verifyInitialized(log)
                            log.error.log("AppMeasurementReceiver not registered/enabled")
                        }
                        var serviceEnabled: Boolean
                        try {
                            val servicePackageManager = scionContext.packageManager
                            if (servicePackageManager != null) {
                                val serviceInfo = servicePackageManager.getServiceInfo(
                                    ComponentName(
                                        scionContext,
                                        "com.google.android.gms.measurement.AppMeasurementJobService"
                                    ), 0
                                )
                                serviceEnabled = serviceInfo != null && serviceInfo.enabled
                            } else {
                                serviceEnabled = false
                            }
                        } catch (e: PackageManager.NameNotFoundException) {
                            serviceEnabled = false
                        }
                        if (!serviceEnabled) {
                            MeasurementService.verifyInitialized(log)
                            log.error.log("AppMeasurementService not registered/enabled")
                        }
                    }
                    MeasurementService.verifyInitialized(log)
                    log.error.log("Uploading is not possible. App measurement disabled")
                }
            } else {
                // The stored ids are compared and updated only when at least one of the GMP or
                // AdMob app ids is present.
                run appIdCheck@{
                    if (TextUtils.isEmpty(scion.requireAppIdentity().currentGmpAppId())) {
                        val currentIdentity = scion.requireAppIdentity()
                        currentIdentity.checkInitialized()
                        if (TextUtils.isEmpty(currentIdentity.admobAppId)) {
                            return@appIdCheck
                        }
                    }
                    scion.checkStarted()
                    val currentGmpAppId = scion.requireAppIdentity().currentGmpAppId()
                    prefs.checkOnWorkerThread()
                    val storedGmpAppId = prefs.storage().getString("gmp_app_id", null)
                    val currentIdentity = scion.requireAppIdentity()
                    currentIdentity.checkInitialized()
                    val currentAdmobAppId = currentIdentity.admobAppId
                    prefs.checkOnWorkerThread()
                    // On an app id change all measurement prefs are cleared. measurement_enabled
                    // is the one value carried over, so it is read before the clear and written
                    // back after it.
                    if (MeasurementUtils.appIdChanged(
                            currentGmpAppId, storedGmpAppId, currentAdmobAppId,
                            prefs.storage().getString("admob_app_id", null)
                        )) {
                        MeasurementService.verifyInitialized(log)
                        log.info.log("Rechecking which service to use due to a GMP App Id change")
                        prefs.checkOnWorkerThread()
                        prefs.checkOnWorkerThread()
                        val measurementEnabled: Boolean? = if (prefs.storage().contains("measurement_enabled")) {
                            prefs.storage().getBoolean("measurement_enabled", true)
                        } else {
                            null
                        }
                        // The clear and the restore use separate apply calls. They are applied in
                        // the order they were made.
                        val editor = prefs.storage().edit()
                        editor.clear()
                        editor.apply()
                        if (measurementEnabled != null) {
                            prefs.checkOnWorkerThread()
                            val enabledEditor = prefs.storage().edit()
                            enabledEditor.putBoolean("measurement_enabled", measurementEnabled)
                            enabledEditor.apply()
                        }
                        scion.requireLocalStore().clear()
                        scion.serviceClient.resetService()
                        scion.serviceClient.connect()
                        firstOpenTime.set(startTime)
                        appInstanceId.h(null)
                    }
                    // The current ids are written every time, so the next start compares against
                    // this run's values.
                    val newGmpAppId = scion.requireAppIdentity().currentGmpAppId()
                    prefs.checkOnWorkerThread()
                    val editor = prefs.storage().edit()
                    editor.putString("gmp_app_id", newGmpAppId)
                    editor.apply()
                    val latestIdentity = scion.requireAppIdentity()
                    latestIdentity.checkInitialized()
                    val newAdmobAppId = latestIdentity.admobAppId
                    prefs.checkOnWorkerThread()
                    val admobEditor = prefs.storage().edit()
                    admobEditor.putString("admob_app_id", newAdmobAppId)
                    admobEditor.apply()
                }
                // The app instance id is dropped whenever analytics storage consent is not
                // granted.
                if (!prefs.consent().isGranted(analyticsStorage)) {
                    appInstanceId.h(null)
                }
                MeasurementService.verifyComponent(frontend)
                frontend.setAppInstanceId(appInstanceId.g())
                MeasurementService.verifyCreated(utils)
                var remoteConfigPresent = false
                // Remote config is detected by loading its class. ClassNotFoundException just
                // means it is absent.
                try {
                    (utils.a as MeasurementService).context.classLoader
                        .loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig")
                    remoteConfigPresent = true
                } catch (e: ClassNotFoundException) {
                }
                // With remote config absent, stored feature rollouts are cleared so none stay
                // active.
                if (!remoteConfigPresent && !TextUtils.isEmpty(featureRollouts.g())) {
                    MeasurementService.verifyInitialized(log)
                    log.warning.log("Remote config removed with active feature rollouts")
                    featureRollouts.h(null)
                }
                // With neither app id present, collection and session setup are skipped.
                if (TextUtils.isEmpty(scion.requireAppIdentity().currentGmpAppId())) {
                    val currentIdentity = scion.requireAppIdentity()
                    currentIdentity.checkInitialized()
                    if (TextUtils.isEmpty(currentIdentity.admobAppId)) {
                        return@upload
                    }
                }
                val enabled = scion.isCollectionEnabled()
                val storedPreferences = prefs.preferences
                // The deferred flag is written only when the key has never been stored and the
                // deactivated flag is not true. It stores the inverse of the current collection
                // state.
                if (if (storedPreferences == null) true else !storedPreferences.contains("deferred_analytics_collection")) {
                    val deactivated = config.getBoolean("firebase_analytics_collection_deactivated")
                    if (!(deactivated != null && deactivated)) {
                        prefs.setDeferredAnalyticsCollection(!enabled)
                    }
                }
                if (enabled) {
                    MeasurementService.verifyComponent(frontend)
                    frontend.startCollection()
                }
                // The session timer starts and the app instance id request goes out even when
                // collection is disabled.
                val sessionController = scion.sessionController
                MeasurementService.verifyComponent(sessionController)
                sessionController.timer.start()
                scion.requireServiceClient().requestAppInstanceId(AtomicReference())
                val client = scion.requireServiceClient()
                val defaultEventParams = prefs.defaultEventParams.toBundle()
                client.checkOnWorkerThread()
                client.checkInitialized()
                val appMetadata = client.buildAppMetadata(false)
                client.runOnService(ServiceRunnable(client, appMetadata, defaultEventParams, 15))
            }
        }
        h9.a()
        if (config.isEnabled(null, MeasurementFlags.triggerRegistration)) {
            MeasurementService.verifyCreated(utils)
            utils.checkOnWorkerThread()
            if (utils.triggerSupportState() == 1L) {
                MeasurementService.verifyComponent(frontend)
                val task = ScionRunnable(0)
                task.target = frontend
                Thread(task).start()
            }
        }
        // Set last, after the trigger thread is started, so it marks the whole startup as done.
        prefs.startupFlag.set(true)
    }

    /**
     * Stores the proposed DMA consent only when its source has higher precedence than the stored
     * one, then sends the consent. A lower precedence source is only logged.
     */
    private fun storeDmaConsent() {
        val frontend: m0_2 = owner as ScionFrontend
        val prefs = frontend.g()
        val proposed = arg as DmaConsent
        prefs.checkOnWorkerThread()
        prefs.checkOnWorkerThread()
        val stored = DmaConsent.parse(prefs.storage().getString("dma_consent_settings", null))
        val source = proposed.source
        if (ConsentSettings.isHigherPrecedence(source, stored.source)) {
            val editor = prefs.storage().edit()
            editor.putString("dma_consent_settings", proposed.serialized)
            editor.apply()
            (frontend.a as MeasurementService).requireServiceClient().sendConsent(false)
            return
        }
        frontend.zzj().info.logArg(source, "Lower precedence consent source ignored, proposed source")
    }

    // Runs queued tasks until the queue is empty; only one worker may run at a time
    fun runQueuedTasks() {
        // hasSetRunning is true once this worker owns the executor. interruptedDuringTask collects
        // interrupts seen between tasks.
        var hasSetRunning = false
        var interruptedDuringTask = false
        try {
            while (true) {
                val executor = owner as SequentialExecutor
                val task: Runnable? = synchronized(executor.queue) {
                    // The first pass claims the executor by setting state 4. If another worker
                    // already holds state 4, this one exits without running anything.
                    if (!hasSetRunning) {
                        if (executor.workerState == 4) {
                            return@synchronized null
                        }
                        executor.workerRunCount += 1L
                        executor.workerState = 4
                        hasSetRunning = true
                    }
                    // arg holds the task being run so toString can report it. It is cleared after
                    // each task.
                    val next = executor.queue.poll() as Runnable?
                    arg = next
                    // State 1 is set under the same lock that sees the empty queue. A submitter
                    // that takes the lock afterwards sees an idle executor and starts a new
                    // worker.
                    if (next == null) {
                        executor.workerState = 1
                    }
                    next
                }
                if (task == null) {
                    break
                }
                // The interrupt flag is cleared before each task, so an interrupt from one task
                // does not leak into the next. It is restored when the loop ends or throws.
                interruptedDuringTask = interruptedDuringTask or Thread.interrupted()
                try {
                    (arg as Runnable).run()
                } catch (e: RuntimeException) {
                    // Only RuntimeException is logged and swallowed. An Error escapes to kind 19,
                    // which resets the state.
                    SequentialExecutor.log.log(
                        Level.SEVERE,
                        "Exception while executing runnable " + (arg as Runnable?),
                        e
                    )
                } finally {
                    arg = null
                }
            }
        } catch (t: Throwable) {
            // Restores the interrupt flag before rethrowing, so callers still see the interrupt.
            if (interruptedDuringTask) {
                Thread.currentThread().interrupt()
            }
            throw t
        }
        if (interruptedDuringTask) {
            Thread.currentThread().interrupt()
        }
    }

    override fun run() {
        when (kind) {
            0 -> {
                // Kind 0 is the completion of a trigger registration future. The future must
                // already be done, because getDone is used.
                val callback = owner as MixedHelper
                val frontend = callback.frontend as ScionFrontend
                val future = arg as ObservableFuture
                try {
                    FutureUtils.getDone(future)
                } catch (e: ExecutionException) {
                    val cause = e.cause
                    frontend.checkOnWorkerThread()
                    frontend.registeringTrigger = false
                    frontend.processPendingTriggers()
                    frontend.zzj().error.logArg(cause, "registerTriggerAsync failed with throwable")
                    return
                } catch (e: RuntimeException) {
                    frontend.checkOnWorkerThread()
                    frontend.registeringTrigger = false
                    frontend.processPendingTriggers()
                    frontend.zzj().error.logArg(e, "registerTriggerAsync failed with throwable")
                    return
                } catch (e: Error) {
                    frontend.checkOnWorkerThread()
                    frontend.registeringTrigger = false
                    frontend.processPendingTriggers()
                    frontend.zzj().error.logArg(e, "registerTriggerAsync failed with throwable")
                    return
                }
                // Every outcome clears registeringTrigger and processes pending triggers before
                // logging, so later triggers are not blocked by a failed one.
                frontend.checkOnWorkerThread()
                frontend.registeringTrigger = false
                frontend.processPendingTriggers()
                frontend.zzj().debug.logArg((callback.trigger as zzmv).s, "registerTriggerAsync ran. uri")
            }

            1 -> {
                // Kind 1 unregisters a listener. It is removed from the set of every kind it was
                // registered for, and an unknown listener only produces a warning.
                val manager = owner as TrackDataManager
                val registry = manager.registry
                val listener = arg as TrackEventListener
                @Suppress("UNCHECKED_CAST")
                val kinds = (registry.t_3 as HashMap<Any?, Any?>).remove(listener) as EnumSet<Kind>?
                if (kinds == null) {
                    AppLog.logger.warn("Tried to unregister a listener that is not registered. Ignore.")
                } else {
                    for (listenerKind in kinds) {
                        @Suppress("UNCHECKED_CAST")
                        ((registry.u as EnumMap<Kind, Any?>)[listenerKind] as MutableSet<Any?>).remove(listener)
                    }
                }
                // Listener status is refreshed even when nothing was removed.
                val status = manager.listenerStatus
                if (status != null) {
                    status.i(registry.p())
                }
            }

            2 -> {
                TrackDataManager.notifyListener(owner as TrackDataManager, arg as ChartStatsFragment)
            }

            3 -> {
                val preferenceKind = Kind.PREFERENCE
                val manager = owner as TrackDataManager
                val registry = manager.registry
                val activity = manager.activity
                // A null key reloads every preference without calling listeners. A specific key
                // reloads only that value and notifies the PREFERENCE listeners.
                val key = arg as String?
                if (key == null || key == activity.getString(R.string.recording_track_key)) {
                    // Defaults apply when unset: track id -1, accuracy 200, recording distance 20,
                    // map type 5.
                    manager.recordingTrackId = PreferenceStore.getPreferences(activity)
                        .getLong(activity.getString(R.string.recording_track_key), -1L)
                }
                if (key == null || key == activity.getString(R.string.metric_units_key)) {
                    manager.metricUnits = PreferenceStore.isMetricUnits(activity)
                    // A listener is renotified only when its change handler returns true.
                    if (key != null) {
                        @Suppress("UNCHECKED_CAST")
                        for (listener in registry.o(preferenceKind) as Set<TrackEventListener>) {
                            if (listener.onMetricUnitsChanged(manager.metricUnits)) {
                                TrackDataManager.notifyListener(manager, listener)
                            }
                        }
                    }
                }
                if (key == null || key == activity.getString(R.string.min_required_accuracy_key)) {
                    manager.minRequiredAccuracy = PreferenceStore.getIntPreference(
                        activity, R.string.min_required_accuracy_key, 200
                    )
                    if (key != null) {
                        @Suppress("UNCHECKED_CAST")
                        for (listener in registry.o(preferenceKind) as Set<TrackEventListener>) {
                            listener.onMinRequiredAccuracyChanged(manager.minRequiredAccuracy)
                        }
                    }
                }
                if (key == null || key == activity.getString(R.string.min_recording_distance_key)) {
                    manager.minRecordingDistance = PreferenceStore.getIntPreference(
                        activity, R.string.min_recording_distance_key, 20
                    )
                    if (key != null) {
                        @Suppress("UNCHECKED_CAST")
                        for (listener in registry.o(preferenceKind) as Set<TrackEventListener>) {
                            if (listener.onMinRecordingDistanceChanged(manager.minRecordingDistance)) {
                                TrackDataManager.notifyListener(manager, listener)
                            }
                        }
                    }
                }
                if (key == null || key == activity.getString(R.string.map_type_key)) {
                    manager.mapType = PreferenceStore.getIntPreference(activity, R.string.map_type_key, 5)
                    if (key != null) {
                        @Suppress("UNCHECKED_CAST")
                        for (listener in registry.o(preferenceKind) as Set<TrackEventListener>) {
                            listener.onMapTypeChanged(manager.mapType)
                        }
                    }
                }
            }

            4 -> {
                // A kind 4 task runs once per queued post. Running it with no post pending is
                // treated as a broken state.
                val pendingPost: PendingPost? = (arg as h4_2).u()
                if (pendingPost == null) {
                    throw IllegalStateException("No pending post available")
                }
                (owner as EventBus).invokeSubscriber(pendingPost)
            }

            5 -> {
                val fragment = owner as HudStatsFragment
                // Fragments that are not resumed skip the update. A null track clears the stats
                // here, while kinds 7 and 8 leave them unchanged.
                if (fragment.isResumed) {
                    val track = arg as Track?
                    fragment.tripStatistics = if (track != null) track.tripStatistics else null
                    fragment.refreshHud(fragment.activity)
                }
            }

            6 -> {
                val fragment = owner as StatsInfoFragment
                if (fragment.isResumed) {
                    val track = arg as Track?
                    fragment.tripStatistics = if (track != null) track.tripStatistics else null
                    fragment.refreshStats(fragment.activity)
                }
            }

            7 -> {
                val fragment = owner as RecordingDetailsFragment
                if (fragment.isResumed) {
                    val track = arg as Track?
                    if (track != null) {
                        fragment.tripStatistics = track.tripStatistics
                        fragment.activity
                        fragment.refreshDetails()
                    }
                }
            }

            8 -> {
                val fragment = owner as RecordingInfoFragment
                if (fragment.isResumed) {
                    val track = arg as Track?
                    if (track != null) {
                        fragment.tripStatistics = track.tripStatistics
                        fragment.activity
                        fragment.refreshInfo()
                    }
                }
            }

            9 -> {
                // Kind 9 drains a BoundedDispatcher worker on one thread.
                val worker = owner as BoundedDispatcher
                val dispatcher = worker.dispatcher
                var fairnessCounter = 0
                // Yields the thread back to the dispatcher after 16 tasks if it needs dispatching
                do {
                    try {
                        (arg as Runnable).run()
                    } catch (e: Throwable) {
                        // Each task's failure goes to the coroutine exception handler and the loop
                        // continues.
                        ExceptionHandling.handleCoroutineException(e, EmptyCoroutineContext)
                    }
                    // When no task is left, the worker is released and this runnable ends.
                    val next = worker.nextTaskOrRelease() ?: return
                    arg = next
                } while (++fairnessCounter < 16 || !dispatcher.isDispatchNeeded(worker))
                dispatcher.dispatch(worker, this)
            }

            10 -> {
                val processor = (owner as ForegroundDispatcher).workManager.processor
                val workSpecId = arg as String
                var workSpec: WorkSpec? = null
                // The running worker's spec is read under the processor lock.
                synchronized(processor.lock) {
                    val runner = processor.runningWorker(workSpecId)
                    if (runner != null) {
                        workSpec = runner.workSpec
                    }
                }
                val spec = workSpec
                // Only specs with constraints are tracked. Both maps are keyed by generational id
                // and updated together under the dispatcher lock.
                if (spec != null && WorkConstraints.NONE != spec.constraints) {
                    synchronized((owner as ForegroundDispatcher).lock) {
                        (owner as ForegroundDispatcher).workSpecsById.put(PlatformUtils.generationalId(spec), spec)
                        val dispatcher = owner as ForegroundDispatcher
                        val job = ConstraintTracking.listen(
                            dispatcher.constraintsTracker,
                            spec,
                            dispatcher.taskExecutor.dispatcher as TaskDispatcher,
                            dispatcher
                        )
                        (owner as ForegroundDispatcher).trackedJobs.put(PlatformUtils.generationalId(spec), job)
                    }
                }
            }

            11 -> {
                val request = arg as FontRequestHolder
                val typeface = owner as Typeface
                // The callback may be null, in which case the typeface is dropped.
                val callback = request.callback as FontCallback?
                if (callback != null) {
                    callback.onTypefaceReady(typeface)
                }
            }

            12 -> {
                (arg as ValueConsumer).accept(owner)
            }

            13 -> {
                // Emits only on change. The first non-null value is emitted, and after that any
                // different value, including null, is emitted. Example: last "a", mapped null
                // gives an emitted null, and the next null is then skipped.
                synchronized((owner as MappedValueSource).lock) {
                    val mapped = ((owner as MappedValueSource).mapper as MapFunction).apply(arg)
                    val source = owner as MappedValueSource
                    val last = source.lastValue
                    if (last == null && mapped != null) {
                        source.lastValue = mapped
                        (source.target as d0_2).h(mapped)
                    } else if (last != null && last != mapped) {
                        val current = owner as MappedValueSource
                        current.lastValue = mapped
                        (current.target as d0_2).h(mapped)
                    }
                }
            }

            14 -> {
                runSerialTask()
            }

            // TrackRecording2Service.onLocationChanged()
            15 -> {
                // Kind 15 handles a location fix for the recording service. Errors are logged and
                // rethrown.
                val location = arg as Location
                val message = "XXX onLocationChanged(), location: " + location
                val tree = AppLog.logger
                tree.debug(message)
                val service = (owner as LocationUpdateListener).service as TrackRecording2Service
                tree.debug("XXX onLocationChangedAsync(), location: " + location)
                try {
                    if (service.isRecording()) {
                        val track = service.dataProvider.getTrack(service.recordingTrackId)
                        // Fixes are dropped in this order: no track, invalid location, then poor
                        // or missing accuracy. Accuracy passes only when it is strictly below
                        // minRequiredAccuracy.
                        if (track == null) {
                            tree.warn("Ignore onLocationChangedAsync. No track.")
                        } else if (!LocationUtils.isValid(location)) {
                            tree.warn("Ignore onLocationChangedAsync. location is invalid.")
                        } else if (location.hasAccuracy() && !(location.accuracy >= service.minRequiredAccuracy)) {
                            if (!location.hasSpeed() && service.lastLocation != null) {
                                tree.warn("Location has no speed, calculating from distance.")
                                // Speed is derived from distance over whole seconds. 100 m over 20
                                // s gives 5 m/s. A gap under one second gives 0 seconds, so no
                                // speed is set.
                                val seconds = (location.time - service.lastLocation.time) / 1000L
                                if (seconds != 0L) {
                                    location.speed = service.lastLocation.distanceTo(location) / seconds
                                }
                            }
                            // A time of 0, or one more than 30 minutes (1800000 ms) old, is
                            // replaced with the current time.
                            if (location.time == 0L || location.time < System.currentTimeMillis() - 1800000L) {
                                location.time = System.currentTimeMillis()
                            }
                            val lastRecorded = service.lastRecordedLocation(track.id)
                            // The interval is 0 when there is no earlier recorded point or this
                            // fix is not newer than it.
                            val interval = if (lastRecorded != null && location.time > lastRecorded.time)
                                location.time - lastRecorded.time else 0L
                            service.intervalTracker.update(interval)
                            // Location updates restart only when the tracker's interval differs
                            // from the one in use.
                            if (service.currentInterval != service.intervalTracker.currentInterval()) {
                                service.restartLocationUpdates()
                            }
                            // The first fix of a recording session is always inserted, together
                            // with its previous location.
                            if (!service.firstLocationRecorded) {
                                service.insertLocation(track, location, service.previousLocationFor(track, location))
                                service.firstLocationRecorded = true
                                service.lastLocation = location
                            }
                            // Without a valid last recorded point, the fix is inserted alone and
                            // no idle logic runs.
                            if (!LocationUtils.isValid(lastRecorded)) {
                                service.insertLocation(track, location, null)
                                service.lastLocation = location
                            } else {
                                // A point is recorded on a move of at least minRecordingDistance.
                                // It is also recorded when speed first drops below 0.224 m/s (idle
                                // on) or first rises to 0.224 or more (idle off). In each case the
                                // last location is inserted before the new one. Repeated idle
                                // fixes are skipped.
                                if (location.distanceTo(lastRecorded).toDouble() >= service.minRecordingDistance) {
                                    service.insertLocation(track, service.lastLocation, lastRecorded)
                                    service.insertLocation(track, location, null)
                                    service.idle = false
                                } else if (!service.idle && location.hasSpeed() && location.speed < 0.224) {
                                    service.insertLocation(track, service.lastLocation, lastRecorded)
                                    service.insertLocation(track, location, null)
                                    service.idle = true
                                } else if (service.idle && location.hasSpeed() && location.speed >= 0.224) {
                                    service.insertLocation(track, service.lastLocation, lastRecorded)
                                    service.insertLocation(track, location, null)
                                    service.idle = false
                                } else {
                                    tree.debug("Not recording location, idle")
                                }
                                // The driving assistant only sees fixes that reach this branch,
                                // meaning a valid last recorded point exists.
                                if (service.drivingAssistant.isEnabled()) {
                                    tree.debug("isDrivingAssistantEnabled(): true")
                                    service.drivingAssistant.onLocation(location)
                                }
                                // lastLocation moves to every accepted fix, recorded or not, so
                                // the next insert starts from the latest position.
                                service.lastLocation = location
                            }
                        } else {
                            tree.debug("Ignore onLocationChangedAsync. Poor accuracy.")
                        }
                    } else {
                        tree.warn("Ignore onLocationChangedAsync. Not recording or paused.")
                    }
                } catch (e: Error) {
                    AppLog.logger.error(e, "Error in onLocationChangedAsync")
                    throw e
                } catch (e: RuntimeException) {
                    AppLog.logger.error(e, "RuntimeException in onLocationChangedAsync")
                    throw e
                }
            }

            16 -> {
                val locationManager = (owner as AnalyticsSink).slot as LocationManager?
                if (locationManager == null) {
                    AppLog.logger.error("locationManager is null.")
                } else {
                    locationManager.removeUpdates(arg as LocationListener)
                }
            }

            17 -> {
                val task = owner as LoadTask
                val result = arg
                // Kind 17 completes a load. A cancelled task, or one that is no longer the
                // loader's current task, is reported as cancelled.
                if (task.cancelled.get()) {
                    val loader = task.loader
                    loader.onCanceled(result)
                    if (loader.cancellingTask === task) {
                        if (loader.processingChange) {
                            if (loader.started) {
                                loader.forceLoad()
                            } else {
                                loader.contentChanged = true
                            }
                        }
                        SystemClock.uptimeMillis()
                        loader.cancellingTask = null
                        loader.executePendingTask()
                    }
                } else {
                    val loader = task.loader
                    // If this was the cancelling task, a change that arrived meanwhile either
                    // reloads at once or is marked for later, and then the pending task is
                    // started.
                    if (loader.task !== task) {
                        loader.onCanceled(result)
                        if (loader.cancellingTask === task) {
                            if (loader.processingChange) {
                                if (loader.started) {
                                    loader.forceLoad()
                                } else {
                                    loader.contentChanged = true
                                }
                            }
                            SystemClock.uptimeMillis()
                            loader.cancellingTask = null
                            loader.executePendingTask()
                        }
                    } else if (loader.abandoned) {
                        loader.onCanceled(result)
                    } else {
                        loader.processingChange = false
                        SystemClock.uptimeMillis()
                        loader.task = null
                        loader.deliverResult(result)
                    }
                }
                // The task is marked finished in every path.
                task.status = 3
            }

            18 -> {
                val continuation = owner as SuspendedContinuation
                val future = arg as ObservableFuture
                // A cancelled future cancels the continuation. A failure resumes it with the
                // unwrapped cause of the ExecutionException.
                if (future.isCancelled) {
                    continuation.cancel(null)
                } else {
                    try {
                        continuation.resumeWith(Result.success(FutureGetter.getUninterruptibly(future)))
                    } catch (e: ExecutionException) {
                        continuation.resumeWith(Result.failure(e.cause!!))
                    }
                }
            }

            19 -> {
                try {
                    runQueuedTasks()
                } catch (e: Error) {
                    // An Error from the worker resets the state to idle under the queue lock.
                    // Otherwise the executor would stay marked as running and later submissions
                    // would not start a worker.
                    synchronized((owner as SequentialExecutor).queue) {
                        (owner as SequentialExecutor).workerState = 1
                    }
                    throw e
                }
            }

            20 -> {
                // put may block until the queue has room.
                try {
                    (owner as RequestDispatcher).queue.put(arg as Request)
                } catch (e: InterruptedException) {
                    // On interruption the request is not queued, and the interrupt flag is
                    // restored.
                    Thread.currentThread().interrupt()
                }
            }

            21 -> {
                (arg as ScionHost).zzd()
                // On the main thread the task reposts itself to the host handler, so execute never
                // runs on the main thread.
                if (ThreadChecks.isMainThread()) {
                    (arg as ScionHost).zzl().post(this)
                } else {
                    // scheduledTime is cleared before execute, so each scheduling runs at most
                    // once. A zero value means it was already run or cleared.
                    val wasScheduled = (owner as DelayedTask).scheduledTime != 0L
                    (owner as DelayedTask).scheduledTime = 0L
                    if (wasScheduled) {
                        (owner as DelayedTask).execute()
                    }
                }
            }

            22 -> {
                val connection = owner as ReferrerConnection
                val component = connection.component as ServiceComponent
                val packageName = connection.packageName as String
                val service = arg as j0_2
                val scion = component.scion
                val scheduler = scion.scheduler
                val log = scion.log
                MeasurementService.verifyInitialized(scheduler)
                scheduler.checkOnWorkerThread()
                val request = Bundle()
                request.putString("package_name", packageName)
                // Any failure of the binder call is logged and not rethrown. The reply parcel is
                // recycled after it is read.
                try {
                    val proxy: RemoteProxy = service as l0_2
                    val parcel = proxy.obtainParcel()
                    h0_2.c(parcel, request)
                    val reply = proxy.transact(parcel, 1)
                    val response = h0_2.a(reply, Bundle.CREATOR) as Bundle?
                    reply.recycle()
                    if (response == null) {
                        MeasurementService.verifyInitialized(log)
                        log.error.log("Install Referrer Service returned a null response")
                    }
                } catch (e: Exception) {
                    MeasurementService.verifyInitialized(log)
                    log.error.logArg(e.message, "Exception occurred while retrieving the Install Referrer")
                }
                val clientScheduler = scion.scheduler
                MeasurementService.verifyInitialized(clientScheduler)
                clientScheduler.checkOnWorkerThread()
                throw IllegalStateException("Unexpected call on client side")
            }

            23 -> {
                initializeMeasurement()
            }

            24 -> {
                val engine = (owner as ServiceBinder).service
                engine.ensureInitialized()
                val property = arg as zzac
                // When property.u.h0() is null the conditional property is deleted, otherwise it
                // is set. Both are skipped when no app metadata exists for the app id.
                if (property.u.h0() == null) {
                    val appId = property.s
                    Preconditions.checkNotNull(appId)
                    val appMetadata = engine.appMetadataFor(appId)
                    if (appMetadata != null) {
                        engine.deleteConditionalProperty(property, appMetadata)
                    }
                } else {
                    val appId = property.s
                    Preconditions.checkNotNull(appId)
                    val appMetadata = engine.appMetadataFor(appId)
                    if (appMetadata != null) {
                        engine.setConditionalProperty(property, appMetadata)
                    }
                }
            }

            25 -> {
                val frontend = arg as ScionFrontend
                @Suppress("UNCHECKED_CAST")
                val triggers = owner as List<zzmv>
                frontend.checkOnWorkerThread()
                // Triggers are handled only on API 30 and up. A trigger is skipped when the same
                // id is already stored with a time at or after its own.
                if (Build.VERSION.SDK_INT >= 30) {
                    val registeredTimes: SparseArray<*> = frontend.g().registeredTriggerTimes()
                    for (trigger in triggers) {
                        if (registeredTimes.contains(trigger.u) && (registeredTimes.get(trigger.u) as Long) >= trigger.t) {
                            continue
                        }
                        frontend.pendingTriggers().add(trigger)
                    }
                    frontend.processPendingTriggers()
                }
            }

            26 -> {
                val frontend: m0_2 = arg as ScionFrontend
                val newValue = owner as String
                val identity = (frontend.a as MeasurementService).requireAppIdentity()
                val previous = identity.externalId
                // The identity is reset only when an earlier non-null id is replaced by a
                // different one. Setting the first id does not reset it.
                val changed = previous != null && previous != newValue
                identity.externalId = newValue
                if (changed) {
                    (frontend.a as MeasurementService).requireAppIdentity().reset()
                }
            }

            27 -> {
                val callback = arg as x0_2
                val frontend = owner as ScionFrontend
                val tracker: m0_2 = frontend.sessionTracker()
                val frontendScion = frontend.a as MeasurementService
                s9_2.t.get()
                val trackerScion = tracker.a as MeasurementService
                // A session id is returned only when the flag is on, analytics storage is granted,
                // the session has not timed out and the stored id is non-zero. Otherwise the
                // callback receives null.
                val sessionId: Long?
                if (trackerScion.config.isEnabled(null, MeasurementFlags.sessionIdApi)) {
                    if (!tracker.g().consent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                        tracker.zzj().internalWarning.log("Analytics storage consent denied; will not get session id")
                        sessionId = null
                    } else {
                        val trackerPrefs = tracker.g()
                        if (!trackerPrefs.hasSessionTimedOut(System.currentTimeMillis()) && tracker.g().sessionIdPref.get() != 0L) {
                            sessionId = tracker.g().sessionIdPref.get()
                        } else {
                            sessionId = null
                        }
                    }
                } else {
                    tracker.zzj().internalWarning.log("getSessionId has been disabled.")
                    sessionId = null
                }
                if (sessionId != null) {
                    val utils = frontendScion.utils
                    MeasurementService.verifyCreated(utils)
                    utils.returnLong(callback, sessionId)
                } else {
                    try {
                        callback.c(null)
                    } catch (e: RemoteException) {
                        val log = frontendScion.log
                        MeasurementService.verifyInitialized(log)
                        log.error.logArg(e, "getSessionId failed with exception")
                    }
                }
            }

            28 -> {
                storeDmaConsent()
            }

            else -> {
                (owner as ScionFrontend).setMeasurementEnabled(arg as Boolean?, true)
            }
        }
    }

    override fun toString(): String {
        when (kind) {
            0 -> {
                val helper = AnalyticsSink(TaskRunnable::class.java.simpleName, 10)
                val callback = owner as MixedHelper
                val holder = h4_2(12, false)
                (helper.slot as h4_2).u = holder
                helper.slot = holder
                holder.t_3 = callback
                return helper.toString()
            }

            19 -> {
                // Shows the running task if there is one. Otherwise it shows the state: 1 IDLE, 2
                // QUEUING, 3 QUEUED, 4 RUNNING, and anything else "null".
                val running = arg as Runnable?
                val text: String
                if (running != null) {
                    text = "SequentialExecutorWorker{running=" + running + "}"
                } else {
                    val builder = StringBuilder("SequentialExecutorWorker{state=")
                    val state = (owner as SequentialExecutor).workerState
                    text = builder.append(
                        if (state != 1) if (state != 2) if (state != 3) if (state != 4) "null" else "RUNNING" else "QUEUED" else "QUEUING"
                        else "IDLE"
                    ).append("}").toString()
                }
                return text
            }

            else -> return super.toString()
        }
    }
}
