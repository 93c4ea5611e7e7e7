/*
 * Renders the fixed pieces of the add-track screen as Compose content. Each shared instance
 * carries an index, and invoke branches on it to emit either a text label from a string resource
 * or an icon button with a drawable and a localized description. Callers pass one of the static
 * instances as a two-argument composable lambda, and the runtime calls invoke with the current
 * Composer and its change flags. Every branch first checks whether it may skip, so unchanged
 * content keeps its earlier output.
 */
package app.addtrack;

import androidx.compose.runtime.Composer;

import com.synovia.mycartracks.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import res.StringResources;

import app.ui4.IconButtonComposable;
import app.ui4.MaterialButtons;

import graphics.CategoryStyles;

/**
 * Implements Kotlin's Function2 so an instance can be handed wherever a lambda taking a Composer
 * and an int of flags is expected; invoke always returns Unit.
 */
public final class AddTrackComposable implements Function2 {
    public static final AddTrackComposable recalculateWarningLabel;
    public static final AddTrackComposable startTimeLabel;
    public static final AddTrackComposable endAddressLabel;
    public static final AddTrackComposable descriptionLabel;
    public static final AddTrackComposable createButton;
    public static final AddTrackComposable titleLabel;
    public static final AddTrackComposable backButton;
    public static final AddTrackComposable startAddressLabel;
    public static final AddTrackComposable backIconButton;
    public static final AddTrackComposable workHoursLabel;
    public static final AddTrackComposable backIconFallback;
    /**
     * Selects the branch of invoke and is fixed at construction, so one instance always draws the
     * same element.
     */
    public final int index;

    static {
        // Indexes 0 to 10 are given one each, but index 10 has no case of its own and is drawn by
        // the default branch, as would any other value passed to the public constructor.
        recalculateWarningLabel = new AddTrackComposable(0);
        startTimeLabel = new AddTrackComposable(1);
        endAddressLabel = new AddTrackComposable(2);
        descriptionLabel = new AddTrackComposable(3);
        createButton = new AddTrackComposable(4);
        titleLabel = new AddTrackComposable(5);
        backButton = new AddTrackComposable(6);
        startAddressLabel = new AddTrackComposable(7);
        backIconButton = new AddTrackComposable(8);
        workHoursLabel = new AddTrackComposable(9);
        backIconFallback = new AddTrackComposable(10);
    }

    /**
     * Public, so code outside this class can build instances with any index; a value outside 0 to
     * 9 renders the back arrow button.
     */
    public AddTrackComposable(final int i) {
        this.index = i;
    }

