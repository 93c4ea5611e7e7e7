/*
 * Implements a one-argument function whose behaviour is picked by the branch number fixed at
 * construction. Each branch casts the target and the argument to the types it expects and combines
 * them. Branches store a database on its holder, start the work-hours detail activity for a day,
 * and build stroke drawing commands for a node from its outline. Others consume a float delta with
 * a carried fraction, look up a regex match group, and forward to other calls. The listener keeps
 * no state of its own, but the stroke branch caches a path, bitmap and draw scope on the node it
 * is given.
 */
package app.callbacks2

import android.content.Context
import android.content.Intent
import com.google.android.gms.maps.MapView
import com.synovia.mycartracks.ui.activity.WorkHoursDetailActivity2
import com.synovia.mycartracks.ui.activity.WorkHoursSetDaysActivity2
import kotlin.jvm.internal.Ref
import kotlin.math.ceil
import kotlin.math.min
import l2.n1_2
import app.multi.s1_2
import app.ui4.e7_2
import x.f2_2

/**
 * Both fields are fixed at construction. Each branch casts target and p0 with as, so a mismatched
 * type throws ClassCastException. Any branch number other than 0 to 9, including negative ones,
 * takes the final else path.
 */
class MenuItemClickListener(
    @JvmField val target: Any?,
    @JvmField val branch: Int,
) : Function1<Any?, Any?> {
    /**
     * Every branch must yield a value because Function1 returns Any?, so branches that run only
     * for side effects return Unit.
     */
    override fun invoke(p0: Any?): Any? = when (branch) {
        0 -> {
            // Stores the argument on the holder, replacing whatever was stored there before.
            val holder = target as DatabaseHolder
            val db = p0 as f6.a_2
            holder.database = db
            Unit
        }
        // Returns the target itself and ignores the argument.
        1 -> target as MapView
        2 -> {
            val activity: Context = target as WorkHoursSetDaysActivity2
            val day = p0 as Int
            // The Int argument travels as the extra named day, and the set-days activity is the
            // Context that starts the detail activity.
            val intent = Intent(activity, WorkHoursDetailActivity2::class.java)
            intent.putExtra("day", day)
            activity.startActivity(intent)
            Unit
        }
        3 -> {
            val node = target as v.v_2
            val cacheScope = p0 as p1.c_2
            // Drawing is set up only when density times J is non-negative and r1.e_2.b of the size
            // is positive; otherwise the final else hands s1_2(18) to the scope.
            if (cacheScope.density * node.J >= 0.0f && r1.e_2.b(cacheScope.s.b()) > 0.0f) {
                // When h3.f_2.b(J, 0) holds, the width is one pixel; otherwise it is density times
                // J rounded up. For example, density 2.5 and J 1 give ceil(2.5) = 3.
                val strokeWidthPx = if (h3.f_2.b(node.J, 0.0f)) 1.0f else ceil(cacheScope.density * node.J)
                // Caps the width at half of r1.e_2.b(size), rounded up. With that value at 4 and a
                // width of 3, ceil(2) = 2 wins.
                val strokeWidth = min(strokeWidthPx, ceil(r1.e_2.b(cacheScope.s.b()) / 2f))
                val halfStroke = strokeWidth / 2f
                // Offsets and sizes are two floats packed in one long: x or width high, y or height low
                val topLeft = (halfStroke.toRawBits().toLong() shl 32) or
                    (halfStroke.toRawBits().toLong() and 0xffffffffL)
                // The border size is the full size less one stroke in each dimension, and topLeft
                // sits half a stroke in. For example, size 100 by 40 with stroke 2 gives origin
                // (1, 1) and size 98 by 38.
                val borderWidth = Float.fromBits((cacheScope.s.b() shr 32).toInt()) - strokeWidth
                val borderHeight = Float.fromBits((cacheScope.s.b() and 0xffffffffL).toInt()) - strokeWidth
                val borderSize = (borderHeight.toRawBits().toLong() and 0xffffffffL) or
                    (borderWidth.toRawBits().toLong() shl 32)
                // fillArea is chosen when two strokes exceed r1.e_2.b(size). With stroke 3 and
                // that value at 5, 6 > 5, so the area is filled instead of stroked.
                val doubleStroke = strokeWidth * 2f
                val fillArea = doubleStroke > r1.e_2.b(cacheScope.s.b())
                // The outline is recomputed from node.L on every call, using the current size,
                // layout direction and density.
                val outline = node.L.a(cacheScope.s.b(), cacheScope.s.layoutDirection, cacheScope)

                when (outline) {
                    is s1.d0_2 -> {
                        val brush = node.K
                        val path = outline.f
                        // When filling, the outline goes straight to v.s_2 and the bitmap cache is
                        // not touched.
                        if (fillArea) {
                            cacheScope.a(v.s_2(0, outline, brush))
                        } else {
                            val bitmapConfig: Int
                            val colorFilter: s1.k_2?
                            if (brush != null) {
                                val tint = s1.r_2.b(1.0f, brush.a)
                                colorFilter = s1.k_2(5, tint)
                                bitmapConfig = 1
                            } else {
                                bitmapConfig = 0
                                colorFilter = null
                            }
                            val bounds = (path as s1.h).d()
                            val top = bounds.b
                            val left = bounds.a
                            // node.I is created on first use and reused by later calls, so its
                            // path, bitmap and scope survive between invocations.
                            if (node.I == null) {
                                node.I = v.p_2()
                            }
                            val pathCache = node.I!!
                            var borderPath = pathCache.d
                            if (borderPath == null) {
                                borderPath = s1.j_2.a()
                                pathCache.d = borderPath
                            }
                            // The cached path is reset before it is rebuilt from the bounds and
                            // combined with the outline path by operation 0, so nothing from an
                            // earlier shape remains.
                            borderPath.f()
                            s1.i0_2.b(borderPath, bounds)
                            borderPath.e(borderPath, path, 0)
                            val bitmapRef = Ref.ObjectRef<s1.f_2>()
                            // The cache size is the bounds rounded up to whole pixels, packed with
                            // width high and height low. Bounds 10.2 wide and 5 high give 11 by 5.
                            val cacheWidth = ceil(bounds.c - left).toInt()
                            val cacheSize = (ceil(bounds.d - top).toInt().toLong() and 0xffffffffL) or
                                (cacheWidth.toLong() shl 32)
                            val drawCache = node.I!!
                            var imageBitmap = drawCache.a
                            var canvas = drawCache.b
                            val currentConfig = if (imageBitmap != null) s1.a0_2(imageBitmap.a()) else null
                            // If the existing bitmap reports config 0, any requested config is
                            // accepted; otherwise the request must equal the existing config.
                            val configMatches = if (currentConfig == null || currentConfig.a != 0) {
                                val config = if (imageBitmap != null) s1.a0_2(imageBitmap.a()) else null
                                config != null && bitmapConfig == config.a
                            } else {
                                true
                            }
                            // Reallocate the cached bitmap when missing, too small or of another config
                            if (imageBitmap == null || canvas == null ||
                                (cacheSize shr 32).toInt() > imageBitmap.a.width ||
                                (cacheSize and 0xffffffffL).toInt() > imageBitmap.a.height ||
                                !configMatches
                            ) {
                                imageBitmap = s1.y_2.f((cacheSize shr 32).toInt(), (cacheSize and 0xffffffffL).toInt(), bitmapConfig)
                                drawCache.a = imageBitmap
                                canvas = s1.y_2.a(imageBitmap)
                                drawCache.b = canvas
                            }
                            var drawScope = drawCache.c
                            if (drawScope == null) {
                                drawScope = u1.b_2()
                                drawCache.c = drawScope
                            }
                            val drawContext = drawScope.t
                            val drawParams = drawScope.s
                            val packedSize = q9.g_2.g0(cacheSize)
                            val layoutDirection = cacheScope.s.layoutDirection
                            // The scope's four draw parameters are saved here and written back
                            // after drawing, so the scope kept on node.I returns to its earlier
                            // values.
                            val previousDensity = drawParams.a
                            val previousLayoutDirection = drawParams.b
                            val previousCanvas = drawParams.c
                            val previousSize = drawParams.d
                            drawParams.a = cacheScope
                            drawParams.b = layoutDirection
                            drawParams.c = canvas
                            drawParams.d = packedSize
                            canvas.l()
                            u1.e_2.w0(drawScope, s1.r_2.b, packedSize, 58)
                            // Translating by minus the bounds origin maps the outline's top-left
                            // onto pixel (0, 0) of the cache. The outer finally undoes the
                            // translation even if drawing throws.
                            val translateX = -left
                            val translateY = -top
                            (drawContext.s as u1.c_2).l(translateX, translateY)
                            try {
                                // The outline is stroked at twice the stroke width. The combined
                                // path is then drawn under a scale of (size + 1) / size about the
                                // centre, for example 51 / 50 = 1.02 for a width of 50.
                                u1.e_2.k(drawScope, outline.f, brush, 0.0f, u1.i_2(doubleStroke, 0.0f, 0, 0, 30), 52)
                                val scopeWidth = Float.fromBits((drawScope.b() shr 32).toInt())
                                val scaleX = (scopeWidth + 1f) / Float.fromBits((drawScope.b() shr 32).toInt())
                                val scaleY = (Float.fromBits((drawScope.b() and 0xffffffffL).toInt()) + 1f) /
                                    Float.fromBits((drawScope.b() and 0xffffffffL).toInt())
                                val center = drawScope.l0()
                                val previousContextSize = drawContext.j()
                                // Restoring drawContext and its saved size in finally keeps the
                                // scale from reaching later drawing on this scope.
                                drawContext.h().l()
                                try {
                                    (drawContext.s as u1.c_2).k(scaleX, scaleY, center)
                                    u1.e_2.k(drawScope, borderPath, brush, 0.0f, null, 28)
                                } finally {
                                    drawContext.h().q()
                                    drawContext.y(previousContextSize)
                                }
                            } finally {
                                (drawContext.s as u1.c_2).l(-translateX, -translateY)
                            }
                            canvas.q()
                            drawParams.a = previousDensity
                            drawParams.b = previousLayoutDirection
                            drawParams.c = previousCanvas
                            drawParams.d = previousSize
                            // Bitmap.prepareToDraw lets Android build the bitmap's drawing caches
                            // ahead of use. The bitmap then reaches v.t_2 through bitmapRef,
                            // together with the bounds, cache size and filter.
                            imageBitmap.a.prepareToDraw()
                            bitmapRef.element = imageBitmap
                            cacheScope.a(v.t_2(bounds, bitmapRef, cacheSize, colorFilter))
                        }
                    }
                    is s1.f0_2 -> {
                        val brush = node.K
                        val roundRect = outline.f
                        // When a.a_2.v holds for the shape, v.r_2 draws it with no path, using the
                        // first corner radius, the half stroke, the origin and the border size.
                        if (a.a_2.v(roundRect)) {
                            val cornerRadius = roundRect.e
                            val stroke = u1.i_2(strokeWidth, 0.0f, 0, 0, 30)
                            cacheScope.a(v.r_2(fillArea, brush, cornerRadius, halfStroke, strokeWidth, topLeft, borderSize, stroke))
                        } else {
                            // Otherwise a path kept on node.I is reset and refilled with the
                            // shape. Unless filling, an inner shape inset by one stroke is
                            // combined into it with operation 0.
                            if (node.I == null) {
                                node.I = v.p_2()
                            }
                            val pathCache = node.I!!
                            var roundRectPath = pathCache.d
                            if (roundRectPath == null) {
                                roundRectPath = s1.j_2.a()
                                pathCache.d = roundRectPath
                            }
                            roundRectPath.f()
                            s1.i0_2.c(roundRectPath, roundRect)
                            if (!fillArea) {
                                val innerPath = s1.j_2.a()
                                val innerRight = roundRect.b() - strokeWidth
                                val innerBottom = roundRect.a() - strokeWidth
                                // Each inner corner radius is v.n_2.i of the stroke width and the
                                // matching outer radius.
                                val topLeftRadius = v.n_2.i(strokeWidth, roundRect.e)
                                val topRightRadius = v.n_2.i(strokeWidth, roundRect.f)
                                val bottomLeftRadius = v.n_2.i(strokeWidth, roundRect.h)
                                val bottomRightRadius = v.n_2.i(strokeWidth, roundRect.g)
                                s1.i0_2.c(
                                    innerPath,
                                    r1.d_2(strokeWidth, strokeWidth, innerRight, innerBottom, topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius)
                                )
                                roundRectPath.e(roundRectPath, innerPath, 0)
                            }
                            cacheScope.a(androidx.compose.foundation.lazy.layout.c_2(29, roundRectPath, brush))
                        }
                    }
                    is s1.e0_2 -> {
                        val brush = node.K
                        // Filling draws from origin 0 over the full size with u1.h.a; stroking
                        // uses the inset origin, the border size and a stroke of strokeWidth.
                        val rectTopLeft = if (fillArea) 0L else topLeft
                        val rectSize = if (fillArea) cacheScope.s.b() else borderSize
                        val style: u1.f_2 = if (fillArea) u1.h.a else u1.i_2(strokeWidth, 0.0f, 0, 0, 30)
                        cacheScope.a(v.q_2(brush, rectTopLeft, rectSize, style))
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
            } else {
                cacheScope.a(s1_2(18))
            }
        }
        4 -> {
            val state = target as v.s1_2
            val delta = p0 as Float
            // The delta and the fraction carried from the previous call are added to the position,
            // and the sum is clamped to 0 through state.e.j(). For example, position 10, delta 2.7
            // and carry 0.4 give 13.1.
            val absolute = state.f() + delta + state.f
            val newValue = absolute.coerceIn(0.0f, state.e.j().toFloat())
            val unchanged = absolute == newValue
            // Only whole units move the position, and the rest stays in state.f for the next call.
            // Here 13.1 gives consumed 3.1, a step of 3 and a carry of about 0.1.
            val consumed = newValue - state.f()
            val rounded = Math.round(consumed)
            val newPosition = state.f() + rounded
            state.a.l(newPosition)
            state.f = consumed - rounded
            // Returns the full delta when no clamping happened, else the clamped amount. With the
            // maximum at 12, position 10 and delta 2.7, consumed is 2, so 2 is returned.
            if (!unchanged) consumed else delta
        }
        5 -> {
            val node = target as v0.m0_2
            val offset = p0 as r1.b_2
            // The value from k2.n_2.e(node, n1_2.i) must be a q1.l_2, or the cast throws before
            // anything else runs.
            q1.l_2.a(k2.n_2.e(node, n1_2.i) as q1.l_2)
            xh.d0_2.l(node.x0(), null, null, v0.j0_2(node, offset, null, 1), 3)
            Unit
        }
        6 -> {
            val pair = target as Pair<*, *>
            // Only the pair's first element is used, and it must be a String.
            s2.y_2.c(p0 as s2.a0_2, pair.first as String)
            Unit
        }
        // Kotlin returns null for a group that did not take part in the match.
        7 -> (target as MatchGroupCollection)[p0 as Int]
        8 -> {
            val owner = target as e7_2
            // Returns a new z_2 built from the owner and 9, ignoring the argument.
            androidx.compose.foundation.lazy.layout.z_2(owner, 9)
        }
        9 -> {
            val magnifier = target as f2_2
            val offset = p0 as r1.b_2
            // The offset's packed value is passed between magnifier.k and magnifier.j, and the
            // result is wrapped back into an r1.b_2.
            val position = magnifier.c(magnifier.k, offset.a, magnifier.j)
            r1.b_2(position)
        }
        else -> {
            // The request is copied with its first field set to null and the rest kept, then
            // resolved, and the s field of the result is returned.
            val resolver = target as z2.e_2
            val request = p0 as z2.r_2
            resolver.a(z2.r_2(null, request.b, request.c, request.d, request.e)).s
        }
    }
}
