package com.synovia.mycartracks.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.material.materialswitch.MaterialSwitch;

/**
 * Switch that toggles only on touch and reports the new state to its listener.
 * Calling setChecked(...) from code does not notify the listener.
 */
public class CustomRecordingSwitch extends MaterialSwitch {
    private BooleanSelectionListener selectionListener;
    public CustomRecordingSwitch(Context context) {
        super(context);
        init();
    }

    public CustomRecordingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomRecordingSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release toggles the switch, wherever the finger ends up. Other actions go to
        // the base class.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean newState = !isChecked();
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            this.setChecked(newState);

            if(selectionListener != null) {
                selectionListener.onToggled(newState);
            }
            // The base class gets a cancel in place of the release, so it clears its pressed
            // state without performing a click that would toggle a second time.
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setOnCustomSwitchChangedListener(BooleanSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void init() {}
}
