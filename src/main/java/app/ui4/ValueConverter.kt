/*
 * Runs one of several behaviours chosen by kind. Some kinds apply semantics properties to a
 * PropertyReceiver and return Unit, one fills in a rotation keyframe config, and most others
 * rebuild text or style values from saved forms: plain Ints, Floats, or lists whose entries are
 * restored through Savers. When reading lists, false or null entries are usually treated as
 * absent, but required entries are force-unwrapped, so an absent required entry throws
 * NullPointerException. Any kind not listed, including negative ones, falls through to
 * FontStyleValue. ExpandedSheet uses kind 2 as its semantics block.
 */
package app.ui4

import androidx.compose.runtime.i0_2
import fonts.FontStyleValue
import fonts.FontWeightValue
import geometry.PackedOffset
import graphics.ColorValue
import graphics.ShadowSpec
import graphics.colorFromArgb
import keyframes.KeyframesConfig
import motion.Easings
import semantics.PropertyReceiver
import semantics.ScrollRange
import semantics.SemanticsKeys
import semantics.markNode
import semantics.setMode
import strings.closeWith
import textmodel.AnnotationRange
import textmodel.ClickLink
import textmodel.LinkStyles
import textmodel.PackedRange
import textmodel.Savers
import textmodel.StringTag
import textmodel.TextAnnotation
import textmodel.TextSpan
import textmodel.TextSpanStyle
import textmodel.UrlLink
import textmodel.packRange
import textstyle.DecorationMask
import textstyle.GeometricTransform
import textstyle.HyphenationValue
import textstyle.Indent
import textstyle.Shift
import textstyle.TextAlignment
import textstyle.TextDirectionValue
import units.TextSize

/**
 * kind is fixed at construction, and every invoke call casts p0 to the type that kind expects, so
 * a mismatched input throws ClassCastException.
 */
