/*
 * Holds one of several unrelated values in three untyped slots, with the constructor fixing a type
 * code: 0 for a debug logger with a category prefix, 3 for an HTTP status line built by toString,
 * 4 for drawing map path segments with a stored Context and preferences, and 8 for a shader or
 * color state list inflated by fromXml. A further group of methods treats primary as a flat
 * LongArray of three-word rectangle entries and secondary as a same-length LongArray used as a
 * traversal stack, with level counting the words in use. insert appends entries and links each one
 * to its parent. setFlags, offsetChildren and withBounds find entries by the 25-bit id kept in
 * each metadata word.
 */
package colorutil

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.LinearGradient
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.SweepGradient
import android.text.TextUtils
import android.util.Log
import android.util.Xml
import android.view.Menu
import android.view.MenuItem

import androidx.preference.g_2

import com.google.android.gms.common.internal.Preconditions as z_2

import app.callbacks.DialogButtonListener2

import com.google.android.gms.maps.model.LatLng
import com.synovia.mycartracks.R
import com.synovia.mycartracks.activity.JobDetailActivity
import com.synovia.mycartracks.model.Job
import com.synovia.mycartracks.support.MileageRatePrefs
import com.synovia.mycartracks.support.AppUtils

import app.mycartracks.provider.MyTracksProviderUtilsImpl

import java.io.IOException
import java.util.ArrayList
import java.util.Arrays
import java.util.Locale

import okhttp3.Protocol as HttpVersion




import app.map.LocationFix

import logging.AppLog

import mappath.PathDrawer

import com.google.android.gms.maps.GoogleMap as MapController


import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException


import androidx.core.R.styleable as GradientColorStyleable

import sync.SyncHelperImpl

/**
 * One class serves several roles, chosen by type: 0 is a tagged logger, 3 an HTTP status line, 4
 * map path drawing with preferences, 5 gradient attributes, 7 the job list action mode, and 8 a
 * shader or color state list. Each method casts primary, secondary and level to what its own role
 * stores, so calling it on another role fails on the cast.
 * Dropped: role 7 (the job list action mode of the old jobs/JobsActivity2, which alone created it), the
 * builder of an unknown library entry (build) and the constructor of role 5 from an unknown library
 * attribute holder; roles 0, 3, 5 and 8 are library copies that stay on the served classes.
 */
class MultiTypeHolder {

    /** Selects which of the merged roles this instance plays. */
    @JvmField
    val type: Int
    /**
     * Role 0 keeps the tag string here, role 3 the uri text, role 4 the application Context and
     * role 8 the Shader or null; the rectangle list keeps its LongArray of entries here.
     */
    @JvmField
    var primary: Any? = null
    /**
     * Role 0 keeps the category prefix here, role 3 the HTTP version, role 4 the SharedPreferences
     * and role 8 the ColorStateList; the rectangle list keeps the stack array here, which insert
     * grows to the same length as the entries.
     */
    @JvmField
    var secondary: Any? = null
    /**
     * Role 0 keeps the lowest loggable priority here, role 3 the status code, role 4 the state
     * forwarded to drawSegment and role 8 the default color; the rectangle list keeps the number
     * of words in use, which insert raises by 3 per entry.
     */
    @JvmField
    var level = 0

    /**
     * Leaves primary and secondary null and level 0, so primary and secondary must be set to
     * LongArrays before any rectangle-list method runs.
     */
    constructor(type: Int) {
        this.type = type
    }

    constructor(tag: String, categories: Array<String>){
        this.type = 0
        // The prefix is put in front of every debug message, e.g. categories ["a", "b"] give
        // "[a,b] " and an empty array gives no prefix.
        this.secondary = when {
            categories.isEmpty() -> ""
            else -> {
                StringBuilder().let { sb ->
                    sb.append('[')
                    for (category in categories) {
                        when {
                            // A comma goes in only after the first category, because the length is
                            // 1 while just '[' has been added.
                            sb.length > 1 ->  sb.append(",")
                        }
                        sb.append(category)
                    }
                    sb.append("] ").toString()
                }
            }
        }
        val tagLength = tag.length
        // A tag longer than 23 characters fails checkArgument, so the constructor rejects it.
        z_2.checkArgument(tagLength <= 23, "tag \"%s\" is longer than the %d character maximum", tag, 23)
        this.primary = tag
        // Finds the lowest priority from VERBOSE (2) up to ASSERT (7) that isLoggable allows; if
        // none is allowed, the loop ends at 8, which keeps debug from logging.
        var level = Log.VERBOSE
        while (level <= Log.ASSERT) {
            if (Log.isLoggable(tag, level)) break
            level++
        }
        this.level = level
    }

