/*
 * Drives a drawer indicator arrow: a, b and c turn their calls into a progress between 0 and 1 for
 * setIndicatorProgress, which updates the shared ArrowDrawable. b and c also pass the close or
 * open string resource to the delegate that the constructor chooses.
 */
package app.ui.listeners;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.lambdas.AnalyticsSink;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.MainActivity;

import graphics.ArrowDrawable;

public final class DrawerToggle implements androidx.drawerlayout.widget.d_2 {
    public boolean flipped = false;
    public final androidx.appcompat.app.d_2 delegate;
    public final DrawerLayout drawerLayout;
    public final int openRes;
    public final int closeRes;
    public final ArrowDrawable arrowDrawable;

    public DrawerToggle(MainActivity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
        // With a toolbar, the delegate wraps that toolbar and the toolbar's navigation click is
        // routed through this object; without one, the activity supplies the delegate.
        if (toolbar != null) {
            this.delegate = new AnalyticsSink(toolbar);
            toolbar.setNavigationOnClickListener(new androidx.appcompat.app.c_2(this, 0));
        } else {
            this.delegate = activity.getDrawerToggleDelegate();
        }
        this.drawerLayout = drawerLayout;
        this.openRes = R.string.drawer_open;
        this.closeRes = R.string.drawer_close;
        this.arrowDrawable = new ArrowDrawable(this.delegate.i());
        this.delegate.s();
    }

    @Override
    public final void a(float f) {
        // Clamps the incoming value, so 1.3 becomes 1.0 and -0.2 becomes 0.0.
        setIndicatorProgress(Math.min(1.0f, Math.max(0.0f, f)));
    }

    @Override
    public final void b(View view) {
        setIndicatorProgress(1.0f);
        this.delegate.t(this.closeRes);
    }

    @Override
    public final void c(View view) {
        setIndicatorProgress(0.0f);
        this.delegate.t(this.openRes);
    }

    public final void setIndicatorProgress(float f) {
        var drawable = this.arrowDrawable;
        // The mirror flag flips only at exactly 1 or 0; an intermediate value such as 0.5 keeps
        // whatever the last endpoint set, and invalidateSelf runs only when the flag actually
        // changes.
        if (f == 1.0f) {
            if (!drawable.verticalMirror) {
                drawable.verticalMirror = true;
                drawable.invalidateSelf();
            }
        } else if (f == 0.0f && drawable.verticalMirror) {
            drawable.verticalMirror = false;
            drawable.invalidateSelf();
        }
        drawable.setProgress(f);
    }
}
