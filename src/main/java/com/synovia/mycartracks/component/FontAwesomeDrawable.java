/*
 * Draws a single text string as a drawable, using a typeface loaded from the app's assets, and is
 * built only through fromXml from an XML resource whose root tag is font-icon. fromXml reads the
 * text, a color state list, a size and two mirroring flags from styled attributes. It measures the
 * text, pads the measured box so each side is at least the text size, and makes that box the
 * bounds. draw shifts the canvas so the box's corner sits at the origin, mirroring horizontally
 * when required. State changes recolor the paint through updateColor, and SavedState parcels the
 * same five properties.
 */
package com.synovia.mycartracks.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;
import android.view.View;

import com.synovia.mycartracks.AppResources;

import java.io.IOException;
import java.lang.reflect.Method;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A simple drawable which renders font awesome icons
 */
public class FontAwesomeDrawable extends Drawable {
    private static final String TAG = FontAwesomeDrawable.class.getSimpleName();
    /**
     * Consulted on API 19 and later, together with the layout direction.
     */
    private boolean autoMirrored;
    /**
     * Consulted only below API 19, where it alone decides mirroring.
     */
    private boolean forceMirror;
    private String text = "";
    private ColorStateList textColors;
    private float textSize;
    private TextPaint paint = new TextPaint();
    private boolean boundsChanged;
    /**
     * Padded text box computed in fromXml; it sets the intrinsic size, the drawing offset and the
     * mirror width.
     */
    private Rect textBounds = new Rect();

