/*
 * Routes back presses to registered callbacks. onBackPressed sends each press to the pending
 * callback, or else to the last enabled one in callbacks, and otherwise runs the fallback.
 * addCallback links the callback to a cancellable for the owner's lifecycle and hooks the
 * callback's enabled changes to updateEnabledCallbacks. That method tracks whether any callback is
 * enabled. On API 33 and up, it registers or unregisters onBackInvokedCallback only when that
 * answer flips.
 */
package androidx.activity

import android.os.Build
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

import androidx.lifecycle.o_2
import androidx.lifecycle.u_2
import androidx.lifecycle.w_2

import kotlin.collections.ArrayDeque

class OnBackPressedDispatcher(
  val onBackPressedFallback: Runnable
) {
  var onBackInvokedDispatcher: OnBackInvokedDispatcher? = null
  var onBackInvokedCallback: OnBackInvokedCallback? = null
  /**
   * Records whether onBackInvokedCallback is currently registered, so register and unregister are
   * each issued once per change.
   */
  var backInvokedCallbackRegistered = false

  var hasEnabledCallbacks = false

  val callbacks: ArrayDeque<r_2> = ArrayDeque()
  /**
   * The next onBackPressed uses this and then clears it, even when it is null.
   */
  var pendingCallback: r_2? = null

  fun addCallback(
    owner: u_2,
    onBackPressedCallback: r_2,
  ) {
    val lifecycle = owner.lifecycle
    // A lifecycle already in DESTROYED gets no cancellable and no enabled-change hook.
    if ((lifecycle as w_2).c == o_2.DESTROYED) {
      // Already destroyed, nothing to do
      return
    }

    onBackPressedCallback.addCancellable(
        y_2(this, lifecycle, onBackPressedCallback)
    )
    // Recomputed at once, so a callback added while enabled registers the system callback straight
    // away on API 33 and up.
    updateEnabledCallbacks()
    onBackPressedCallback.`setEnabledChangedCallback$activity_release`(
      a0_2(
        0,
        this,
        OnBackPressedDispatcher::class.java,
        "updateEnabledCallbacks",
        "updateEnabledCallbacks()V",
        0,
        0,
      )
    )
  }

  fun onBackPressed() {
    // the pending callback wins, else the most recently added enabled one
    val callback = pendingCallback ?: callbacks.lastOrNull { it.isEnabled }
    this.pendingCallback = null
    if (callback != null) {
      callback.handleOnBackPressed()
      return
    }

    onBackPressedFallback.run()
  }

  fun updateBackInvokedCallbackState(isEnabled: Boolean) {
    // Both the dispatcher and the callback must be set; if either is null, nothing changes.
    val dispatcher = this.onBackInvokedDispatcher ?: return
    val callback = this.onBackInvokedCallback ?: return
    val api33Impl = v_2.a
    if (isEnabled && !backInvokedCallbackRegistered) {
      api33Impl.b(
        dispatcher,
        OnBackInvokedDispatcher.PRIORITY_DEFAULT,
        callback,
      )
      backInvokedCallbackRegistered = true
    } else if (!isEnabled && backInvokedCallbackRegistered) {
      api33Impl.c(dispatcher, callback)
      backInvokedCallbackRegistered = false
    }
  }

  fun updateEnabledCallbacks() {
    val oldHasEnabledCallbacks = hasEnabledCallbacks
    val hasEnabledCallbacks = callbacks.any { it.isEnabled }
    this.hasEnabledCallbacks = hasEnabledCallbacks
    // Comparing with the old value means repeated calls with no change never touch the dispatcher.
    if (hasEnabledCallbacks != oldHasEnabledCallbacks) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        updateBackInvokedCallbackState(hasEnabledCallbacks)
      }
    }
  }

  init {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
      // API 34 and up uses the four-argument x_2.a.a, and API 33 uses v_2.a.a with one t_2. Below
      // 33, onBackInvokedCallback stays null, so updateBackInvokedCallbackState returns early.
      onBackInvokedCallback = if (android.os.Build.VERSION.SDK_INT >=
        android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        x_2.a.a(
          s_2(this, 0),
          s_2(this, 1),
          t_2(this, 0),
          t_2(this, 1)
        )
      } else {
        v_2.a.a(
          t_2(this, 2)
        )
      }
    }
  }
}
