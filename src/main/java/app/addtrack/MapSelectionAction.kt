/*
 * Combines two unrelated actions behind one (Any?) -> Unit, and the constructor used decides which
 * one runs. Kind 0 keeps a LatLng list and two ints; when invoked with a MapView, it requests the
 * map with a PolylineMapStyler built from them. Kind 1 keeps an s1.h and two range ints; when
 * invoked with a v2.p_2, it fills an android Path with getSelectionPath over that range, offsets
 * and translates it, and passes it to s1.i0_2.a together with the source.
 */
package app.addtrack

import android.graphics.Matrix
import android.graphics.Path
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng

class MapSelectionAction : (Any?) -> Unit {

    private val kind: Int
    private val firstInt: Int
    private val secondInt: Int
    private val payload: Any?

    constructor(firstInt: Int, secondInt: Int, payload: List<*>) {
        this.kind = 0
        this.firstInt = firstInt
        this.payload = payload
        this.secondInt = secondInt
    }

    /**
     * The parameter order differs from the list constructor: payload comes first here and last
     * there.
     */
    constructor(payload: s1.h, firstInt: Int, secondInt: Int) {
        this.kind = 1
        this.payload = payload
        this.firstInt = firstInt
        this.secondInt = secondInt
    }

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val points = payload as List<LatLng>
                val mapView = value as MapView
                // firstInt becomes the styler's styleMode and secondInt its color, following the
                // PolylineMapStyler parameter order.
                mapView.getMapAsync(
                    PolylineMapStyler(firstInt, mapView, points, secondInt)
                )
            }
            else -> {
                val source = payload as s1.h
                val rangeStart = firstInt
                val end = secondInt
                val editText = value as v2.p_2
                val textData = editText.a
                val start = editText.d(rangeStart)
                val end_ = editText.d(end)
                val selection = textData.e as CharSequence
                // The check uses the values already mapped through d. For example, mapped start 5
                // and end 3, or an end past the text length, reach b3.a_2.a.
                if (start < 0 || start > end_ || end_ > selection.length) {
                    b3.a_2.a(
                        "start($start) or end($end_) is out of range [0..${selection.length}], or start > end!"
                    )
                }
                val androidPath = Path()
                val layout = (textData.d as w2.k_2).f
                layout.getSelectionPath(start, end_, androidPath)
                val stringIndex = (textData.d as w2.k_2).h_2
                // The vertical shift by h_2 is skipped when it is 0 or when the path has no
                // segments.
                if (stringIndex != 0 && !androidPath.isEmpty) {
                    androidPath.offset(0.0f, stringIndex.toFloat())
                }
                val path = s1.h(androidPath)
                val density = editText.f
                // Packs the (0, density) offset into one long: x in the high bits, y in the low bits
                val value = (java.lang.Float.floatToRawIntBits(0.0f).toLong() shl 32) or
                    (java.lang.Float.floatToRawIntBits(density).toLong() and 0xffffffffL)
                // The matrix is reused when present but reset first, so earlier translations do
                // not accumulate.
                var matrix = path.d
                if (matrix == null) {
                    path.d = Matrix()
                } else {
                    matrix.reset()
                }
                matrix = path.d!!
                // Unpacking gives back x 0f and the exact f value as y. For example, f of 2.5f
                // gives a translation of (0, 2.5).
                matrix.setTranslate(
                    java.lang.Float.intBitsToFloat((value shr 32).toInt()),
                    java.lang.Float.intBitsToFloat((value and 0xffffffffL).toInt()),
                )
                matrix = path.d!!
                // The path is transformed in place, and it is the same object already wrapped in
                // path.
                androidPath.transform(matrix)
                s1.i0_2.a(source, path)
            }
        }
    }
}
