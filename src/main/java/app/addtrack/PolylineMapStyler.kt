/*
 * Acts as the callback that MapSelectionAction passes to getMapAsync. On m it makes three setup
 * calls on m_, then chooses a map style by styleMode. It then builds PolylineOptions from points,
 * with t 8f and u set to color, and adds them through h. Finally it fills la.b_2 with every point
 * and passes its a() result with 48 to ka.h.I and then to u.
 */
package app.addtrack

import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.synovia.mycartracks.R

class PolylineMapStyler(
    private val styleMode: Int,
    private val mapView: MapView,
    private val points: List<LatLng>,
    private val color: Int,
) : ja.e_2 {

    override fun m(m_: r0.m_2) {
        m_.t().H()
        m_.t().M()
        m_.l()
        val ctx = mapView.context
        // Modes 1 to 3 call z(null) and pass the same number to A. Mode 4 loads the dark_style raw
        // resource, and any other value, including 0, loads silver_style.
        when (styleMode) {
            1 -> { m_.z(null); m_.A(1) }
            2 -> { m_.z(null); m_.A(2) }
            3 -> { m_.z(null); m_.A(3) }
            4 -> m_.z(MapStyleOptions.h0(R.raw.dark_style, ctx))
            else -> m_.z(MapStyleOptions.h0(R.raw.silver_style, ctx))
        }
        val opts = PolylineOptions().apply {
            h0(points)
            t = 8f
            u = color
        }
        m_.h(opts)
        val bb = la.b_2().apply { points.forEach { b(it) } }
        m_.u(ka.h.I(bb.a(), 48))
    }
}
