/*
 * Draws one themed button around the stored click action, with classId picking the button kind and
 * the theme key. Cases 0, 4 and 5 draw an icon button with onPrimaryColorKey, headerColorKey and
 * dialogTextKey. Cases 1, 2 and 3 draw a text button with onBackgroundColorKey, dividerColorKey
 * and cardTextKey. Any other classId draws a top bar styled with dialogColorKey whose navigation
 * slot is a remembered case 5 instance over the same action.
 */
package app.addtrack;

import androidx.compose.runtime.r_2;
import androidx.compose.runtime.x_2;

import app.composition.ComposableLambdas;
import app.composition.CompositionKey;
import app.ui4.AppButton;
import app.ui4.AppScaffold;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ThemedContentLambda implements Function2 {
    // selects which branch of invoke() runs
    public final int classId;
    /**
     * The click action passed unchanged to the button each branch draws, and to the nested
     * instance in the default branch.
     */
    public final Function0<Unit> $content;

    public ThemedContentLambda(int classId, Function0 function0) {
        this.classId = classId;
        this.$content = function0;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.classId) {
            case 0:
                r_2 composer = (r_2) composerArg;
                int changed = ((Number) changedArg).intValue();
                // Every branch shares this test: changed 10 gives 10 & 3 = 2, so E() decides
                // whether to skip and call V(), while changed 4 gives 0 and always draws.
                if ((changed & 3) != 2 || !((x_2) composer).E()) {
                    CompositionKey compositionKey = ThemeTokensA.onPrimaryColorKey;
                    Function0<Unit> function0 = this.$content;
                    AppButton.iconButton(function0, null, false, null, null, compositionKey, composer, 1572864, 62);
                } else {
                    ((x_2) composer).V();
                }
                return Unit.INSTANCE;
            // Cases 1 to 3 differ only in the theme key passed to textButton.
            case 1:
                r_2 composer2 = (r_2) composerArg;
                int changed2 = ((Number) changedArg).intValue();
                if ((changed2 & 3) != 2 || !((x_2) composer2).E()) {
                    CompositionKey compositionKey2 = ThemeTokensA.onBackgroundColorKey;
                    Function0<Unit> function02 = this.$content;
                    AppButton.textButton(function02, null, false, null, null, null, compositionKey2, composer2, 805306368, 510);
                } else {
                    ((x_2) composer2).V();
                }
                return Unit.INSTANCE;
            case 2:
                r_2 composer3 = (r_2) composerArg;
                int changed3 = ((Number) changedArg).intValue();
                if ((changed3 & 3) != 2 || !((x_2) composer3).E()) {
                    CompositionKey compositionKey3 = ThemeTokensA.dividerColorKey;
                    Function0<Unit> function03 = this.$content;
                    AppButton.textButton(function03, null, false, null, null, null, compositionKey3, composer3, 805306368, 510);
                } else {
                    ((x_2) composer3).V();
                }
                return Unit.INSTANCE;
            case 3:
                r_2 composer4 = (r_2) composerArg;
                int changed4 = ((Number) changedArg).intValue();
                if ((changed4 & 3) != 2 || !((x_2) composer4).E()) {
                    CompositionKey compositionKey4 = ThemeTokensB.cardTextKey;
                    Function0<Unit> function04 = this.$content;
                    AppButton.textButton(function04, null, false, null, null, null, compositionKey4, composer4, 805306368, 510);
                } else {
                    ((x_2) composer4).V();
                }
                return Unit.INSTANCE;
            // Cases 4 and 5 repeat case 0 with other theme keys.
            case 4:
                r_2 composer5 = (r_2) composerArg;
                int changed5 = ((Number) changedArg).intValue();
                if ((changed5 & 3) != 2 || !((x_2) composer5).E()) {
                    CompositionKey compositionKey5 = ThemeTokensB.headerColorKey;
                    Function0<Unit> function05 = this.$content;
                    AppButton.iconButton(function05, null, false, null, null, compositionKey5, composer5, 1572864, 62);
                } else {
                    ((x_2) composer5).V();
                }
                return Unit.INSTANCE;
            case 5:
                r_2 composer6 = (r_2) composerArg;
                int changed6 = ((Number) changedArg).intValue();
                if ((changed6 & 3) != 2 || !((x_2) composer6).E()) {
                    CompositionKey compositionKey6 = ThemeTokensC.dialogTextKey;
                    Function0<Unit> function06 = this.$content;
                    AppButton.iconButton(function06, null, false, null, null, compositionKey6, composer6, 1572864, 62);
                } else {
                    ((x_2) composer6).V();
                }
                return Unit.INSTANCE;
            // Reached for classId 6 or any value outside 0 to 5.
            default:
                r_2 composer7 = (r_2) composerArg;
                int changed7 = ((Number) changedArg).intValue();
                if ((changed7 & 3) != 2 || !((x_2) composer7).E()) {
                    CompositionKey compositionKey7 = ThemeTokensC.dialogColorKey;
                    Function0<Unit> function07 = this.$content;
                    // The nested lambda is created with the same $content, so the top bar's
                    // navigation button runs the same action as this instance.
                    AppScaffold.topBar(compositionKey7, null, ComposableLambdas.rememberLambda(67678303, new ThemedContentLambda(5, function07), composer7), null, 0.0f, null, null, null, composer7, 390, 506);
                } else {
                    ((x_2) composer7).V();
                }
                return Unit.INSTANCE;
        }
    }
}
