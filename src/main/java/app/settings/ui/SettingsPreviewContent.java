/*
 * Preview content shared through six singletons, one for each variant from 0 to 5. Variant 0 draws
 * the set_description_field_label text with t5_2.b. Variant 1 shows a TextInputDialog with a fixed
 * sample title and two callbacks remembered in composer slots. Variants 2 to 5 all draw the same
 * settings icon. The preview wrapper classes hold f1.g_2 wrappers around these singletons. Every
 * branch composes only when the low two bits of changed differ from 2 or E() returns false;
 * otherwise it calls V().
 */
package app.settings.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;

import b0.x1_2;

import com.synovia.mycartracks.R;

import input.TextInputDialogKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import tc.j1_2;

import util.LogFormatter;

import app.ui4.b2_2;
import app.ui4.o0_2;
import app.ui4.o3_2;
import app.ui4.p0_2;
import app.ui4.t5_2;

public final class SettingsPreviewContent implements Function2 {
    /**
     * The wrapper classes pick these singletons by name. Renaming one, or changing its variant
     * number, changes what the matching wrapper shows.
     */
    public static final SettingsPreviewContent descriptionFieldPreview = new SettingsPreviewContent(0);
    public static final SettingsPreviewContent tripDialogPreview = new SettingsPreviewContent(1);
    public static final SettingsPreviewContent settingsIconPreview = new SettingsPreviewContent(2);
    public static final SettingsPreviewContent settingsIconPreview2 = new SettingsPreviewContent(3);
    public static final SettingsPreviewContent settingsIconPreview3 = new SettingsPreviewContent(4);
    public static final SettingsPreviewContent settingsIconPreview4 = new SettingsPreviewContent(5);
    /**
     * Only 0 to 5 are used. Any value of 5 or above takes the default branch, which draws the same
     * icon as 2, 3 and 4.
     */
    public final int variant;

    public SettingsPreviewContent(int variant) {
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object rawComposer, Object changed) {
        switch (this.variant) {
        case 0:
            Composer labelComposer = (Composer) rawComposer;
            // For example, changed=2 gives 2&3=2, so the decision falls to E(). changed=3 gives 3,
            // which differs from 2, so the label is always composed.
            if ((((Number) changed).intValue() & 3) != 2 || !((ComposerImpl) labelComposer).E()) {
                String label = j1_2.H(labelComposer, R.string.set_description_field_label);
                // Only the label is passed. All other t5_2.b parameters are left at zero or null.
                t5_2.b(label, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, labelComposer, 0, 0, 262142);
            } else {
                ((ComposerImpl) labelComposer).V();
            }
            return Unit.INSTANCE;
        case 1:
            Composer dialogComposer = (Composer) rawComposer;
            if ((((Number) changed).intValue() & 3) != 2 || !((ComposerImpl) dialogComposer).E()) {
                ComposerImpl composerImpl = (ComposerImpl) dialogComposer;
                composerImpl.b0(1849434622);
                Object onValueChange = composerImpl.P();
                androidx.compose.runtime.h empty = androidx.compose.runtime.q_2.a;
                // Both callbacks capture no fields, so they are built only when the slot holds the
                // empty marker, which happens on the first composition. No key check is needed.
                if (onValueChange == empty) {
                    onValueChange = new v2.x_2(29);
                    composerImpl.l0(onValueChange);
                }
                Function1 valueChangeAction = (Function1) onValueChange;
                // endAndStartGroup is given the composer, false and the key 1849434622, and
                // returns the dismiss slot's current value. That group is closed by the p(false)
                // after this block.
                Object onDismiss = LogFormatter.endAndStartGroup(composerImpl, false, 1849434622);
                if (onDismiss == empty) {
                    onDismiss = new b2_2(16);
                    composerImpl.l0(onDismiss);
                }
                Function0 dismissAction = (Function0) onDismiss;
                composerImpl.p(false);
                // The preview uses the fixed title "Business trip to HQ" with the two remembered
                // callbacks.
                TextInputDialogKt.TextInputDialog("Business trip to HQ", valueChangeAction, dismissAction, composerImpl, 438);
            } else {
                ((ComposerImpl) dialogComposer).V();
            }
            return Unit.INSTANCE;
        case 2:
            Composer iconComposer = (Composer) rawComposer;
            if ((((Number) changed).intValue() & 3) != 2 || !((ComposerImpl) iconComposer).E()) {
                w1.b_2 painter = si.l_2.T(R.drawable.ic_settings_with_alpha_24dp, iconComposer, 6);
                String description = j1_2.H(iconComposer, R.string.settings);
                // The tint is the s field of the o0_2 value read from p0_2.a, so it follows
                // whichever value the p0_2.a local currently supplies.
                long tint = ((o0_2) ((ComposerImpl) iconComposer).j(p0_2.a)).s;
                // The icon is drawn with its modifier sized at 18 from l1.m_2.a, using the
                // settings string as its description.
                o3_2.a(painter, description, x1_2.k(l1.m_2.a, 18), tint, iconComposer, 392, 0);
            } else {
                ((ComposerImpl) iconComposer).V();
            }
            return Unit.INSTANCE;
        // Cases 3, 4 and the default repeat case 2 line for line. A change to the icon has to be
        // made in all four branches.
        case 3:
            Composer iconComposer2 = (Composer) rawComposer;
            if ((((Number) changed).intValue() & 3) != 2 || !((ComposerImpl) iconComposer2).E()) {
                w1.b_2 painter2 = si.l_2.T(R.drawable.ic_settings_with_alpha_24dp, iconComposer2, 6);
                String description2 = j1_2.H(iconComposer2, R.string.settings);
                long tint2 = ((o0_2) ((ComposerImpl) iconComposer2).j(p0_2.a)).s;
                o3_2.a(painter2, description2, x1_2.k(l1.m_2.a, 18), tint2, iconComposer2, 392, 0);
            } else {
                ((ComposerImpl) iconComposer2).V();
            }
            return Unit.INSTANCE;
        case 4:
            Composer iconComposer3 = (Composer) rawComposer;
            if ((((Number) changed).intValue() & 3) != 2 || !((ComposerImpl) iconComposer3).E()) {
                w1.b_2 painter3 = si.l_2.T(R.drawable.ic_settings_with_alpha_24dp, iconComposer3, 6);
                String description3 = j1_2.H(iconComposer3, R.string.settings);
                long tint3 = ((o0_2) ((ComposerImpl) iconComposer3).j(p0_2.a)).s;
                o3_2.a(painter3, description3, x1_2.k(l1.m_2.a, 18), tint3, iconComposer3, 392, 0);
            } else {
                ((ComposerImpl) iconComposer3).V();
            }
            return Unit.INSTANCE;
        default:
            Composer iconComposer4 = (Composer) rawComposer;
            if ((((Number) changed).intValue() & 3) != 2 || !((ComposerImpl) iconComposer4).E()) {
                w1.b_2 painter4 = si.l_2.T(R.drawable.ic_settings_with_alpha_24dp, iconComposer4, 6);
                String description4 = j1_2.H(iconComposer4, R.string.settings);
                long tint4 = ((o0_2) ((ComposerImpl) iconComposer4).j(p0_2.a)).s;
                o3_2.a(painter4, description4, x1_2.k(l1.m_2.a, 18), tint4, iconComposer4, 392, 0);
            } else {
                ((ComposerImpl) iconComposer4).V();
            }
            return Unit.INSTANCE;
        }
    }
}
