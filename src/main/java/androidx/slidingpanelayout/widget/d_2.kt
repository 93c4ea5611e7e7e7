/*
 * Packs about thirty unrelated suspend bodies into one SuspendLambda, and the fixed selector w
 * decides which body create copies and invokeSuspend runs. Each body reads its two captured values
 * from y and z and casts them to the types it needs. It stores its resume point in label before
 * any suspending call, so a later resume jumps back into the right branch. Callers go through
 * invoke, which calls create to build a fresh instance with the same w, captured values and the
 * new completion, then starts it with a Unit result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package androidx.slidingpanelayout.widget

import app.lambdas.m0_2
import app.coroutines.i0_2
import app.coroutines.p0_2
import app.coroutines.r0_2
import app.coroutines.u_2
import app.coroutines.w_2
import android.app.Activity
import android.net.Uri
import android.view.View
import android.view.textclassifier.TextClassifier
import androidx.compose.runtime.i1_2
import androidx.compose.runtime.k2_2
import androidx.compose.runtime.k3_2
import androidx.compose.runtime.o2
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.window.PopupLayout
import coroutines.threadcontext.p_2
import e2.f0_2
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.jvm.internal.SuspendLambda
import l2.a2_2
import l2.b2_2
import l2.h2_2
import l2.l3_2
import l2.s0_2
import app.geofence.n_2
import x6.l0_2
import x6.x_2
import xh.g1_2
import xh.h1_2
import xh.z_2
import zh.r_2

/**
 * Several suspend lambdas sharing one class; [w] selects which body runs.
 */
class d_2 : SuspendLambda, Function2<Any?, Any?, Any?> {
  // state-machine position of the running body
  var label: Int = 0

  /**
   * Selector fixed at construction. Every copy made by create keeps it, so invoke, create and
   * invokeSuspend branch in step. Values 0 to 28 pick a named branch, and create rebuilds any
   * other value as 29, which lands in the last branch of invokeSuspend.
   */
  val w: Int

  /**
   * First captured value, or, for some selectors, the value argument passed to create. Several
   * bodies overwrite it to keep a local across a suspension, and body 20 also clears it back to
   * null.
   */
  var y: Any? = null

  /**
   * Second captured value. It is set only in constructors and never reassigned, so bodies can read
   * it after any resume without saving it first.
   */
  val z: Any?

  constructor(classifier: TextClassifier?, function: Function2<*, *, *>, continuation: Continuation<*>?) :
    super(2, continuation as Continuation<Any?>?) {
    // Fixes the selector to 22 and takes the nullable TextClassifier and two-argument function
    // that body 22 later casts y and z back to.
    w = 22
    y = classifier
    z = function
  }

  /**
   * General form taking both captured values and the selector. create uses it for bodies that
   * ignore create's value argument.
   */
  constructor(first: Any?, second: Any?, continuation: Continuation<*>?, id: Int) :
    super(2, continuation as Continuation<Any?>?) {
    w = id
    y = first
    z = second
  }

  /**
   * Leaves y null. create then either fills y with its value argument or, for selectors 2 and 20,
   * leaves it null until invokeSuspend uses it as scratch space.
   */
  constructor(second: Any?, continuation: Continuation<*>?, id: Int) :
    super(2, continuation as Continuation<Any?>?) {
    w = id
    z = second
  }

  /**
   * Builds a fresh copy via create and starts it at once. For selectors 10, 12, 16 and 17 the
   * started body's return is discarded and COROUTINE_SUSPENDED is reported, since those bodies
   * either suspend, loop, or throw instead of returning a value. Every other selector returns what
   * invokeSuspend produced, including a real result from bodies 21 and 22.
   */
  override fun invoke(p1: Any?, p2: Any?): Any? {
    when (w) {
      10 -> {
        (create(p1, p2 as Continuation<*>) as d_2).invokeSuspend(Result.success(Unit))
        return COROUTINE_SUSPENDED
      }
      12 -> {
        (create(p1, p2 as Continuation<*>) as d_2).invokeSuspend(Result.success(Unit))
        return COROUTINE_SUSPENDED
      }
      16 -> {
        (create(p1, p2 as Continuation<*>) as d_2).invokeSuspend(Result.success(Unit))
        return COROUTINE_SUSPENDED
      }
      17 -> {
        (create(p1, p2 as Continuation<*>) as d_2).invokeSuspend(Result.success(Unit))
        return COROUTINE_SUSPENDED
      }
      else -> return (create(p1, p2 as Continuation<*>) as d_2).invokeSuspend(Result.success(Unit))
    }
  }

