/*
 * Paints a red band over the gap that opens while list rows animate, for either the cars or the
 * jobs screen. The constructor's mode decides whether the stored activity is cast to CarsActivity2
 * or JobsActivity2, and both give the same color. The drawable is built once, on the first call,
 * and reused; nothing is painted while the item animator is idle.
 */
package app.cars.list;

import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.i2_2;
import androidx.recyclerview.widget.q1_2;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.cars.CarsActivity2;
import com.synovia.mycartracks.activity.jobs.JobsActivity2;

public final class SwipeBackgroundDecoration extends q1_2 {
    public ColorDrawable background;
    public boolean initialized;
    public final int mode;
    public final AppCompatActivity activity;

    public SwipeBackgroundDecoration(AppCompatActivity activity, int kind) {
        this.mode = kind;
        this.activity = activity;
    }

    /**
     * With mode 0 the activity must be a CarsActivity2, and otherwise a JobsActivity2, or the cast
     * throws on the first call.
     */
    @Override
    public final void g(Canvas c, RecyclerView parent, i2_2 state) {
        switch (this.mode) {
            case 0:
                if (!this.initialized) {
                    this.background = new ColorDrawable(((CarsActivity2) this.activity).getResources().getColor(R.color.material_red_a400));
                    this.initialized = true;
                }
                break;
            default:
                if (!this.initialized) {
                    this.background = new ColorDrawable(((JobsActivity2) this.activity).getResources().getColor(R.color.material_red_a400));
                    this.initialized = true;
                }
        }

        // While items move after a removal, fill the gap between the rows sliding up and down.
        if (parent.getItemAnimator().isRunning()) {
            int width = parent.getWidth();
            int childCount = parent.getLayoutManager().x();
            View after_disappear = null;
            View after_appear = null;

            // The scan keeps the last child shifted up (negative translation) and the first child
            // shifted down (positive translation); children at rest are skipped.
            for (int index = 0; index < childCount; ++index) {
                View child = parent.getLayoutManager().w(index);
                if (child.getTranslationY() < 0.0F) {
                    after_disappear = child;
                } else if (child.getTranslationY() > 0.0F && after_appear == null) {
                    after_appear = child;
                }
            }

            int top;
            int bottom;
            // With both found, the band runs from the upper row's drawn bottom to the lower row's
            // drawn top, e.g. bottom 300 with translation -100 and top 400 with translation 100
            // give 200 to 500. With one side only, it covers that row's offset from its layout
            // position, and with neither it is empty.
            if (after_disappear != null && after_appear != null) {
                top = after_disappear.getBottom() + (int) after_disappear.getTranslationY();
                bottom = after_appear.getTop() + (int) after_appear.getTranslationY();
            } else if (after_disappear != null) {
                top = after_disappear.getBottom() + (int) after_disappear.getTranslationY();
                bottom = after_disappear.getBottom();
            } else if (after_appear == null) {
                top = 0;
                bottom = 0;
            } else {
                top = after_appear.getTop();
                bottom = after_appear.getTop() + (int) after_appear.getTranslationY();
            }

            this.background.setBounds(0, top, width, bottom);
            this.background.draw(c);
        }

    }
}