    constructor(shader: Shader?, colorStateList: ColorStateList?, defaultColor: Int){
        this.type = 8
        this.primary = shader
        this.secondary = colorStateList
        this.level = defaultColor
    }

    override fun toString(): String
        = when (this.type){
            // Builds version, code and uri separated by spaces, e.g. HTTP_1_0, 404 and "/x" give
            // "HTTP/1.0 404 /x".
            3 -> {
                val sbs = StringBuilder()
                // Any version other than HTTP_1_0, null included, is written as HTTP/1.1.
                if (this.secondary == HttpVersion.HTTP_1_0) sbs.append("HTTP/1.0")
                else sbs.append("HTTP/1.1")
                sbs.append(' ').append(this.level).append(' ').append(this.primary as String).toString()
            }
            else -> super.toString()
        }

    constructor(context: Context, state: Int){
        this.type = 4
        this.level = state
        // Stores the application context rather than the one passed in; state goes unchanged to
        // every drawSegment call.
        val c = context.applicationContext
        this.primary = c
        this.secondary = MileageRatePrefs.getPreferences(c)
    }

    constructor(version: HttpVersion, code: Int, uri: String){
        this.type = 3
        this.secondary = version
        this.level = code
        this.primary = uri
    }


    fun debug(
        message: String?,
        vararg args: Any?
    ) {
        // Logs only when the lowest loggable priority is DEBUG (3) or VERBOSE (2); the value 8 set
        // by the constructor keeps it silent.
        if (this.level <= 3) {
            val tag = this.primary as String?
            if (!args.isEmpty()) {
                val locale = Locale.US
                // Formats only when arguments are given, using Locale.US so the output does not
                // vary with the device locale; without arguments the message is added as it is, so
                // '%' signs stay literal.
                val formatted = String.format(locale, message as String, *args)
                android.util.Log.d(tag, this.secondary as String  + formatted)
            } else {
                android.util.Log.d(tag, (this.secondary as String) + message)
            }
        }
    }

    /**
     * Sets or clears bits 63 and 60 of the metadata word of the entry with the given id.
     */
    fun setFlags(id: Int, value: Boolean) {

        // Ids sit in the low 25 bits of each metadata word, so the argument is reduced the same
        // way, e.g. id 0x2000005 matches entry id 5.
        val target = id and 0x1ffffff

        var index = 0
        val data = this.primary as LongArray
        val count = this.level
        // Entries are three words apart, with metadata at index+2; the first match wins and any
        // later entry with the same id is left unchanged.
        while (index < data.size - 2 && index < count) {

            val metaIndex = index + 2
            val meta = data[metaIndex]

            if ((meta.toInt() and 0x1ffffff) == target) {
                val bit = if (value) 1L else 0L
                // The mask 0x6fff... clears bits 63 and 60 but keeps 62 and 61. Then value true
                // sets both bits again (MIN_VALUE is bit 63 and the constant is 2^60), and false
                // leaves both clear.
                data[metaIndex] = (bit * Long.MIN_VALUE) or ((0x6fffffffffffffffL and meta) or (1152921504606846976L * bit))

                return
            }

            index += 3
        }
    }