  /**
   * Copies this instance for a new completion, keeping w and z. Selectors 3, 4, 5, 6, 10, 13, 19
   * and 23 take the value argument as the new y. Selectors 2 and 20 drop both value and y. All
   * others copy y unchanged.
   */
  public override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
    when (w) {
      0 -> return d_2(y, z, completion, 0)
      1 -> return d_2(y, z, completion, 1)
      2 -> return d_2(z, completion, 2)
      3 -> {
        val lambda = d_2(z, completion, 3)
        lambda.y = value
        return lambda
      }
      4 -> {
        val lambda = d_2(z, completion, 4)
        lambda.y = value
        return lambda
      }
      5 -> {
        val lambda = d_2(z, completion, 5)
        lambda.y = value
        return lambda
      }
      6 -> {
        val lambda = d_2(z, completion, 6)
        lambda.y = value
        return lambda
      }
      7 -> return d_2(y, z, completion, 7)
      8 -> return d_2(y, z, completion, 8)
      9 -> return d_2(y, z, completion, 9)
      10 -> {
        val lambda = d_2(z, completion, 10)
        lambda.y = value
        return lambda
      }
      11 -> return d_2(y, z, completion, 11)
      12 -> return d_2(y, z, completion, 12)
      13 -> {
        val lambda = d_2(z, completion, 13)
        lambda.y = value
        return lambda
      }
      14 -> return d_2(y, z, completion, 14)
      15 -> return d_2(y, z, completion, 15)
      16 -> return d_2(y, z, completion, 16)
      17 -> return d_2(y, z, completion, 17)
      18 -> return d_2(y, z, completion, 18)
      19 -> {
        val lambda = d_2(z, completion, 19)
        lambda.y = value
        return lambda
      }
      20 -> return d_2(z, completion, 20)
      21 -> return d_2(y, z, completion, 21)
      // Uses the typed constructor, so a z that is not a Function2 fails the cast here, during
      // create, not later inside the body.
      22 -> return d_2(y as TextClassifier?, z as Function2<*, *, *>, completion)
      23 -> {
        val lambda = d_2(z, completion, 23)
        lambda.y = value
        return lambda
      }
      24 -> return d_2(y, z, completion, 24)
      25 -> return d_2(y, z, completion, 25)
      26 -> return d_2(y, z, completion, 26)
      27 -> return d_2(y, z, completion, 27)
      28 -> return d_2(y, z, completion, 28)
      else -> return d_2(y, z, completion, 29)
    }
  }

  /**
   * Dispatches on w, then on label. Label 0 is first entry and checks result for failure. Higher
   * labels are resume points after a suspension. An unknown label throws IllegalStateException.
   * Returning COROUTINE_SUSPENDED hands control back until the awaited call resumes this object.
   */
  public override fun invokeSuspend(result: Result<Any?>): Any? {
    val suspended = COROUTINE_SUSPENDED
    when (w) {
      0 -> {
        // The receiver is cast from y before label dispatch because both the flow step and the
        // collector built below need it.
        val observer = y as e_2
        when (label) {
          0 -> {
            result.throwOnFailure()
            val tracker = observer.a
            val activity = z as Activity
            val layoutInfo = k2_2(tracker, activity, null, 10)
            val emptyContext = EmptyCoroutineContext
            val callbackFlow = ai.c_2(layoutInfo, emptyContext, -2, zh.a_2.SUSPEND)
            val flow: ai.g_2 = callbackFlow
            val mainDispatcher = p_2.a
            // A context holding an element under the g1_2.s key is rejected with the message below
            // before the flow is moved onto it.
            if (mainDispatcher[g1_2.s] != null) {
              throw IllegalArgumentException("Flow context cannot contain job in it. Had $mainDispatcher")
            }
            // The context switch is applied only when the dispatcher differs from the empty
            // context. Otherwise the flow is used as is.
            val onMain: ai.g_2 =
              if (!mainDispatcher.equals(emptyContext)) bi.c_2.a(callbackFlow, mainDispatcher, 0, null, 6) else flow
            val distinct = ai.j0_2.g(ai.l_2(onMain, observer, 4))
            val collector = b_2(observer)
            // label is set before collecting, so a resume after suspension enters branch 1 and
            // just finishes with Unit.
            label = 1
            if (distinct.b(collector, this) === suspended) {
              return suspended
            }
          }
          1 -> result.throwOnFailure()
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
      }
      1 -> {
        when (label) {
          0 -> {
            result.throwOnFailure()
            label = 1
            // Suspends on a 1000L wait. Only after it resumes do the log line and the channel send
            // run, matching the 1000 ms quoted in the message.
            if (xh.j0_2.b(1000L, this) === suspended) {
              return suspended
            }
          }
          1 -> result.throwOnFailure()
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        x_2.e().a(
          b7.m_2.a,
          "NetworkRequestConstraintController didn't receive neither onCapabilitiesChanged/onLost callback, sending `ConstraintsNotMet` after 1000 ms"
        )
        val channel = z as zh.s_2
        (channel as r_2).e(b7.b_2(7))
        return Unit
      }
      2 -> {
        val store: be.j_2
        val data: Any?
        when (label) {
          0 -> {
            result.throwOnFailure()
            // store is put into y before suspending because a local is lost when the method
            // returns. Branch 1 reads it back from y.
            store = z as be.j_2
            val flow = store.a.data
            y = store
            label = 1
            // Takes one value from the store's data flow. If the value comes back directly,
            // execution falls through without suspending.
            data = ai.j0_2.i(flow, this)
            if (data === suspended) {
              return suspended
            }
          }
          1 -> {
            store = y as be.j_2
            result.throwOnFailure()
            data = result.value
          }
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // Copies the map out of the read value into a new mutable map and writes it back wrapped
        // with true, so the store receives a copy rather than the map it handed out.
        val map = Collections.unmodifiableMap((data as v4.b_2).a)
        val copy = map.toMutableMap()
        be.j_2.a(store, v4.b_2(copy, true))
        return Unit
      }
      3 -> {
        when (label) {
          0 -> {
            result.throwOnFailure()
            val scope = y as zh.s_2
            val flow = z as bi.e_2
            label = 1
            // Hands the scope from y to c on the flow in z. That call returning ends the body.
            if (flow.c(scope, this) === suspended) {
              return suspended
            }
          }
          1 -> result.throwOnFailure()
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
      }
      4 -> {
        when (label) {
          0 -> {
            result.throwOnFailure()
            val collector = y as ai.h
            val flow = z as bi.f_2
            label = 1
            if (flow.f(collector, this) === suspended) {
              return suspended
            }
          }
          1 -> result.throwOnFailure()
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
      }
      5 -> {
        when (label) {
          0 -> {
            result.throwOnFailure()
            val item = y
            val collector = z as ai.h
            label = 1
            if (collector.d(item, this) === suspended) {
              return suspended
            }
          }
          1 -> result.throwOnFailure()
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
      }
      6 -> {
        when (label) {
          0 -> {
            result.throwOnFailure()
            val scope = y as zh.s_2
            val controller = z as c7.b_2
            // Builds a listener bound to the controller and scope, then registers it with the
            // controller's tracker while holding the lock tracker.c.
            val listener = c7.a_2(controller, scope)
            val tracker = controller.a
            synchronized(tracker.c) {
              // add returns false for a listener already present, and then nothing else happens.
              // For a first listener (size goes 0 to 1), the state is read through a(), logged,
              // and c() is called. Every newly added listener then receives the cached e, so a
              // second distinct listener (size 2) only gets e.
              if (tracker.d.add(listener)) {
                if (tracker.d.size == 1) {
                  tracker.e = tracker.a()
                  x_2.e().a(d7.f_2.a, tracker.javaClass.simpleName + ": initial state = " + tracker.e)
                  tracker.c()
                }
                listener.a(tracker.e)
              }
            }
            // Builds the callback passed to zh.q_2.a together with the scope. It captures the
            // controller and this listener.
            val unregister = androidx.compose.foundation.lazy.layout.j1_2(4, z as c7.b_2, listener)
            label = 1
            // The body stays suspended inside this call. Resuming into branch 1 finishes with
            // Unit.
            if (zh.q_2.a(scope, unregister, this) === suspended) {
              return suspended
            }
          }
          1 -> result.throwOnFailure()
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
      }
      7 -> {
        when (label) {
          0 -> {
            result.throwOnFailure()
            val owner = y as f0.h
            val composition = z as androidx.compose.runtime.s_2
            label = 1
            if (a.a_2.h(owner, composition, this) === suspended) {
              return suspended
            }
          }
          1 -> result.throwOnFailure()
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
      }
      8 -> {
        when (label) {
          0 -> {
            result.throwOnFailure()
            val pointerScope = y as e2.d0_2
            val target = z as t0.z0_2
            val onTap = i0.y_2(target, 1)
            label = 1
            if (x.n2.c(pointerScope, null, onTap, this, 7) === suspended) {
              return suspended
            }
          }
          1 -> result.throwOnFailure()
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
      }
      9 -> {
        when (label) {
          0 -> {
            result.throwOnFailure()
            val owner = y as k3.o_2
            val target = z as r1.c_2
            val block = a3.o_2(target, 7)
            label = 1
            if (a.a_2.h(owner, block, this) === suspended) {
              return suspended
            }
          }
          1 -> result.throwOnFailure()
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
      }
      10 -> {
        when (label) {
          0 -> {
            result.throwOnFailure()
            val session = y as b2_2
            val owner = z as s0_2
            y = session
            label = 1
            // Wraps the intercepted continuation in xh.g_2 and calls r() on it before any handler
            // work starts.
            val continuation = xh.g_2(1, this.intercepted())
            continuation.r()
            val handler = owner.t
            val state = handler.a
            // Before suspending, calls a() on the handler's state and stores a new listener built
            // from handler and state into handler.b, replacing whatever it held.
            state.a()
            val listener = m0_2(handler, state)
            handler.b.set(listener)
            // u receives a callback built from the session and owner. The body then waits on q().
            continuation.u(f0_2(6, session, owner))
            if (continuation.q() === suspended) {
              return suspended
            }
          }
          1 -> result.throwOnFailure()
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // Reaching here, whether by falling through or by resuming, throws, so this body never
        // completes with a value.
        throw KotlinNothingValueException()
      }
      11 -> {
        val recomposer = y as o2
        val view = z as View
        when (label) {
          0 -> {
            result.throwOnFailure()
            try {
              label = 1
              // Suspends until ai.j0_2.j over recomposer.u returns.
              if (ai.j0_2.j(recomposer.u, p0_2(2, null, 1), this) === suspended) {
                return suspended
              }
            } catch (e: Throwable) {
              // On failure, the view's composition-context tag is cleared only if it still points
              // at this recomposer, so a tag now owned by another recomposer is left alone. The
              // error is then rethrown.
              if (l3_2.b(view) === recomposer) {
                view.setTag(l1.s_2.androidx_compose_ui_view_composition_context, null)
              }
              throw e
            }
          }
          1 -> try {
            result.throwOnFailure()
          } catch (e: Throwable) {
            if (l3_2.b(view) === recomposer) {
              view.setTag(l1.s_2.androidx_compose_ui_view_composition_context, null)
            }
            throw e
          }
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // The same conditional clearing runs on normal completion, so the tag is handled on every
        // exit path.
        if (l3_2.b(view) === recomposer) {
          view.setTag(l1.s_2.androidx_compose_ui_view_composition_context, null)
        }
        return Unit
      }
      12 -> {
        when (label) {
          0 -> {
            result.throwOnFailure()
            val flow: ai.g_2 = y as r0_2
            val target = z as h2_2
            // Collects the flow from y into a collector wrapping the target. Any return from that
            // collection falls through to the throw below.
            val collector = u_2(target, 1)
            label = 1
            if (flow.b(collector, this) === suspended) {
              return suspended
            }
          }
          1 -> result.throwOnFailure()
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        throw KotlinNothingValueException()
      }
      13 -> {
        val scope: z_2
        when (label) {
          0 -> {
            result.throwOnFailure()
            // First entry polls nothing. A resume after a frame wait polls once and then rechecks
            // the loop condition, giving one poll per frame while the scope stays active.
            scope = y as z_2
          }
          1 -> {
            scope = y as z_2
            result.throwOnFailure()
            (z as PopupLayout).pollForLocationOnScreenChange()
          }
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // re-check the popup position once per frame while the scope is active
        while (xh.a0_2.d(scope)) {
          val frameCallback = l3.c_2.v
          // scope goes into y before waiting, because branch 1 must recover it after the frame.
          y = scope
          label = 1
          val context = this.context
          if (context[a2_2.s] != null) {
            throw ClassCastException()
          }
          // Waits for the next frame through the clock obtained from the context, passing
          // frameCallback as the frame handler.
          if (androidx.compose.runtime.j1_2.a(context).P(frameCallback, this) === suspended) {
            return suspended
          }
          (z as PopupLayout).pollForLocationOnScreenChange()
        }
        return Unit
      }
      14 -> {
        when (label) {
          0 -> {
            result.throwOnFailure()
            val source = (y as q5.a_2).a
            val uri = z as Uri
            label = 1
            if (source.d(uri, this) === suspended) {
              return suspended
            }
          }
          1 -> result.throwOnFailure()
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
      }
      15 -> {
        when (label) {
          0 -> {
            result.throwOnFailure()
            // First waits for one frame, using a callback built from i0.h(17). The flow is read
            // only after that wait returns.
            val frameBlock = i0.h(17)
            label = 1
            if (androidx.compose.runtime.j1_2.a(this.context).P(i1_2(frameBlock, 0), this) === suspended) {
              return suspended
            }
          }
          1 -> result.throwOnFailure()
          2 -> {
            result.throwOnFailure()
            throw KotlinNothingValueException()
          }
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // A null flow ends the body with Unit. Otherwise the flow is collected into the target and
        // suspended is returned without checking the call's result. A resume at label 2 always
        // throws.
        val flow = (y as r0.b_2).i()
        if (flow != null) {
          val target = z as r0.m_2
          val collector = u_2(target, 2)
          label = 2
          i0_2.k(flow as i0_2, collector, this)
          return suspended
        }
        return Unit
      }
      16 -> {
        // The cursor comes from z, which never changes, so it need not be saved before any of the
        // waits below.
        val cursor = z as r0.h
        when (label) {
          0 -> {
            result.throwOnFailure()
            // If a previous job exists, f(null) is called on it and then v waits on it, so
            // blinking starts only after v returns.
            val previousJob = y as h1_2?
            if (previousJob != null) {
              label = 1
              previousJob.f(null)
              if (previousJob.v(this) === suspended) {
                return suspended
              }
            }
          }
          1 -> result.throwOnFailure()
          // Labels 2 to 4 are resume points inside the blink section and skip the previous-job
          // step.
          2, 3, 4 -> {}
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // blink: visible for 500 ms, hidden for 500 ms, until cancelled
        try {
          when (label) {
            0, 1 -> {
              // The value is set to 1.0 first. When cursor.a is false it stays there and the body
              // suspends at label 2 through xh.j0_2.a, and a resume at label 2 throws.
              cursor.c.k(1.0f)
              if (!cursor.a) {
                label = 2
                xh.j0_2.a(this)
                return suspended
              }
              label = 3
              if (xh.j0_2.b(500L, this) === suspended) {
                return suspended
              }
            }
            2 -> {
              result.throwOnFailure()
              throw KotlinNothingValueException()
            }
            3 -> result.throwOnFailure()
            4 -> {
              result.throwOnFailure()
              cursor.c.k(1.0f)
              label = 3
              if (xh.j0_2.b(500L, this) === suspended) {
                return suspended
              }
            }
          }
          // Trace: a resume at label 3 enters this loop, sets 0.0 and waits 500 ms at label 4. A
          // resume at label 4 sets 1.0, waits at label 3, then re-enters here, giving a 1000 ms
          // cycle.
          while (true) {
            cursor.c.k(0.0f)
            label = 4
            if (xh.j0_2.b(500L, this) === suspended) {
              return suspended
            }
            cursor.c.k(1.0f)
            label = 3
            if (xh.j0_2.b(500L, this) === suspended) {
              return suspended
            }
          }
        } catch (e: Throwable) {
          // Any Throwable leaves the value at 0.0 before it is rethrown, so an ended blink does
          // not leave the cursor at 1.0.
          cursor.c.k(0.0f)
          throw e
        }
      }
      17 -> {
        when (label) {
          0 -> {
            result.throwOnFailure()
            val owner = y as r0.o_2
            val flow = z as ai.a0_2
            label = 1
            // The call's result is ignored and suspended is returned. A resume at label 1 throws,
            // so this body has no normal completion.
            l2.o2.a(owner, flow, this)
            return suspended
          }
          1 -> {
            result.throwOnFailure()
            throw KotlinNothingValueException()
          }
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
      }
      18 -> {
        val owner = y as r2.d_2
        when (label) {
          0 -> {
            result.throwOnFailure()
            val offset = owner.f
            label = 1
            // Passes 0 minus the current b to offset.b. With b at 120f, for example, the argument
            // is -120f.
            if (offset.b(0.0f - offset.b, this) === suspended) {
              return suspended
            }
          }
          1 -> result.throwOnFailure()
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        (owner.c.a as k3_2<Any?>).value = false
        (z as Runnable).run()
        return Unit
      }
      19 -> {
        when (label) {
          0 -> {
            result.throwOnFailure()
            val target = y as s4.q_2
            val migrations = z as List<*>
            label = 1
            if (l0_2.c(migrations, target, this) === suspended) {
              return suspended
            }
          }
          1 -> result.throwOnFailure()
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
      }
      20 -> {
        // pending counts messages still to handle. Each handled message decrements it, and the
        // body ends when a decrement reaches zero.
        val actor = z as n_2
        val pending = actor.v_3 as AtomicInteger
        when (label) {
          0 -> {
            result.throwOnFailure()
            // Entry requires a positive count, otherwise the body throws before touching the
            // channel.
            if (pending.get() <= 0) {
              throw IllegalStateException("Check failed.")
            }
          }
          1 -> {
            // After a receive resumes, the consumer is read back from y and y is cleared before
            // the consumer runs on the received value.
            val consumer = y as Function2<Any?, Any?, Any?>
            result.throwOnFailure()
            y = null
            label = 2
            if (consumer.invoke(result.value, this) === suspended) {
              return suspended
            }
            // Example: with pending at 3, three messages are received and handled, the decrements
            // give 2, 1 and 0, and the body returns Unit after the third.
            if (pending.decrementAndGet() == 0) {
              return Unit
            }
          }
          2 -> {
            result.throwOnFailure()
            if (pending.decrementAndGet() == 0) {
              return Unit
            }
          }
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // handle queued messages until none are pending
        do {
          xh.d0_2.d((actor.s as z_2).coroutineContext)
          val consumer = actor.t as Function2<Any?, Any?, Any?>
          val channel = actor.u as zh.e_2
          // consumer goes into y before the receive may suspend, since branch 1 needs it to handle
          // the message that arrives.
          y = consumer
          label = 1
          val message = channel.c(this)
          if (message === suspended) {
            return suspended
          }
          y = null
          label = 2
          if (consumer.invoke(message, this) === suspended) {
            return suspended
          }
        } while (pending.decrementAndGet() != 0)
        return Unit
      }
      21 -> {
        when (label) {
          0 -> {
            result.throwOnFailure()
            // Returns the block's result directly, whether a value or suspended. A resume in
            // branch 1 returns the delivered value.
            val block = y as Function2<Any?, Any?, Any?>
            val argument = z
            label = 1
            return block.invoke(argument, this)
          }
          1 -> {
            result.throwOnFailure()
            return result.value
          }
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
      }
      22 -> {
        when (label) {
          0 -> {
            result.throwOnFailure()
            // A null classifier returns null without calling the block. Otherwise the block's
            // result is returned as is.
            val classifier = y as TextClassifier?
            if (classifier != null) {
              val block = z as Function2<Any?, Any?, Any?>
              label = 1
              return block.invoke(classifier, this)
            }
            return null
          }
          1 -> {
            result.throwOnFailure()
            return result.value
          }
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
      }
      23 -> {
        when (label) {
          0 -> {
            result.throwOnFailure()
            val scope = y as z_2
            val node = z as u0.a_2
            // Collects node.G.a into a collector built from node and scope. The call's result is
            // ignored, so the body finishes only through a resume at label 1.
            val interactions = node.G.a
            val collector = w_2(5, node, scope)
            label = 1
            i0_2.k(interactions, collector, this)
            return suspended
          }
          1 -> {
            result.throwOnFailure()
            return Unit
          }
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
      }
      24 -> {
        when (label) {
          0 -> {
            result.throwOnFailure()
            val animatable = (y as oi.d_2).c as t.c_2
            val spec = z as t.j_2
            label = 1
            if (t.c_2.c(animatable, 0.0f, spec, null, this, 12) === suspended) {
              return suspended
            }
          }
          1 -> result.throwOnFailure()
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
      }
      25 -> {
        // onFinished runs once on every exit except suspending or an unknown label: after a failed
        // entry, a failed resume, a failed cast, or normal completion.
        val onFinished = z as Function0<*>
        val refreshed: Any? = when (label) {
          0 -> {
            result.throwOnFailure()
            try {
              val tracker = y as u5.q0_2
              label = 1
              val tables = u5.q0_2.b(tracker, this)
              if (tables === suspended) {
                return suspended
              }
              tables
            } catch (e: Throwable) {
              onFinished.invoke()
              throw e
            }
          }
          1 -> try {
            result.throwOnFailure()
            result.value
          } catch (e: Throwable) {
            onFinished.invoke()
            throw e
          }
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        try {
          // The result must be a Set. A non-Set value fails the cast and still triggers onFinished
          // before the error is rethrown.
          refreshed as Set<*>
        } catch (e: Throwable) {
          onFinished.invoke()
          throw e
        }
        onFinished.invoke()
        return Unit
      }
      // Bodies 26 and 27 pass the interaction in z to a on the source in y. They differ only in
      // the interaction type z is cast to.
      26 -> {
        when (label) {
          0 -> {
            result.throwOnFailure()
            val source = y as z.j_2
            val interaction = z as z.g_2
            label = 1
            if (source.a(interaction, this) === suspended) {
              return suspended
            }
          }
          1 -> result.throwOnFailure()
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
      }
      27 -> {
        when (label) {
          0 -> {
            result.throwOnFailure()
            val source = y as z.j_2
            val interaction = z as z.h
            label = 1
            if (source.a(interaction, this) === suspended) {
              return suspended
            }
          }
          1 -> result.throwOnFailure()
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
      }
      28 -> {
        when (label) {
          0 -> {
            result.throwOnFailure()
            val interactions = (y as z.j_2).a
            val list = z as SnapshotStateList<*>
            // Collects the source's interactions into a collector bound to the SnapshotStateList.
            // The result is ignored, so completion comes only through a resume at label 1.
            val collector = u_2(list, 3)
            label = 1
            i0_2.k(interactions, collector, this)
            return suspended
          }
          1 -> {
            result.throwOnFailure()
            return Unit
          }
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
      }
      else -> {
        // Runs for selector 29 and any other value not matched above.
        when (label) {
          0 -> {
            result.throwOnFailure()
            val owner = y as v0.l_2
            val spec = z as t.v0_2
            label = 1
            // Nothing happens if p of the current value in owner.x.e already equals p of the end
            // value for the current index: v for index 0, w for index 1. For example, index 0 with
            // p(value) equal to p(owner.v) gives Unit at once.
            val indexState = owner.s
            val outcome: Any?
            if (indexState.j() == 0 &&
              v0.l_2.p(((owner.x.e as k3_2<*>).value as Number).toFloat()) == v0.l_2.p(owner.v) ||
              indexState.j() == 1 &&
              v0.l_2.p(((owner.x.e as k3_2<*>).value as Number).toFloat()) == v0.l_2.p(owner.w)
            ) {
              outcome = Unit
            } else {
              // Index 0 targets n(v). Every other index, not only 1, targets n(w).
              val target = if (indexState.j() == 0) owner.n(owner.v) else owner.n(owner.w)
              val mutex = owner.y
              val animation = v0.j_2(owner, target, spec, null, 0)
              // Runs the animation under the owner's mutex y, passing v.y0_2.PreventUserInput. A
              // non-suspended return is turned into Unit.
              val mutated = xh.a0_2.c(v.b1_2(v.y0_2.PreventUserInput, mutex, animation, null), this)
              outcome = if (mutated !== suspended) Unit else mutated
            }
            if (outcome === suspended) {
              return suspended
            }
          }
          1 -> result.throwOnFailure()
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
      }
    }
  }
}
