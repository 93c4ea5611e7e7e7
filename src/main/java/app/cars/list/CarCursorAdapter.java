/*
 * Cursor adapter for the car list: newView inflates an li_item_cars3 row without attaching it to
 * the parent, and bindView passes the cursor to whatever holder is stored as the row's tag.
 */
package app.cars.list;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synovia.mycartracks.R;

import androidx.cursoradapter.widget.CursorAdapter;

public final class CarCursorAdapter extends CursorAdapter {
    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // Views whose tag is null or not a CarViewHolder are left unbound.
        Object tag = view.getTag();
        if (tag instanceof CarViewHolder) {
            ((CarViewHolder) tag).bind(cursor);
        }

    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.li_item_cars3, parent, false);
    }

    public CarCursorAdapter(Context context) {
        super(context, null, 0);
    }
}
