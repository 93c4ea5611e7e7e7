/*
 * Shows a track category as an image and a name. Its layout is inflated into this view when
 * constructed. Colour may be given as an int or a colour string, and it is applied to the name
 * view as both its setColor value and its text colour.
 */
package com.synovia.mycartracks.support;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.synovia.mycartracks.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class TrackCategoryInfoView extends LinearLayout {
    private CircleImageView circleImageView;
    private BorderedTextView categoryNameTextView;

    public TrackCategoryInfoView(Context context) {
        super(context);
        init(context);
    }

    public TrackCategoryInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing true attaches the inflated views to this layout, so findViewById below finds
        // them as descendants.
        inflater.inflate(R.layout.li_track_category_info, this, true);
        circleImageView = findViewById(R.id.a_track_category_image);
        categoryNameTextView = findViewById(R.id.a_track_category_name);
    }

    /**
     * 色文字列で色を設定
     *
     * @param colorString "#ffffff"の様な文字列
     */
    public void setColor(String colorString) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // one without the leading "#".
        setColor(Color.parseColor(colorString));
    }

    /**
     * The same colour value goes to setColor on the name view and to its text colour.
     */
    public void setColor(int color) {
        categoryNameTextView.setColor(color);
        categoryNameTextView.setTextColor(color);
    }

    public void setText(String text) {
        categoryNameTextView.setText(text);
    }
}
