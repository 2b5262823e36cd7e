/*
 * Computes the tint that Material elevation overlays add to surface colors. An elevation becomes
 * an alpha through a logarithmic curve, and the overlay color is layered over the base at that
 * alpha. An optional accent color is then layered at a fixed low alpha, and the base color's own
 * alpha is restored. compositeOverlayIfEnabled and compositeSurfaceOverlay apply this only when
 * overlays are enabled and the color matches the surface color.
 */
package app.theme;

import com.galviza.android.R;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class ElevationOverlayProvider {
    /**
     * Math.round(5.1) gives 5, the alpha byte (out of 255) applied to the accent color.
     */
    private static final int DEFAULT_OVERLAY_ALPHA = ((int) Math.round(5.1D));
    private final boolean enabled;
    private final int overlayAccentColor;
    private final float displayDensity;
    private final int surfaceColor;
    private final int overlayColor;

    /**
     * Theme colors that are not set fall back to 0, and an accent of 0 leaves out the accent layer
     * in compositeOverlay.
     */
    public ElevationOverlayProvider(Context context) {
        this(
                MaterialAttributes.resolveBoolean(context, com.google.android.material.R.attr.elevationOverlayEnabled, false),
                MaterialColors.getColor(context, com.google.android.material.R.attr.elevationOverlayColor, 0),
                MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0),
                MaterialColors.getColor(context, com.google.android.material.R.attr.colorSurface, 0),
                context.getResources().getDisplayMetrics().density);
    }

    /**
     * Parameter order is enabled, overlay, overlay accent, surface, density; the Context constructor must
     * pass its values in exactly that order.
     */
    public ElevationOverlayProvider(boolean enabled, int overlayColor, int overlayAccentColor, int surfaceColor,
            float displayDensity) {
        this.enabled = enabled;
        this.overlayColor = overlayColor;
        this.overlayAccentColor = overlayAccentColor;
        this.surfaceColor = surfaceColor;
        this.displayDensity = displayDensity;
    }

    /**
     * The input's alpha is forced to 255 before comparing, so a translucent surface color still
     * matches, but only when the stored surfaceColor is itself opaque.
     */
    private boolean isSurfaceColor(int color) {
        return ColorUtils.setAlphaComponent(color, 255) == this.surfaceColor;
    }

    public float calculateOverlayAlpha(float elevation) {
        float alpha = 0.0F;
        // A zero or negative density or elevation yields alpha 0, which also skips the
        // overlayAccentColor step in compositeOverlay.
        if (!(this.displayDensity <= 0.0F || elevation <= 0.0F)) {
            // Example: elevation 8 at density 2 gives log1p(4) ≈ 1.609, then (1.609 × 4.5 + 2) /
            // 100 ≈ 0.092. Reaching the cap of 1.0 needs log1p above about 21.8.
            alpha = (float) Math.log1p(elevation / this.displayDensity);
            alpha = Math.min(((alpha * 4.5F) + 2.0F) / 100.0F, 1.0F);
        }
        return alpha;
    }

    public int compositeOverlay(int color, float elevation) {
        float alpha = calculateOverlayAlpha(elevation);
        int alphaComponent = Color.alpha(color);
        // Layering works on the opaque color, and the original alpha, for example 128, is put back
        // at the end, so the overlay never changes transparency.
        color = ColorUtils.setAlphaComponent(color, 255);
        int layer = MaterialColors.layer(color, this.overlayColor, alpha);
        if ((alpha > 0.0F) && (this.overlayAccentColor != 0)) {
            layer = MaterialColors.layer(
                    layer,
                    ColorUtils.setAlphaComponent(this.overlayAccentColor, DEFAULT_OVERLAY_ALPHA)
            );
        }
        return ColorUtils.setAlphaComponent(layer, alphaComponent);
    }

    public int compositeOverlayIfEnabled(int color, float elevation) {
        if (this.enabled && this.isSurfaceColor(color)) {
            color = this.compositeOverlay(color, elevation);
        }
        return color;
    }

    public int compositeSurfaceOverlay(float elevation) {
        return this.compositeOverlayIfEnabled(this.surfaceColor, elevation);
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
