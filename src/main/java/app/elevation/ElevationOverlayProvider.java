/*
 * Computes an elevation-tinted background color from theme attributes that are read once at
 * construction. calculateOverlayColor changes a background only when the overlay is enabled and
 * the background's opaque form equals the surface color; all other backgrounds come back
 * unchanged.
 */
package app.elevation;

import android.content.Context;
import android.graphics.Color;

import colors.ColorUtils;

import common.CallbackBase;

import theme.ElevationAttrs;

import util.EmojiCompatLoader;

public final class ElevationOverlayProvider
{
    public final boolean enabled;
    public final int overlayColor;
    public final int accentColor;
    public final int surfaceColor;
    public final float density;
    /**
     * Math.round(5.1) gives 5, the alpha applied to the accent color before compositing.
     */
    public static final int ELEVATION_ALPHA_OFFSET = (int)Math.round(5.1);


    public ElevationOverlayProvider(Context context) {
        super();
        this.enabled=EmojiCompatLoader.resolveBoolean(context, ElevationAttrs.elevationOverlayEnabled, false);
        this.overlayColor=CallbackBase.resolveColor(context, ElevationAttrs.elevationOverlayColor, 0);
        this.accentColor=CallbackBase.resolveColor(context, ElevationAttrs.elevationOverlayAccentColor, 0);
        this.surfaceColor=CallbackBase.resolveColor(context, ElevationAttrs.colorSurface, 0);
        this.density =context.getResources().getDisplayMetrics().density;
    }

    public int calculateOverlayColor(float elevation, int backgroundColor) {
        float overlayActivatedProportion;
        if(this.enabled&&ColorUtils.setAlphaComponent(backgroundColor, 255)==this.surfaceColor) {
            if(this.density<=0f||elevation<=0f) {
                overlayActivatedProportion=0f;
            }
            else {
                // Elevation is divided by density and then mapped logarithmically. For example,
                // elevation 8 with density 2 gives log1p(4) ≈ 1.609; times 4.5 plus 2 is about
                // 9.24, and over 100 that is a proportion of 0.0924, capped at 1.
                overlayActivatedProportion=Math.min((((float)Math.log1p(((double)(elevation/this.density)))) *4.5f+2f)/100f,1f);
            }

            int alpha=Color.alpha(backgroundColor);
            int opaque= ColorUtils.setAlphaComponent(backgroundColor, 255);
            int meOnToThis=CallbackBase.layer(overlayActivatedProportion,opaque, this.overlayColor);
            if(overlayActivatedProportion> 0f) {
                if(this.accentColor!= 0) {
                    meOnToThis= ColorUtils.compositeColors(ColorUtils.setAlphaComponent(this.accentColor, ElevationOverlayProvider.ELEVATION_ALPHA_OFFSET), meOnToThis);
                }
            }

            // The background's original alpha is restored, so translucent inputs keep their
            // transparency.
            return ColorUtils.setAlphaComponent(meOnToThis,alpha);
        }
        else {
            return backgroundColor;
        }

    }
}
