package category;

import android.content.Context;

import com.synovia.mycartracks.R;

/**
 * Label and colour of a track category as the track screens show it: category 0 is business
 * (orange), every other value personal (green), as in the track list rows.
 */
public final class CategoryStyles {

    private CategoryStyles() {
    }

    /** The category's label and colour. */
    public static final class Style {
        public final String label;
        public final int color;

        public Style(String label, int color) {
            this.label = label;
            this.color = color;
        }
    }

    public static Style forCategory(int categoryId, Context context) {
        if (categoryId == 0) {
            return new Style(context.getString(R.string.trackdetails_category_business),
                    context.getColor(R.color.orange2));
        }
        return new Style(context.getString(R.string.trackdetails_category_personal),
                context.getColor(R.color.personal_green_100));
    }

    /** The stored car with the given id, as the track screens keep it, or null when there is none. */
    public static app.routing.CarRef findCar(app.mycartracks.provider.MyTracksProviderUtilsImpl repository, long carId) {
        com.synovia.mycartracks.model.Car car = repository.getCarById(carId);
        return car == null ? null : new app.routing.CarRef(car.id, car.brand, car.year);
    }
}