    /**
     * Shifts the coordinates of all entries below the given start word, walking the tree with an explicit stack.
     */
    fun offsetChildren(highOffset: Int, lowOffset: Int, start: Long) {
        val data = this.primary as LongArray
        val stack = this.secondary as LongArray
        // Each stack word holds a parent id in bits 0-24, the index to scan from in bits 25-49 and
        // a child distance in bits 50-59; the caller's start word is the first one pushed.
        stack[0] = start

        var stackPointer = 1

        while (stackPointer > 0) {
            stackPointer--
            val entry = stack[stackPointer]
            val parent = entry.toInt() and 0x1ffffff
            var index = (entry shr 25).toInt() and 0x1ffffff
            val distance = (entry shr 50).toInt() and 0x3ff
            // Distance 1023 means no bound, so the scan runs to the last used word; otherwise it
            // covers distance entries, e.g. start 9 with distance 3 scans words 9 to 17.
            val end = if (distance == 1023) this.level else distance * 3 + index
            if (index < 0) break
            while (index < data.size - 2 && index < end) {

                val metaIndex = index + 2
                val meta = data[metaIndex]

                // Children are found by bits 25-49 of their metadata, which insert fills with the
                // parent id.
                if (((meta shr 25).toInt() and 0x1ffffff) == parent) {
                    val first = data[index]
                    val secondIndex = index + 1
                    val second = data[secondIndex]
                    // Shifts each half of a coordinate word on its own: the low 32 bits by
                    // lowOffset and the high 32 bits by highOffset, wrapping in Int arithmetic
                    // with no carry into the other half.
                    data[index] = ((first.toInt() + lowOffset).toLong() and 0xffffffffL) or (((first shr 32).toInt() + highOffset).toLong() shl 32)
                    data[secondIndex] = ((second.toInt() + lowOffset).toLong() and 0xffffffffL) or (((second shr 32).toInt() + highOffset).toLong() shl 32)
                    // Copies bit 63 into bit 60 with OR, so this step can set bit 60 but never
                    // clears it.
                    data[metaIndex] = (((meta shr 63) and 1L) shl 60) or meta
                    if (((meta shr 50).toInt() and 0x3ff) > 0) {
                        // A child with a nonzero distance has children of its own. It is pushed
                        // with its parent field replaced by index+3, so its own id in the low bits
                        // becomes the parent to match and its distance limits the scan.
                        stack[stackPointer] = (RectMasks.CLEAR_INDEX_MASK and meta) or (((index + 3) and 0x1ffffff).toLong() shl 25)
                        stackPointer++
                    }
                }

                index += 3
            }

        }

    }

    fun isStateful(): Boolean {
        val shader = this.primary as Shader?
        return (shader == null && (this.secondary as ColorStateList?)?.isStateful == true)
    }

    /**
     * Appends an entry of three longs: two packed coordinate pairs and a metadata word
     * holding the flags, the parent id and the id. When a parent is given, its
     * distance field is updated.
     */
    fun insert(id: Int, x1: Int, y1: Int, x2: Int, y2: Int, parentId: Int, bit61: Boolean, bit62: Boolean, bit63: Boolean, searchStart: Int) {
        val items = this.primary as LongArray
        val start = this.level
        val end = start + 3
        this.level = end
        val size = items.size
        // Grows once the new end reaches the array size, to at least double, and copies the stack
        // array to the same new length.
        if (size <= end) {
            val newSize = Math.max(size * 2, end)
            this.primary = Arrays.copyOf(items, newSize)
            this.secondary = Arrays.copyOf(this.secondary as LongArray, newSize)
        }
        val data = this.primary as LongArray
        // Puts x in the high 32 bits and y in the low 32 bits with y's sign extension masked off,
        // e.g. x1=5 and y1=-1 give 0x00000005FFFFFFFF.
        data[start] = (x1.toLong() shl 32) or (y1.toLong() and 0xffffffffL)
        data[start + 1] = (x2.toLong() shl 32) or (y2.toLong() and 0xffffffffL)
        // Bit 60 is set on every insert, and the distance field starts at 0 because min(0, 1023)
        // is 0.
        val flags = ((if (bit63) 1L else 0L) shl 63) or ((if (bit62) 1L else 0L) shl 62) or ((if (bit61) 1L else 0L) shl 61) or (1L shl 60) or (Math.min(0, 1023).toLong() shl 50)
        // A negative parentId is still written, masked to 25 bits (-1 becomes 0x1ffffff), but the
        // parent search below is skipped.
        val parent = parentId and 0x1ffffff
        data[start + 2] = flags or (parent.toLong() shl 25) or (id and 0x1ffffff).toLong()
        if (parentId >= 0) {
            // Searches backward from the previous entry, or from searchStart, and updates only the
            // nearest matching entry.
            var index = if (searchStart == -1) start - 3 else searchStart
            while (index >= 0) {
                val metaIndex = index + 2
                val meta = data[metaIndex]
                if ((meta.toInt() and 0x1ffffff) == parent) {
                    // Counts entries from the parent to this child, e.g. a parent at word 6 and a
                    // child at word 15 give 3, so offsetChildren later scans from 9 to 18, just
                    // past this child. The count is capped at 1023, which means scan to the end.
                    val distance = (start - index) / 3
                    data[metaIndex] = (meta and RectMasks.CLEAR_DISTANCE_MASK) or (Math.min(distance, 1023).toLong() shl 50)
                    return
                }
                index -= 3
            }
        }
    }

