package androidx.activity

import android.window.BackEvent

/**
 * All four values are read once at construction, so later changes to the BackEvent are not
 * reflected.
 */
class BackEventCompat(backEvent: BackEvent) {

  /** The X location of the touch point of this event */
  val touchX: Float = a_2.a.d(backEvent)

  /** The Y location of the touch point of this event */
  val touchY: Float = a_2.a.e(backEvent)

  /** How far along the back gesture is */
  val progress: Float = a_2.a.b(backEvent)

  /** Indicates which edge the swipe starts from. */
  val swipeEdge: Int = a_2.a.c(backEvent)

  override fun toString(): String =
    ("BackEventCompat{"
        + "touchX=" + touchX
        + ", touchY=" + touchY
        + ", progress=" + progress
        + ", swipeEdge=" + swipeEdge
        + '}'
        )
}
