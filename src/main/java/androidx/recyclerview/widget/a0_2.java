package androidx.recyclerview.widget;

import android.view.View;

import app.callbacks.CarsFragment;

/**
 * The app's list scroll listeners, selected by kind. Kind 1: the cars list; the thin app-bar
 * divider under the title shows once the list is scrolled away from its top.
 */
public final class a0_2 extends RecyclerView.OnScrollListener {

    public final Object target;
    public final int kind;

    public a0_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        switch (this.kind) {
            case 1: {
                CarsFragment fragment = (CarsFragment) this.target;
                if (fragment.appBar != null) {
                    boolean atTop = !recyclerView.canScrollVertically(-1);
                    fragment.appBar.setVisibility(atTop ? View.INVISIBLE : View.VISIBLE);
                }
                return;
            }
            default:
                return;
        }
    }
}