    fun addPolylines(mapController: MapController?, vector: ArrayList<Any?>, startIndex: Int, locations: ArrayList<Any?>){
        // Draws nothing without a map, or when startIndex is past the last fix.
        if(mapController == null || startIndex >= locations.size){
            return
        }
        var newSegment: Boolean
        // A segment starts at index 0 or after an invalid fix, so the first valid fix from here
        // begins a new segment.
        newSegment = startIndex == 0 || !(locations[startIndex - 1] as LocationFix).valid
        // points of the current segment
        val list: ArrayList<LatLng> = ArrayList()
        // Stays true until this call starts its first new segment, and tells drawSegment whether
        // the points carry on the previous polyline.
        var useLastPolyline = true

        val sp = this.secondary as SharedPreferences
        // Uses "medium" when the preference is unset; the value is only passed on to PathDrawer.
        val mapPathOptimizationMode = sp.getString("preference_map_path_optimization", "medium")
        AppLog.tree.debug("mapPathOptimizationMode: $mapPathOptimizationMode")

        AppLog.tree.debug("startIndex: $startIndex")
        var i = startIndex
        val max = locations.size
        AppLog.tree.debug("locations.size(): $max")
        while (i < locations.size) {
            val locationFix = locations[i] as LocationFix
            if (!locationFix.valid) {
                newSegment = true
            } else {
                AppLog.tree.debug("newSegment: $newSegment")
                val latLng = locationFix.latLng

                // When a segment starts, the points gathered so far go to drawSegment before the
                // new point is added; this method itself never clears list.
                if (newSegment) {
                    val context = this.primary as Context

                    PathDrawer.drawSegment(mapController, vector, list, this.level, useLastPolyline, mapPathOptimizationMode, context)

                    newSegment = false
                    useLastPolyline = false
                }
                list.add(latLng)
            }
            i++
        }
        AppLog.tree.debug("useLastPolyline: $useLastPolyline")

        val context2 = this.primary as Context

        // The final call draws the remaining points, and useLastPolyline is still true if no
        // segment started in the loop.
        PathDrawer.drawSegment(mapController, vector, list, this.level, useLastPolyline, mapPathOptimizationMode, context2)
    }

    /**
     * Passes the two unpacked coordinate pairs of the entry with the given id to the callback.
     */
    fun withBounds(id: Int, function4: (Int, Int, Int, Int) -> Any?) {
        val target = id and 0x1ffffff
        val data = this.primary as LongArray
        var index = 0
        while (index < data.size - 2 && index < this.level) {
            val meta = data[index + 2]

            if ((meta.toInt() and 0x1ffffff) == target) {
                val first = data[index]

                val second = data[index + 1]

                // Passes x1, y1, x2, y2 in the order insert packs them; the callback is never
                // called if the id is not found.
                function4.invoke((first shr 32).toInt(), first.toInt(), (second shr 32).toInt(), second.toInt())
                return
            }
            index += 3
        }
    }

