/*
 * Compound view that inflates the li_bottom_bar layout into itself and hands out its two buttons
 * and divider so callers can configure them.
 */
package com.synovia.mycartracks.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.synovia.mycartracks.R;

public class BottomBarPanelView extends RelativeLayout {

	private Button button1;
	private Button button2;
	private View divider;

	public BottomBarPanelView(Context context, AttributeSet attr) {
		super(context, attr);
		init(attr);
	}

	private void init(AttributeSet attr) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this view as root, the layout is attached and the root is returned, so rl is this
		// view and the lookups search the inflated children.
		RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.li_bottom_bar, this);

		button1 = (Button) rl.findViewById(R.id.button1);
		button2 = (Button) rl.findViewById(R.id.button2);
		divider = rl.findViewById(R.id.divider);

	}

	/**
	 * Null if the inflated layout has no view with that id.
	 */
	public Button getButton1() {
		return button1;
	}

	public Button getButton2() {
		return button2;
	}

	public View getDivider() {
		return divider;
	}

}