    /**
     * Casts the first argument to Composer and unboxes the second as a Number, so both must arrive
     * in that shape or a ClassCastException follows.
     */
    @Override
    public final Object invoke(Object composer, Object changed) {
        Composer $composer = (Composer) composer;
        switch (index) {
            case 0: {
                int flags;
                // Tests the low two bits of the change flags: a value of 2 together with a
                // composer that reports skipping lets skipToGroupEnd keep the earlier output
                // instead of redrawing. Any other bit pattern, such as 0 or 1, or a composer that
                // is not skipping, falls through and draws.
                flags = ((Number) changed).intValue();
                if ( (flags & 3) == 2 && $composer.getSkipping()) {
                    $composer.skipToGroupEnd();
                    break;
                }
                // The string is resolved through the same Composer just before the text call, so
                // each time this group recomposes the current resource text is shown; the trailing
                // int arguments go to MaterialButtons.text unchanged.
                MaterialButtons.text(StringResources.stringResource((Composer) $composer,
                        R.string.add_track_recalculate_clone_route_warning),
                        null, 0, 0, null, 0, null, 0, 0, false,
                        0, 0, null,(Composer) $composer, 0, 0, 262142);
                break;
            }
            case 1: {
                int flags;
                flags = ((Number) changed).intValue();
                if ( (flags & 3) == 2 && $composer.getSkipping()) {
                    $composer.skipToGroupEnd();
                    break;
                }
                MaterialButtons.text(StringResources.stringResource((Composer) $composer,
                        R.string.add_track_start_time_label),
                        null, 0, 0, null, 0, null, 0, 0, false,
                        0, 0, null,(Composer) $composer, 0, 0, 262142);
                break;
            }
            case 2: {
                int flags;
                flags = ((Number) changed).intValue();
                if ( (flags & 3) == 2 && $composer.getSkipping()) {
                    $composer.skipToGroupEnd();
                    break;
                }
                MaterialButtons.text(StringResources.stringResource((Composer) $composer,
                        R.string.add_track_end_address),
                        null, 0, 0, null, 0, null, 0, 0, false,
                        0, 0, null,(Composer) $composer, 0, 0, 262142);
                break;
            }
            case 3: {
                int flags;
                flags = ((Number) changed).intValue();
                if ( (flags & 3) == 2 && $composer.getSkipping()) {
                    $composer.skipToGroupEnd();
                    break;
                }
                MaterialButtons.text(StringResources.stringResource((Composer) $composer,
                        R.string.add_track_description_label),
                        null, 0, 0, null, 0, null, 0, 0, false,
                        0, 0, null,(Composer) $composer, 0, 0, 262142);
                break;
            }
            case 4: {
                int flags;
                flags = ((Number) changed).intValue();
                if ( (flags & 3) == 2 && $composer.getSkipping()) {
                    $composer.skipToGroupEnd();
                    break;
                }
                // Builds an icon button from the done drawable, with the create string as its
                // description; the painter is loaded before the string, in the same order on every
                // run of this branch.
                IconButtonComposable.iconButton(CategoryStyles.painterResource(
                        R.drawable.ic_done_white_24dp,(Composer) $composer, 6),
                        StringResources.stringResource((Composer) $composer, R.string.add_track_create_button),
                        null, 0, (Composer) $composer, 8, 12);
                break;
            }
            case 5: {
                int flags;
                flags = ((Number) changed).intValue();
                if ( (flags & 3) == 2 && $composer.getSkipping()) {
                    $composer.skipToGroupEnd();
                    break;
                }
                MaterialButtons.text(StringResources.stringResource
                        ((Composer) $composer, R.string.add_track_title), null, 0, 0, null, 0,
                        null, 0, 0, false, 0, 0, null,(Composer) $composer, 0, 0, 262142);
                break;
            }
            case 6: {
                int flags;
                flags = ((Number) changed).intValue();
                if ( (flags & 3) == 2 && $composer.getSkipping()) {
                    $composer.skipToGroupEnd();
                    break;
                }
                // Indexes 6 and 8 and the default branch produce identical back arrow buttons
                // described by the back string, so those instances differ only in which one a
                // caller passes.
                IconButtonComposable.iconButton(CategoryStyles.painterResource(
                        R.drawable.ic_arrow_back_white_24dp,(Composer) $composer, 6),
                        StringResources.stringResource((Composer) $composer, R.string.back),
                        null, 0,(Composer) $composer, 8, 12);
                break;
            }
            case 7: {
                int flags;
                flags = ((Number) changed).intValue();
                if ( (flags & 3) == 2 && $composer.getSkipping()) {
                    $composer.skipToGroupEnd();
                    break;
                }
                MaterialButtons.text(StringResources.stringResource((Composer) $composer,
                        R.string.add_track_start_address),
                        null, 0, 0, null, 0, null, 0, 0, false,
                        0, 0, null,(Composer)$composer, 0,0, 262142);
                break;
            }
            case 8: {
                int flags;
                flags = ((Number) changed).intValue();
                if ( (flags & 3) == 2 && $composer.getSkipping()) {
                    $composer.skipToGroupEnd();
                    break;
                }
                IconButtonComposable.iconButton(CategoryStyles.painterResource(
                        R.drawable.ic_arrow_back_white_24dp, (Composer) $composer, 6),
                        StringResources.stringResource((Composer) $composer, R.string.back),
                        null, 0, (Composer) $composer, 8, 12);
                break;
            }
            case 9: {
                int flags;
                flags = ((Number) changed).intValue();
                if ( (flags & 3) == 2 && $composer.getSkipping()) {
                    $composer.skipToGroupEnd();
                    break;
                }
                MaterialButtons.text(StringResources.stringResource((Composer) $composer,
                        R.string.work_hours_schedule), null, 0, 0, null, 0, null, 0,
                        0, false, 0, 0, null, (Composer) $composer, 0, 0, 262142);
                break;
            }
            default: {
                int flags;
                flags = ((Number) changed).intValue();
                if ( (flags & 3) == 2 && $composer.getSkipping()) {
                    $composer.skipToGroupEnd();
                    break;
                }
                IconButtonComposable.iconButton(CategoryStyles.painterResource(
                        R.drawable.ic_arrow_back_white_24dp, (Composer) $composer, 6),
                        StringResources.stringResource((Composer) $composer, R.string.back),
                        null, 0, (Composer) $composer, 8, 12);
                break;
            }
        }
        // Returned after every branch, including the skipped ones, because Function2 must give
        // back an object and this content has no value to report.
        return Unit.INSTANCE;
    }
}
