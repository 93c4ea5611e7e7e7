/*
 * Text view drawn inside a stroked rectangle whose color follows the text color, with all text
 * shown upper-cased. One ShapeDrawable built in init stays the background for the view's whole
 * life, and the color setters change its paint and set it again as the background.
 */
package com.synovia.mycartracks.support;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.synovia.mycartracks.R;

@Deprecated
public class BorderedTextView extends TextView {

	private ShapeDrawable shapeDrawable;
	private static final String DEFAULT_COLOR = "#000000";

	public BorderedTextView(Context context) {
		super(context);
		init();
	}

	public BorderedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {

		shapeDrawable = new ShapeDrawable(new RectShape());
		shapeDrawable.getPaint().setColor(getContext().getResources().getColor(R.color.black));
		shapeDrawable.getPaint().setStyle(Paint.Style.STROKE);

		// Converts 2 dp to pixels for the stroke, e.g. 4 px at a display density of 2.
		float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		shapeDrawable.getPaint().setStrokeWidth(stroke);
		shapeDrawable.setPadding(10, 5, 10, 5);

		shapeDrawable.getPaint().setColor(Color.parseColor(DEFAULT_COLOR));

		// This passes through the setText override below, so the placeholder shows upper-cased.
		this.setText(R.string.none);
		int padding = AppUtils.dpToPx(2, getContext());
		setPadding(padding, padding, padding, padding);
		setSingleLine(true);
		setBackgroundDrawable(shapeDrawable);
		setTextColor(Color.parseColor(DEFAULT_COLOR));
	}

	public void setBorderColor(int color) {
		shapeDrawable.getPaint().setColor(color);
		setBackgroundDrawable(shapeDrawable);
	}

	/**
	 * Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
	 * "#12".
	 */
	public void setColor(String color) {
		setColor(Color.parseColor(color));
	}

	public void setColor(int color) {
		setTextColor(color);
		shapeDrawable.getPaint().setColor(color);
		setBackgroundDrawable(shapeDrawable);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Upper-cases with the default locale, so "abc" becomes "ABC"; all text set on the view
		// passes through here.
		String newText = text.toString().toUpperCase();
		super.setText(newText, type);
	}
}
