/*
 * Fills one car row from the cursor's current row with the name and optional description, a sync
 * icon, a color circle, an owner line and a selection mark. Column indexes are looked up by name
 * on every bind, so the cursor must provide _id, name, description, owner, sync and color, or
 * getColumnIndexOrThrow throws. The selection mark reads the host activity's intent as well as
 * preferences, so context must be a CarsActivity3 or the cast throws.
 */
package app.cars.list;

import app.lambdas.StringFormatter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.CarsActivity3;
import com.synovia.mycartracks.support.AppUtils;

import de.hdodenhof.circleimageview.CircleImageView;



public final class CarViewHolder extends RecyclerView.ViewHolder {
    public int defaultTint;
    public int pendingTint;
    public Context context;
    public TextView nameView;
    public TextView ownerView;
    public CircleImageView colorCircle;
    public ImageView syncIcon;
    public View selectedMark;
    public View indicator;
    public SharedPreferences preferences;

    public final void bind(Cursor c) {
        TextView ownerView = this.ownerView;
        ImageView syncIcon = this.syncIcon;
        Context context = this.context;
        int idIndex = c.getColumnIndexOrThrow("_id");
        int nameIndex = c.getColumnIndexOrThrow("name");
        int descriptionIndex = c.getColumnIndexOrThrow("description");
        int ownerIndex = c.getColumnIndexOrThrow("owner");
        int syncIndex = c.getColumnIndexOrThrow("sync");
        int colorIndex = c.getColumnIndexOrThrow("color");
        long carId = c.getLong(idIndex);
        String name = c.getString(nameIndex);
        String description = c.getString(descriptionIndex);
        // The StringFormatter.concat(" - ", description) part is appended only for a non-empty
        // description; a null name makes the StringBuilder constructor throw.
        nameView.setText(new StringBuilder(name)
                .append(!TextUtils.isEmpty(description) ? StringFormatter.concat(" - ", description) : "").toString());
        int sync = c.getInt(syncIndex);
        int tint = defaultTint;
        Drawable drawable;
        // Sync -1 shows the queued-cloud icon in pendingTint, 0 shows the cloud-off icon in
        // defaultTint, and any other value hides the icon, though a drawable is still set.
        if (sync == -1) {
            drawable = context.getDrawable(R.drawable.ic_cloud_queue_white_24dp);
            tint = pendingTint;
        } else {
            drawable = context.getDrawable(R.drawable.ic_cloud_off_white_24dp);
        }
        syncIcon.setImageTintList(ColorStateList.valueOf(tint));
        syncIcon.setImageDrawable(drawable);
        syncIcon.setVisibility(sync != -1 && sync != 0 ? View.GONE : View.VISIBLE);
        int color = c.getInt(colorIndex);
        colorCircle.setCircleBackgroundColor(color);
        String owner = c.getString(ownerIndex);
        // A null or empty owner shows your_private_vehicle; otherwise the owner is formatted into
        // shared_by.
        if (TextUtils.isEmpty(owner)) {
            ownerView.setText(R.string.your_private_vehicle);
        } else {
            ownerView.setText(context.getString(R.string.shared_by, owner));
        }
        long currentCarId = AppUtils.getSelectedCarId(preferences);
        // Both extras are read on each bind; pickCar defaults to false and currentCarId to -1, so
        // with no extras the mark follows the preference.
        boolean pickCar = ((CarsActivity3) context).getIntent().getBooleanExtra("pickCar", false);
        long pickedCarId = ((CarsActivity3) context).getIntent().getLongExtra("currentCarId", -1L);
        // When picking, mark the car passed in; otherwise mark the car currently in use.
        boolean selected = (!pickCar && carId == currentCarId) || (pickCar && carId == pickedCarId);
        selectedMark.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    public CarViewHolder(View itemView) {
        super(itemView);
    }
}
