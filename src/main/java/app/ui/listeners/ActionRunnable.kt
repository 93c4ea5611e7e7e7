package app.ui.listeners

import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.os.Trace
import android.view.Choreographer
import androidx.compose.material.ripple.RippleHostView
import com.google.android.material.progressindicator.BaseProgressIndicator
import com.google.android.material.sidesheet.SideSheetBehavior
import com.synovia.mycartracks.R
import com.synovia.mycartracks.activity.CarsActivity3
import com.synovia.mycartracks.activity.TrackDetailActivity
import com.synovia.mycartracks.activity.TrackingChecklistActivity
import com.synovia.mycartracks.ui.activity.AddTrackActivity
import app.callbacks.CarsFragment
import app.geofence.GeofenceHelper
import app.geofence.PreferencesResetter
import app.tracking.PreferenceChangeListener
import app.settings.SettingsBackupManager
import app.support.FontRequestWorker
import app.support2.DatabaseProvider
import app.lambdas.FrameCallback
import app.lambdas.FragmentHelper
import app.multi.ActivityLifecycleHelper
import app.multi.ActivityRecreateHelper
import app.callbacks2.TimerHandler
import app.callbacks2.TimerCoroutine
import app.routing.CarRef
import app.ui.CategoryStyles
import app.support.TypefaceCompatHelper
import app.support.AnimationHandler
import app.support.DurationScaleListener
import app.support.DynamicAnimation
import app.support.SpringAnimation
import logging.AppLog
import xh.CoroutineLauncher
import app.tasks.SideSheetHolder
import app.support.DeferredCall
import app.support.Callback
import java.io.IOException
import java.lang.reflect.Method
import kotlin.math.abs

/**
 * Runs one of several actions chosen by taskType. target is cast to the type that branch expects.
 */