    /**
     * Creates a Drawable from the given XML resource with a "font-icon" root element.
     *
     * @param context The Context in which the drawable is inflated.
     * @param resId The id of the XML resource.
     * @return The created Drawable.
     */
    public static FontAwesomeDrawable fromXml(Context context, int resId) {
        Resources res = context.getResources();

        XmlResourceParser parser = res.getXml(resId);
        if (parser == null) {
            throw new InflateException();
        }
        try {
            AttributeSet attrs;

            int type;
            // The first start tag decides the result: font-icon builds the drawable, while any
            // other tag throws InflateException with that tag's name.
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                String name;
                switch(type) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if ("font-icon".equals(name)) {
                            FontAwesomeDrawable drawable = new FontAwesomeDrawable(context);

                            attrs = Xml.asAttributeSet(parser);

                            // Indexes 0 to 4 below are positions in this styleable array.
                            TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleableIds.FontAwesomeDrawable);
                            if (a != null) {
                                try {
                                    // text
                                    drawable.text = a.getString(0);
                                    // An empty string keeps getTextBounds and drawText from
                                    // receiving null.
                                    if (drawable.text == null)
                                        drawable.text = "";

                                    // text color
                                    drawable.textColors = a.getColorStateList(1);
                                    // Without a color attribute the icon is drawn fully
                                    // transparent.
                                    if (drawable.textColors == null)
                                        drawable.textColors = ColorStateList.valueOf(Color.TRANSPARENT);

                                    // text size
                                    drawable.textSize = a.getDimension(2, 9.f);

                                    // auto mirrored and force mirror flags
                                    drawable.autoMirrored = a.getBoolean(3, false);
                                    drawable.forceMirror = a.getBoolean(4, false);
                                } finally {
                                    // Recycled in finally, so the array is returned even if a read
                                    // throws.
                                    a.recycle();
                                }

                                // The paint starts with its default color, so the color for the
                                // current state is applied before the first draw.
                                drawable.updateColor(drawable.getState());

                                // textSize here holds the attribute value, or 9 pixels when the
                                // attribute is absent.
                                final float textSize = drawable.paint.getTextSize();

                                if (Float.compare(textSize, drawable.textSize) != 0) {
                                    drawable.paint.setTextSize(drawable.textSize);
                                }

                                drawable.boundsChanged = false;

                                // Measured relative to the baseline at the origin, so top is
                                // usually negative.
                                drawable.paint.getTextBounds(drawable.text, 0, drawable.text.length(), drawable.textBounds);

                                Rect r = drawable.textBounds;
                                int size = (int) drawable.textSize;
                                int w = r.width();
                                // With size 24 and width 18, delta is 3, left moves out by 3 and
                                // right by 3, giving 24. With width 19, delta is 2 and right gets
                                // 3, so the odd pixel goes right; heights put it at the bottom.
                                if (size > w) {
                                    // center align the text
                                    int delta = (size - w) / 2;
                                    r.left -= delta;
                                    r.right += size - w - delta;
                                }

                                int h = r.height();
                                if (size > h) {
                                    // center align the text
                                    int delta = (size - h) / 2;
                                    r.top -= delta;
                                    r.bottom += size - h - delta;
                                }

                                drawable.setBounds(r);

                                drawable.invalidateSelf();
                            }

                            return drawable;
                        } else {
                            throw new InflateException(name);
                        }
                }
            }
        } catch (XmlPullParserException e) {
            throw new InflateException(e);
        } catch (IOException e) {
            throw new InflateException(e);
        } finally {
            // Closed on every path, including the exceptions rethrown above.
            parser.close();
        }

        // Reached only when the document ends without any start tag.
        throw new InflateException();
    }

    private FontAwesomeDrawable(Context context) {
        // LEFT alignment makes the x passed to drawText the text's left origin, which the offset
        // in draw relies on.
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome.ttf"));
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Returns true only when the color actually changes, telling the framework through
     * onStateChange that a redraw is needed.
     */
    private boolean updateColor(int[] state) {
        int color = paint.getColor();
        // The default color is used when no entry matches the state.
        int newColor = textColors.getColorForState(state, textColors.getDefaultColor());
        if (color != newColor) {
            paint.setColor(newColor);

            return true;
        } else
            return false;
    }

    @Override
    public boolean isStateful() {
        return textColors.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        return updateColor(state);
    }

    @Override
    public boolean isAutoMirrored() {
        return autoMirrored;
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        autoMirrored = mirrored;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The glyph is antialiased and the rest of the box is transparent, so the drawable is
        // reported as translucent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        boundsChanged = true;
    }

    @Override
    public int getIntrinsicWidth() {
        // The padded width is at least (int) textSize whenever the text is narrower.
        return textBounds.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return textBounds.height();
    }

    @Override
    public void draw(Canvas canvas) {
        boolean mustMirror = false;
        // Below API 19 only forceMirror decides; from 19 on forceMirror is ignored and
        // autoMirrored plus an RTL direction decide.
        if (Build.VERSION.SDK_INT < 19) {
            mustMirror = forceMirror;
        } else if (isAutoMirrored() &&
                LayoutDirectionHelper.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL) {
            mustMirror = true;
        }
        if (mustMirror) {
            canvas.save();
            // A translate by the width followed by scale(-1, 1) maps x to width minus x, flipping
            // the drawing inside the box.
            canvas.translate(textBounds.right - textBounds.left, 0);
            canvas.scale(-1f, 1f);
        }

        // With textBounds left -3 and top -20, the text is drawn at (3, 20), so the box's top-left
        // lands at (0, 0) and the padding centers the glyph.
        canvas.drawText(text, -textBounds.left, -textBounds.top, paint);

        if (mustMirror)
            canvas.restore();
    }

    // looks up Drawable#getLayoutDirection() via reflection
    @TargetApi(19)
    static final class LayoutDirectionHelper {
        /**
         * Stays null when the lookup fails; getLayoutDirection then reports LTR.
         */
        static Method getLayoutDirectionMethod;

        static {
            try {
                // Any failure, including a missing method, is swallowed and leaves the field null.
                getLayoutDirectionMethod = Drawable.class.getDeclaredMethod("getLayoutDirection");
            } catch (Throwable ex) {
                // ignored
            }

        }

        static int getLayoutDirection(Drawable drawable) {
            if (getLayoutDirectionMethod != null) {
                try {
                    // Exceptions, or a result that is not an Integer, fall back to LTR below.
                    Object o = getLayoutDirectionMethod.invoke(drawable);
                    if (o instanceof Integer) {
                        return (Integer) o;
                    }
                } catch (Throwable ex) {
                    // ignored
                }
            }
            return View.LAYOUT_DIRECTION_LTR;
        }
    }

    /**
     * Parcelable holder for the text, color list, size and both mirror flags.
     */
    static class SavedState extends View.BaseSavedState {
        String text;
        ColorStateList tint;
        float textSize;
        boolean autoMirrored;
        boolean forceMirror;

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            // The write order must match the read order in the Parcel constructor.
            out.writeString(text);
            out.writeParcelable(tint, flags);
            out.writeFloat(textSize);
            // Booleans are stored as 1 or 0 and read back by comparing with 1.
            out.writeInt(autoMirrored ? 1 : 0);
            out.writeInt(forceMirror ? 1 : 0);
        }

        protected SavedState(Parcel in) {
            super(in);

            text = in.readString();
            // A null class loader makes Parcel use its default loader for the color list.
            tint = in.readParcelable(null);
            textSize = in.readFloat();
            autoMirrored = in.readInt() == 1;
            forceMirror = in.readInt() == 1;
        }

        /**
         * Parcelable requires this CREATOR to rebuild instances from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