    companion object {

        /**
         * Inflates a gradient or a color state list from an XML resource.
         */
        @JvmStatic
        @Throws(IOException::class, XmlPullParserException::class)
        fun fromXml(
            resources: Resources,
            resId: Int,
            theme: Resources.Theme?
        ): MultiTypeHolder {
            val parser: XmlPullParser = resources.getXml(resId)
            val attrs = Xml.asAttributeSet(parser)
            var event: Int
            // Skips to the first start tag; a document that has none is rejected.
            do {
                event = parser.next()
            } while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT)
            if (event != XmlPullParser.START_TAG) {
                throw XmlPullParserException("No start tag found")
            }
            val name = parser.name
            // Only <gradient> and <selector> roots are accepted; a selector becomes a holder with
            // no shader and its default color in level.
            if (name != "gradient") {
                if (name != "selector") {
                    throw XmlPullParserException(
                        (parser.positionDescription + ": unsupported complex color tag " + name)
                    )
                }
                val colorStateList: ColorStateList = androidx.core.content.res.ColorStateListInflaterCompat.createFromXmlInner(resources, parser, attrs, theme)
                return MultiTypeHolder(null, colorStateList, colorStateList.defaultColor)
            }
            val gradientName = parser.name
            if (gradientName != "gradient") {
                throw XmlPullParserException(
                    parser.positionDescription + ": invalid gradient color tag " + gradientName
                )
            }
            val a: TypedArray = androidx.core.content.res.TypedArrayUtils.obtainAttributes(
                resources,
                theme,
                attrs,
                GradientColorStyleable.GradientColor
            )
            // Each attribute is read from the typed array only when the tag declares it in the
            // android namespace; any attribute it leaves out is 0.
            val startX: Float =
                if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "startX") != null)
                    a.getFloat(GradientColorStyleable.GradientColor_android_startX, 0.0f) else 0.0f
            val startY: Float =
                if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "startY") != null)
                    a.getFloat(GradientColorStyleable.GradientColor_android_startY, 0.0f) else 0.0f
            val endX: Float =
                if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "endX") != null)
                    a.getFloat(GradientColorStyleable.GradientColor_android_endX, 0.0f) else 0.0f
            val endY: Float =
                if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "endY") != null)
                    a.getFloat(GradientColorStyleable.GradientColor_android_endY, 0.0f) else 0.0f
            val centerX: Float =
                if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "centerX") != null)
                    a.getFloat(GradientColorStyleable.GradientColor_android_centerX, 0.0f) else 0.0f
            val centerY: Float =
                if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "centerY") != null)
                    a.getFloat(GradientColorStyleable.GradientColor_android_centerY, 0.0f) else 0.0f
            val type: Int =
                if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "type") != null)
                    a.getInt(GradientColorStyleable.GradientColor_android_type, 0) else 0
            val startColor: Int =
                if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "startColor") != null)
                    a.getColor(GradientColorStyleable.GradientColor_android_startColor, 0) else 0
            // Records whether centerColor was declared, because only then does the fallback use
            // three stops.
            val hasCenterColor: Boolean =
                parser.getAttributeValue("http://schemas.android.com/apk/res/android", "centerColor") != null
            val centerColor: Int =
                if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "centerColor") != null)
                    a.getColor(GradientColorStyleable.GradientColor_android_centerColor, 0) else 0
            val endColor: Int =
                if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "endColor") != null)
                    a.getColor(GradientColorStyleable.GradientColor_android_endColor, 0) else 0
            val tileMode: Int =
                if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "tileMode") != null)
                    a.getInt(GradientColorStyleable.GradientColor_android_tileMode, 0) else 0
            val gradientRadius: Float =
                if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "gradientRadius") != null)
                    a.getFloat(GradientColorStyleable.GradientColor_android_gradientRadius, 0.0f) else 0.0f
            a.recycle()
            // read the <item> children as color stops
            val innerDepth = parser.depth + 1
            val offsets = ArrayList<Float>(20)
            val colors = ArrayList<Int>(20)
            while (true) {
                val next = parser.next()
                if (next == XmlPullParser.END_DOCUMENT) {
                    break
                }
                val depth = parser.depth
                if (depth < innerDepth && next == XmlPullParser.END_TAG) {
                    break
                }
                if (next == XmlPullParser.START_TAG && depth <= innerDepth && parser.name == "item") {
                    val itemArray: TypedArray = androidx.core.content.res.TypedArrayUtils.obtainAttributes(
                        resources,
                        theme,
                        attrs,
                        GradientColorStyleable.GradientColorItem
                    )
                    val hasColor = itemArray.hasValue(GradientColorStyleable.GradientColorItem_android_color)
                    val hasOffset = itemArray.hasValue(GradientColorStyleable.GradientColorItem_android_offset)
                    // Every item needs both color and offset; the two are added together so the
                    // lists stay the same length.
                    if (!hasColor || !hasOffset) {
                        throw XmlPullParserException(
                            parser.positionDescription
                                    + ": <item> tag requires a 'color' attribute and a 'offset' attribute!"
                        )
                    }
                    val color = itemArray.getColor(GradientColorStyleable.GradientColorItem_android_color, 0)
                    val offset = itemArray.getFloat(GradientColorStyleable.GradientColorItem_android_offset, 0.0f)
                    itemArray.recycle()
                    colors.add(color)
                    offsets.add(offset)
                }
            }
            // Items take priority; if there are none, the stops come from startColor and endColor,
            // with centerColor at 0.5 only if it was declared.
            var colorStops: ColorStopAttributes? = if (colors.size > 0) {
                ColorStopAttributes(colors, offsets)
            } else {
                null
            }
            if (colorStops == null) {
                colorStops = if (hasCenterColor) {
                    ColorStopAttributes(
                        startColor,
                        centerColor,
                        endColor
                    )
                } else {
                    ColorStopAttributes(
                        startColor,
                        endColor
                    )
                }
            }
            val tileModeObj: Shader.TileMode
            // tileMode 1 maps to REPEAT and 2 to MIRROR; any other value, 0 and absent included,
            // maps to CLAMP.
            tileModeObj = if (tileMode == 1) {
                Shader.TileMode.REPEAT
            } else if (tileMode == 2) {
                Shader.TileMode.MIRROR
            } else {
                Shader.TileMode.CLAMP
            }
            val shader: Shader
            // Type 1 is radial and needs a positive gradientRadius; type 2 is sweep, which takes
            // no tile mode; any other type is linear from the start point to the end point.
            shader = if (type == 1) {
                if (gradientRadius <= 0.0f) {
                    throw XmlPullParserException(
                        "<gradient> tag requires 'gradientRadius' "
                                + "attribute with radial type"
                    )
                }
                RadialGradient(
                    centerX, centerY, gradientRadius, colorStops.colors, colorStops.offsets,
                    tileModeObj
                )
            } else if (type == 2) {
                SweepGradient(
                    centerX, centerY, colorStops.colors, colorStops.offsets
                )
            } else {
                LinearGradient(startX, startY, endX, endY, colorStops.colors, colorStops.offsets, tileModeObj)
            }
            // Gradients get no color state list and default color 0, so isStateful returns false
            // for them.
            return MultiTypeHolder(shader, null, 0)
        }

        /**
         * Calls [insert] with no search start; bit 0x20 of the mask drops the parent id.
         */
        @JvmStatic
        fun insertDefault(
            holder: MultiTypeHolder,
            id: Int,
            x1: Int,
            y1: Int,
            x2: Int,
            y2: Int,
            parentId: Int,
            bit61: Boolean,
            bit62: Boolean,
            bit63: Boolean,
            mask: Int
        ) {
            // Mask bit 0x20 makes the entry a root, e.g. mask 0x21 stores parent field 0x1ffffff
            // and updates no parent's distance.
            holder.insert(
                id,
                x1,
                y1,
                x2,
                y2,
                if ((mask and 0x20) != 0) -1 else parentId,
                bit61,
                bit62,
                bit63,
                -1
            )
        }
    }
}