class ValueConverter(val kind: Int) : (Any?) -> Any {
    override fun invoke(p0: Any?): Any {
        return when (kind) {
            0 -> p0 as Int
            1 -> {
                val receiver = p0 as PropertyReceiver
                // Both bounds come from separate i0_2(29) calls, and the range is stored under the
                // scrollRange key.
                val range = ScrollRange(i0_2(29), i0_2(29))
                receiver.set(SemanticsKeys.scrollRange, range)
                Unit
            }
            2 -> {
                markNode(p0 as PropertyReceiver)
                Unit
            }
            3 -> {
                setMode(p0 as PropertyReceiver, 0)
                Unit
            }
            4 -> {
                // Kinds 4, 5 and 11 only check the type of p0 and return Unit.
                p0 as PropertyReceiver
                Unit
            }
            5 -> {
                p0 as PropertyReceiver
                Unit
            }
            6 -> {
                // Four quarter turns: each step moves within 300 ms and then holds for 1200 ms
                val config = p0 as KeyframesConfig
                config.durationMillis = 6000
                // Only the 300 ms keyframe is given Easings.standard explicitly; the later
                // keyframes set no easing.
                config.at(300, 90.0f).easing = Easings.standard
                config.at(1500, 90.0f)
                config.at(1800, 180.0f)
                config.at(3000, 180.0f)
                config.at(3300, 270.0f)
                config.at(4500, 270.0f)
                config.at(4800, 360.0f)
                config.at(6000, 360.0f)
                Unit
            }
            7 -> {
                val receiver = p0 as PropertyReceiver
                receiver.set(SemanticsKeys.booleanMarker, true)
                Unit
            }
            8 -> {
                markNode(p0 as PropertyReceiver)
                Unit
            }
            9 -> {
                markNode(p0 as PropertyReceiver)
                Unit
            }
            10 -> {
                val receiver = p0 as PropertyReceiver
                receiver.set(SemanticsKeys.unitMarker, Unit)
                Unit
            }
            11 -> {
                p0 as PropertyReceiver
                Unit
            }
            12 -> {
                val list = p0 as List<*>
                // Expects at least three entries in the order Int, Int, Boolean; a shorter list
                // throws IndexOutOfBoundsException.
                val first = list[0] as Int
                val second = list[1] as Int
                val flag = list[2] as Boolean
                SavedPosition(first, second, flag)
            }
            // True for any annotation except a StringTag.
            13 -> (p0 as TextAnnotation) !is StringTag
            14 -> {
                val span = p0 as TextSpan
                // Writes "[" plus start plus ", ", then passes span.end and ')' to closeWith,
                // giving a half-open interval form.
                closeWith(StringBuilder("[").append(span.start).append(", "), span.end, ')')
            }
            15 -> {
                val list = p0 as List<*>
                val restore = Savers.spanStyleSaver.restore as (Any?) -> Any?
                val first = list[0]
                // Each slot is optional. For example, [null, x, false, y] gives LinkStyles(null,
                // restored x, null, restored y).
                val style1 = if (first == false || first == null) null else restore(first) as TextSpanStyle
                val second = list[1]
                val style2 = if (second == false || second == null) null else restore(second) as TextSpanStyle
                val third = list[2]
                val style3 = if (third == false || third == null) null else restore(third) as TextSpanStyle
                val fourth = list[3]
                val style4 = if (fourth != false && fourth != null) restore(fourth) as TextSpanStyle else null
                LinkStyles(style1, style2, style3, style4)
            }
            16 -> {
                val list = p0 as List<*>
                val second = list[1]
                // The annotations at index 1 are optional, but the url at index 0 is required: a
                // null url throws at the unwrap.
                val annotations = if (second == false || second == null) null
                else (Savers.annotationListSaver.restore as (Any?) -> Any?)(second) as List<*>
                val url = list[0] as String?
                UrlLink(annotations, url!!)
            }
            17 -> DecorationMask(p0 as Int)
            18 -> {
                val list = p0 as List<*>
                // Going through Number accepts both Int and Double entries and converts each to
                // Float.
                val first = (list[0] as Number).toFloat()
                val second = (list[1] as Number).toFloat()
                GeometricTransform(first, second)
            }
            19 -> {
                val list = p0 as List<*>
                val restore = Savers.textUnitSaver.restore
                val first = list[0]
                // Only null counts as absent here, and it throws at the unwrap; a false entry is
                // passed to restore rather than skipped.
                val firstSize = (if (first != null) restore(first) as TextSize else null)!!
                val firstValue = firstSize.packedValue
                val second = list[1]
                val secondSize = (if (second != null) restore(second) as TextSize else null)!!
                val secondValue = secondSize.packedValue
                Indent(firstValue, secondValue)
            }
            20 -> FontWeightValue(p0 as Int)
            21 -> Shift(p0 as Float)
            22 -> {
                val list = p0 as List<*>
                // Both ends are required and are combined by packRange into one packed value.
                val start = (list[0] as Int?)!!
                val end = (list[1] as Int?)!!
                PackedRange(packRange(start, end))
            }
            23 -> {
                val list = p0 as List<*>
                val first = list[0]
                // A null colour throws at the unwrap, false means the unspecified colour, and any
                // other entry must be an Int, which is converted by colorFromArgb.
                val color = (if (first != null) {
                    if (first == false) {
                        ColorValue(ColorValue.unspecified)
                    } else {
                        ColorValue(colorFromArgb(first as Int))
                    }
                } else {
                    null
                })!!
                val colorValue = color.packedValue
                val second = list[1]
                val offset = (if (second != null) Savers.offsetSaver.restore(second) as PackedOffset else null)!!
                val offsetValue = offset.packedValue
                // The blur must be stored as a Float; a Double entry fails the cast.
                val blur = (list[2] as Float?)!!
                ShadowSpec(colorValue, offsetValue, blur)
            }
            24 -> TextAlignment(p0 as Int)
            25 -> {
                val list = p0 as List<*>
                val url = (list[0] as String?)!!
                val second = list[1]
                // The url is required, while the styles entry is optional and restored only when
                // it is neither false nor null.
                val styles = if (second != false && second != null)
                    (Savers.linkStylesSaver.restore as (Any?) -> Any?)(second) as LinkStyles
                else null
                ClickLink(url, styles)
            }
            26 -> TextDirectionValue(p0 as Int)
            27 -> HyphenationValue(p0 as Int)
            28 -> {
                val list = p0 as List<*>
                // The capacity is preset to the list size. Any false or null item throws at the
                // unwrap below, so on success the result has the same size and order as the input.
                val ranges = ArrayList<AnnotationRange>(list.size)
                for (index in 0 until list.size) {
                    val item = list[index]
                    val range = if (item == false || item == null) null
                    else (Savers.annotationRangeSaver.restore as (Any?) -> Any?)(item) as AnnotationRange
                    ranges.add(range!!)
                }
                ranges
            }
            else -> FontStyleValue(p0 as Int)
        }
    }
}
