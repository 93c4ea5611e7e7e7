package app.cars.list;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synovia.mycartracks.R;

import app.adapters.CursorRowAdapter;

public final class CarCursorAdapter extends CursorRowAdapter {
    @Override
    public final void bindView(View view, Cursor cursor) {
        Object tag = view.getTag();
        // Views without a CarViewHolder tag are left as they were.
        if (tag instanceof CarViewHolder) {
            ((CarViewHolder) tag).bind(cursor);
        }

    }

    @Override
    public final View newView(Context context, ViewGroup parent) {
        // Inflated with attachToRoot false, so the parent only supplies layout params.
        return LayoutInflater.from(context).inflate(R.layout.li_item_cars3, parent, false);
    }

    public CarCursorAdapter(Context context) {
        super(context);
    }
}