class ActionRunnable(
    val target: Any?,
    val taskType: Int
) : Runnable {

    override fun run() {
        when (taskType) {
            0 -> {
                val t = target as CarsActivity3
                // No fragment is added once the activity is finishing or destroyed.
                if (t.isFinishing || t.isDestroyed) return
                val args = Bundle()
                args.putBoolean("pickerMode", t.pickMode)
                args.putLong("pickerSelectedCar", t.currentCarId)
                val fragment = CarsFragment()
                fragment.arguments = args
                val fm = t.supportFragmentManager
                val tx = FragmentHelper.newTransaction(fm, fm)
                tx.p = true
                tx.f(R.id.a_cars_fragment_container, fragment, "cars")
                tx.h(true)
            }

            1 -> {
                val t = target as TrackDetailActivity
                val repository = t.trackRepository
                val car: CarRef? = CategoryStyles.findCar(
                    repository,
                    t.carId
                )
                // When no car is found, carId keeps its current value and the UI is not updated.
                if (car == null) return
                t.carId = car.id
                // Only the view update is handed to the UI thread. The repository lookup above may
                // run elsewhere.
                t.runOnUiThread(
                    androidx.appcompat.app.u_2(
                        23,
                        t,
                        car
                    )
                )
            }

            2 -> {
                val listener = target as PreferenceChangeListener
                val t = listener.host as TrackingChecklistActivity
                val items = t.buildChecklistItems()
                t.runOnUiThread(
                    androidx.appcompat.app.u_2(25, listener, items)
                )
            }

            3 -> {
                val t = target as PreferencesResetter
                try {
                    (t.manager as SettingsBackupManager).restore(null)
                } catch (e: IOException) {
                    // A failed reset is only logged, and the current preferences stay as they are.
                    AppLog.logger.debug(e, "Failed to reset preferences!", *arrayOfNulls<Any>(0))
                }
            }

            4 -> {
                RippleHostView.a(target as RippleHostView)
            }

            5 -> {
                val t = target as Activity

                if (t.isFinishing()) {
                    return
                }

                val handler: Handler = ActivityRecreateHelper.mainHandler
                val method: Method? = ActivityRecreateHelper.relaunchMethod

                // From API 28 on, the plain recreate() is used.
                if (Build.VERSION.SDK_INT >= 28) {
                    t.recreate()
                } else {
                    // On API 26 and 27 the relaunch method is required. Other versions below 28 do
                    // not need it.
                    val hasPrivateApiSupport =
                        (Build.VERSION.SDK_INT != 26 && Build.VERSION.SDK_INT != 27) ||
                        method != null

                    if (
                        hasPrivateApiSupport &&
                        (ActivityRecreateHelper.performStopMethod != null ||
                            ActivityRecreateHelper.performStopLegacyMethod != null)
                    ) {
                        try {
                            val stopped: Any? = ActivityRecreateHelper.tokenField.get(t)
                            val clientTransactionItem: Any? =
                                if (stopped != null) ActivityRecreateHelper.mainThreadField.get(t) else null

                            if (stopped != null && clientTransactionItem != null) {
                                val app = t.application
                                val lifecycleHelper = ActivityLifecycleHelper(t)
                                // The lifecycle helper is registered before the relaunch. The post
                                // in finally removes it again even if invoke throws.
                                app.registerActivityLifecycleCallbacks(lifecycleHelper)

                                handler.post(DeferredCall(13, lifecycleHelper, stopped, false))

                                val isO = Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27
                                try {
                                    if (isO) {
                                        // The arguments are positional and must match the relaunch
                                        // method's parameters. A mismatch throws, and the fallback
                                        // recreate() below runs instead.
                                        method!!.invoke(
                                            clientTransactionItem,
                                            stopped,
                                            null,
                                            null,
                                            0,
                                            false,
                                            null,
                                            null,
                                            false,
                                            false
                                        )
                                    } else {
                                        t.recreate()
                                    }
                                } finally {
                                    handler.post(DeferredCall(14, app, lifecycleHelper, false))
                                }
                                // Returning here skips the fallback recreate(), so the activity is
                                // not relaunched twice.
                                return
                            }
                        } catch (ignored: Throwable) {
                            // Any failure here falls back to a plain recreate below.
                        }
                    }

                    t.recreate()
                }
            }

            6 -> {
                val t = target as TimerHandler
                // count is read before the flag is set. If count is zero, started still becomes
                // true and this path never launches the coroutine afterwards.
                val bl = t.count > 0
                if (t.started.compareAndSet(false, true)) {
                    if (bl) {
                        CoroutineLauncher.launch(
                            t.owner.scope(),
                            t.context,
                            null,
                            TimerCoroutine(t, null, 0),
                            2
                        )
                    }
                }
            }

            7 -> {
                val t = target as SideSheetHolder
                // Clearing posted first lets another settle step be posted.
                t.posted = false
                val behavior = t.behavior as SideSheetBehavior<*>
                val viewDragHelper = behavior.A
                // Settling continues while the drag helper still moves the view. Otherwise, if z
                // is 2, the target state is applied.
                if (viewDragHelper != null && viewDragHelper.continueSettling()) {
                    t.settle(t.targetState)
                } else {
                    if (behavior.z == 2) {
                        behavior.y(t.targetState)
                    }
                }
            }

            8 -> {
                val t = target as AddTrackActivity
                val state = t.getState()
                t.setState(state.copy(showDiscardDialog = false))
                t.finish()
            }

            9 -> {
                val handler = (target as AnimationHandler).c.owner as AnimationHandler
                // The first timestamp becomes each animation's frame time. The second is compared
                // against the pending start delays.
                val uptimeMillis = SystemClock.uptimeMillis()
                val callbacks = handler.b
                val uptimeMillis2 = SystemClock.uptimeMillis()
                // Advance every running animation by one frame.
                for (i in 0..<callbacks.size) {
                    val animation = callbacks[i] as DynamicAnimation? ?: continue
                    val delays = handler.a
                    val startTime = delays.get(animation) as Long?
                    if (startTime != null) {
                        // An animation whose start time has not arrived is skipped for this frame.
                        // Once the time passes, its delay entry is dropped.
                        if (startTime >= uptimeMillis2) {
                            continue
                        }
                        delays.remove(animation)
                    }
                    val lastFrameTime = animation.h
                    // On the first frame, when h is 0, only the time is recorded and the current
                    // value reported. No spring step is taken.
                    if (lastFrameTime == 0L) {
                        animation.h = uptimeMillis
                        animation.c(animation.b)
                    } else {
                        animation.h = uptimeMillis
                        val durationScale = DynamicAnimation.a().g
                        // A duration scale of 0 gives a huge step so the spring ends at once.
                        // Otherwise elapsed time is divided by the scale: 16 ms at scale 0.5 gives
                        // a 32 ms step.
                        val frameTime: Long = if (durationScale == 0.0f) {
                            Int.MAX_VALUE.toLong()
                        } else {
                            ((uptimeMillis - lastFrameTime) / durationScale).toLong()
                        }
                        val spring = animation as SpringAnimation
                        val finished: Boolean
                        // When t is set, the animation jumps straight to its final position and
                        // ends.
                        if (spring.t) {
                            val finalPosition = spring.s
                            if (finalPosition != Float.MAX_VALUE) {
                                spring.r.i = finalPosition.toDouble()
                                spring.s = Float.MAX_VALUE
                            }
                            spring.b = spring.r.i.toFloat()
                            spring.a = 0.0f
                            spring.t = false
                            finished = true
                        } else {
                            // With a pending new target, half the step runs toward the old target
                            // and half toward the new one. A 16 ms frame becomes two 8 ms steps.
                            if (spring.s != Float.MAX_VALUE) {
                                val force = spring.r
                                val position = spring.b.toDouble()
                                val velocity = spring.a
                                val halfFrameTime = frameTime / 2L
                                val halfState = force.c(position, velocity, halfFrameTime)
                                val force2 = spring.r
                                force2.i = spring.s.toDouble()
                                spring.s = Float.MAX_VALUE
                                val state = force2.c(halfState.value.toDouble(), halfState.velocity, halfFrameTime)
                                spring.b = state.value
                                spring.a = state.velocity
                            } else {
                                val state = spring.r.c(spring.b.toDouble(), spring.a, frameTime)
                                spring.b = state.value
                                spring.a = state.velocity
                            }
                            // The value is clamped between g and Float.MAX_VALUE.
                            spring.b = maxOf(spring.b, spring.g)
                            spring.b = minOf(spring.b, Float.MAX_VALUE)
                            val position = spring.b
                            val velocity = spring.a
                            val force = spring.r
                            // The animation ends only when both velocity and distance to the
                            // target fall below their thresholds. It then snaps exactly onto the
                            // target.
                            if (abs(velocity) < force.e && abs(position - force.i.toFloat()) < force.d) {
                                spring.b = spring.r.i.toFloat()
                                spring.a = 0.0f
                                finished = true
                            } else {
                                finished = false
                            }
                        }
                        animation.b = minOf(animation.b, Float.MAX_VALUE)
                        animation.b = maxOf(animation.b, animation.g)
                        animation.c(animation.b)
                        if (finished) {
                            val endListeners = animation.j
                            animation.f = false
                            val animationHandler = DynamicAnimation.a()
                            animationHandler.a.remove(animation)
                            val handlerCallbacks = animationHandler.b
                            val indexOf = handlerCallbacks.indexOf(animation)
                            if (indexOf >= 0) {
                                // The slot is nulled rather than removed so the indices in the
                                // running loop stay valid. f asks for compaction after the loop.
                                handlerCallbacks[indexOf] = null
                                animationHandler.f = true
                            }
                            animation.h = 0L
                            animation.c = false
                            for (k in 0..<endListeners.size) {
                                if (endListeners[k] != null) {
                                    val listener =
                                        endListeners[k] as com.google.android.material.progressindicator.b_2
                                    val value = animation.b
                                    val velocity = animation.a
                                    BaseProgressIndicator.a(
                                        listener.a,
                                        animation,
                                        value,
                                        velocity
                                    )
                                }
                            }
                            // Nulls are removed from the end backwards so the remaining indices do
                            // not shift.
                            for (k in endListeners.size - 1 downTo 0) {
                                if (endListeners[k] == null) endListeners.removeAt(k)
                            }
                        }
                    }
                }
                if (handler.f) {
                    for (i in callbacks.size - 1 downTo 0) {
                        if (callbacks[i] == null) callbacks.removeAt(i)
                    }
                    // From API 33 on, the duration scale listener is unregistered once no
                    // animations remain.
                    if (callbacks.size == 0 && Build.VERSION.SDK_INT >= 33) {
                        val scaleListenerHolder = handler.h
                        ValueAnimator.unregisterDurationScaleChangeListener(
                            scaleListenerHolder.listener as DurationScaleListener
                        )
                        scaleListenerHolder.listener = null
                    }
                    handler.f = false
                }
                // The next frame is requested only while some animation is still registered.
                if (callbacks.size > 0) {
                    val scheduler = handler.e
                    val chRunnable = handler.d
                    val choreographer = scheduler.choreographer as Choreographer
                    choreographer.postFrameCallback(FrameCallback(chRunnable, 1))
                }
            }

            10 -> {
                val t = target as Callback?
                t?.cancel(null)
            }

            else -> {
                val t = target as FontRequestWorker

                // With no callback there is nothing to deliver, so the font is not fetched.
                synchronized(t.lock) {
                    if (t.callback == null) return
                }

                val failure: Throwable
                try {
                    val requestResult = t.fetchFont()
                    val resultCode: Int = requestResult.resultCode

                    if (resultCode == 2) {
                        synchronized(t.lock) {
                        }
                    }

                    // Any result code other than 0 is treated as a failure and reaches onFailed.
                    if (resultCode != 0)
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")

                    val typefaceResult = try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")

                        val context = t.context
                        val fonts = arrayOf(requestResult)
                        Trace.beginSection(
                            android.support.v4.media.session.f_2.L("TypefaceCompat.createFromFontInfo")
                        )
                        val typeface: Typeface? = try {
                            TypefaceCompatHelper.impl.createFromFontInfo(
                                context,
                                fonts,
                                0
                            )
                        } finally {
                            Trace.endSection()
                        }

                        val fontData = DatabaseProvider.mapFile(t.context, requestResult.uri)

                        if (fontData == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }

                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            GeofenceHelper(typeface, DatabaseProvider.readMetadata(fontData))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }

                    // The callback is read again under the lock, so one cleared in the meantime
                    // receives nothing.
                    synchronized(t.lock) {
                        val s = t.callback
                        s?.onLoaded(typefaceResult)
                    }
                    // cleanUp() runs on both the success and the failure path.
                    t.cleanUp()
                    return
                } catch (e: Throwable) {
                    // Catching Throwable routes every failure, including the RuntimeExceptions
                    // above, to onFailed.
                    failure = e
                }

                synchronized(t.lock) {
                    val s = t.callback
                    s?.onFailed(failure)
                }
                t.cleanUp()
            }
        }
    }
}