/** The entry-word masks of the rectangle list: parent id cleared (bits 25-49), distance cleared (50-59). */
private object RectMasks {
    /**
     * offsetChildren uses this mask to swap a child's parent field for a scan index, and insert
     * uses the other mask to rewrite a parent's distance.
     */
    const val CLEAR_INDEX_MASK = -0x3fffffe000001L
    const val CLEAR_DISTANCE_MASK = -0xffc000000000001L
}

/** A gradient's colour stops: from its <item> children, or from start, optional center and end colours. */
private class ColorStopAttributes {
    /**
     * These arrays go straight to the gradient constructors; offsets[i] is the position of
     * colors[i].
     */
    val colors: IntArray
    val offsets: FloatArray

    constructor(colors: List<Int>, offsets: List<Float>) {
        this.colors = colors.toIntArray()
        this.offsets = offsets.toFloatArray()
    }

    /**
     * Two colors span the whole gradient, at offsets 0 and 1.
     */
    constructor(startColor: Int, endColor: Int) {
        colors = intArrayOf(startColor, endColor)
        offsets = floatArrayOf(0.0f, 1.0f)
    }

    /**
     * The center color sits exactly halfway, at offset 0.5.
     */
    constructor(startColor: Int, centerColor: Int, endColor: Int) {
        colors = intArrayOf(startColor, centerColor, endColor)
        offsets = floatArrayOf(0.0f, 0.5f, 1.0f)
    }
}
