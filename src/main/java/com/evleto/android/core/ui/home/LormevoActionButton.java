/*
 * Styles a button's fill, stroke and corner radius through ButtonStyleApplier and manages tinted
 * or state-selected left and right compound icons, plus a rotating loading spinner that
 * temporarily replaces them. Drawable resource ids live in six fields set from XML attributes or
 * the setter methods. Icons are rebuilt from those ids only by refreshDrawables, rebuildDrawables
 * or resetStyle, which store the results in leftDrawable and rightDrawable. showLoadingIndicator
 * swaps those icons for loadingDrawable, and hideLoadingIndicator puts the stored ones back.
 */
package com.evleto.android.core.ui.home;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.evleto.android.core.R;
import com.evleto.android.core.ui.widgets.buttons.CustomButton;
import com.evleto.android.core.utils.LayoutUtils;
import com.evleto.android.core.utils.graphics.ColorResolver;
import com.lormevo.android.widgets.buttons.ButtonStyler.ButtonStyleApplier;
import com.lormevo.android.widgets.drawables.ImageFilters.ImageTint;

public class LormevoActionButton extends CustomButton {
    private boolean isLoading = false;
    private Drawable leftDrawable = null;
    private Drawable rightDrawable = null;
    private Drawable loadingDrawable = null;
    private ObjectAnimator loadingAnimator = null;
    /**
     * Read from XML once in the constructor; picks which spinner drawable is loaded.
     */
    private boolean darkLoading = false;
    /**
     * When false, applyColorStyle and resetStyle use a radius of 0; a change takes effect only at
     * their next call.
     */
    private boolean showRadius = true;
    /**
     * Resource ids; 0 means no drawable on that side, or no disabled variant.
     */
    private int leftDrawableId;
    private int leftSelectedDrawableId;
    private int leftDisabledDrawableId;
    private int rightDrawableId;
    private int rightSelectedDrawableId;
    private int rightDisabledDrawableId;

    public LormevoActionButton(Context context) {
        this(context, null);
    }

    public LormevoActionButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public LormevoActionButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        if (attributeSet != null) {
            TypedArray am = context.obtainStyledAttributes(attributeSet, R.styleable.LormevoActionButton);
            if (am != null) {
                // The defaults array is read by position: normal, selected, stroke,
                // stroke-selected.
                int[] defaultColors = getDefaultColors();
                int defaultRadius = getDefaultRadius();
                int normalColor = am.getColor(R.styleable.LormevoActionButton_btnNormalColor, defaultColors[0]);
                int selectedColor = am.getColor(R.styleable.LormevoActionButton_btnSelectedColor, defaultColors[1]);
                int strokeColor = am.getColor(R.styleable.LormevoActionButton_btnStrokeColor, defaultColors[2]);
                int strokeSelectedColor = am.getColor(R.styleable.LormevoActionButton_btnStrokeSelectedColor, defaultColors[3]);
                this.darkLoading = am.getBoolean(R.styleable.LormevoActionButton_darkLoading, false);
                // hasCircleEnds overrides btnRadius with half of what LayoutUtils.measureHeight
                // returns for this button, which rounds the ends; otherwise btnRadius or the
                // image_corner_radius default is used.
                int radius = am.getBoolean(R.styleable.LormevoActionButton_hasCircleEnds, false) ? LayoutUtils.measureHeight(this) / 2 : am.getDimensionPixelOffset(R.styleable.LormevoActionButton_btnRadius, defaultRadius);
                String border = am.getString(R.styleable.LormevoActionButton_btnBorder);
                // A missing or empty btnBorder, or exactly "true", keeps the border; any other
                // text, such as "false" or "TRUE", removes it.
                boolean hasBorder = TextUtils.isEmpty(border) || "true".equals(border);
                this.leftDrawableId = am.getResourceId(R.styleable.LormevoActionButton_drawableLeft, 0);
                this.leftSelectedDrawableId = am.getResourceId(R.styleable.LormevoActionButton_drawableLeftSelected, 0);
                this.leftDisabledDrawableId = am.getResourceId(R.styleable.LormevoActionButton_drawableLeftDisabled, 0);
                this.rightDrawableId = am.getResourceId(R.styleable.LormevoActionButton_drawableRight, 0);
                this.rightSelectedDrawableId = am.getResourceId(R.styleable.LormevoActionButton_drawableRightSelected, 0);
                this.rightDisabledDrawableId = am.getResourceId(R.styleable.LormevoActionButton_drawableRightDisabled, 0);
                ButtonStyleApplier.applyStyle(normalColor, selectedColor, strokeColor, strokeSelectedColor, radius, this, hasBorder);
                // Icons are tinted with the same normal and selected colours as the fill, and are
                // built only when at least one side has an id.
                if (!(this.leftDrawableId == 0 && this.rightDrawableId == 0)) {
                    refreshDrawables(normalColor, selectedColor);
                }
            }
            am.recycle();
        }
        // Loaded even when no attributes are given, so buttons created in code also have a spinner
        // ready.
        this.loadingDrawable = this.darkLoading ? getResources().getDrawable(R.drawable.loading_rotate_dark) : getResources().getDrawable(R.drawable.loading_rotate_light);
    }

    /* Builds a selector from the normal, selected and optional disabled drawables. */
    private Drawable createSelector(int normalId, int selectedId, int disabledId) {
        StateListDrawable selector = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match, so pressed and selected win
        // over disabled, and the empty state set added last is the fallback; pressed and selected
        // share the selected drawable.
        selector.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(selectedId));
        selector.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(selectedId));
        // With disabledId 0 no disabled entry is added, so a disabled button shows the normal
        // drawable.
        if (disabledId != 0) {
            selector.addState(new int[]{-android.R.attr.state_enabled}, getResources().getDrawable(disabledId));
        }
        selector.addState(new int[0], getResources().getDrawable(normalId));
        return selector;
    }

    public void applyColorStyle(int selectedColor) {
        // The argument goes into the first colour slot of ButtonStyleApplier, the slot
        // getDefaultColors fills with white; icons are then tinted main_color, and white when
        // selected.
        ButtonStyleApplier.applyStyle(selectedColor, getResources().getColor(R.color.main_color), getResources().getColor(R.color.gray), getResources().getColor(R.color.main_color), this.showRadius ? getResources().getDimensionPixelSize(R.dimen.image_corner_radius) : 0, this, true);
        refreshDrawables(getResources().getColor(R.color.main_color), getResources().getColor(R.color.white));
    }

    protected int[] getDefaultColors() {
        return new int[]{getResources().getColor(R.color.white), getResources().getColor(R.color.main_color), getResources().getColor(R.color.btn_border), getResources().getColor(R.color.main_color)};
    }

    protected int getDefaultRadius() {
        return getResources().getDimensionPixelSize(R.dimen.image_corner_radius);
    }

    public void hideLoadingIndicator() {
        this.isLoading = false;
        if (this.loadingAnimator != null) {
            this.loadingAnimator.cancel();
        }
        // Restores the icons last built by rebuildDrawables, either of which may be null.
        setCompoundDrawablesWithIntrinsicBounds(this.leftDrawable, null, this.rightDrawable, null);
    }

    public void refreshDrawables(int drawableColor, int drawableSelectedColor) {
        rebuildDrawables(drawableColor, drawableSelectedColor, true);
    }

    public void rebuildDrawables(int drawableColor, int drawableSelectedColor, boolean isFill) {
        // Both sides are cleared first, so a side whose id is 0 ends up with no drawable.
        this.leftDrawable = null;
        this.rightDrawable = null;
        if (this.leftDrawableId != 0) {
            // isFill tints the normal and selected ids with the two colours and joins them with
            // ImageTint.createStateDrawable, ignoring the disabled id; false builds an untinted
            // selector that does use it.
            this.leftDrawable = isFill ? ImageTint.createStateDrawable(ColorResolver.getInstance().getTintedDrawable(this.leftDrawableId, drawableColor), ColorResolver.getInstance().getTintedDrawable(this.leftSelectedDrawableId, drawableSelectedColor)) : createSelector(this.leftDrawableId, this.leftSelectedDrawableId, this.leftDisabledDrawableId);
        }
        if (this.rightDrawableId != 0) {
            this.rightDrawable = isFill ? ImageTint.createStateDrawable(ColorResolver.getInstance().getTintedDrawable(this.rightDrawableId, drawableColor), ColorResolver.getInstance().getTintedDrawable(this.rightSelectedDrawableId, drawableSelectedColor)) : createSelector(this.rightDrawableId, this.rightSelectedDrawableId, this.rightDisabledDrawableId);
        }
        // Replaces whatever compound drawables are shown, the loading spinner included.
        setCompoundDrawablesWithIntrinsicBounds(this.leftDrawable, null, this.rightDrawable, null);
    }

    public void resetStyle() {
        resetStyle(true);
    }

    public void resetStyle(boolean fill) {
        ButtonStyleApplier.applyStyle(getResources().getColor(R.color.white), getResources().getColor(R.color.main_color), getResources().getColor(R.color.gray), getResources().getColor(R.color.main_color), this.showRadius ? getResources().getDimensionPixelSize(R.dimen.image_corner_radius) : 0, this, true);
        // Same fill and stroke as applyColorStyle, with white as the first colour; fill chooses
        // tinted icons or the untinted selector.
        rebuildDrawables(getResources().getColor(R.color.main_color), getResources().getColor(R.color.white), fill);
    }

    public void setDrawableColors(int unselectedId, int selectedId) {
        // Despite its name, it sets the right-side ids and clears the right disabled id.
        setRightDrawableIds(unselectedId, selectedId, 0);
    }

    /**
     * Only stores the ids; call refreshDrawables, rebuildDrawables or resetStyle to show them.
     */
    public void setLeftDrawableIds(int unselectedId, int selectedId, int disabledId) {
        this.leftDrawableId = unselectedId;
        this.leftSelectedDrawableId = selectedId;
        this.leftDisabledDrawableId = disabledId;
    }

    public void setRightDrawableIds(int unselectedId, int selectedId, int disabledId) {
        this.rightDrawableId = unselectedId;
        this.rightSelectedDrawableId = selectedId;
        this.rightDisabledDrawableId = disabledId;
    }

    public void setShowRadius(boolean showRadius) {
        this.showRadius = showRadius;
    }

    /**
     * The spinner goes on the right when there is a right drawable, otherwise on the left. Its
     * level sweeps the full Drawable range 0–10000 every 800 ms at constant speed, and repeats
     * until hideLoadingIndicator.
     */
    public void showLoadingIndicator() {
        this.isLoading = true;
        if (this.rightDrawable != null) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, this.loadingDrawable, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(this.loadingDrawable, null, null, null);
        }
        if (this.loadingAnimator != null) {
            // Cancelling the previous animator leaves only one animator driving the shared
            // loadingDrawable.
            this.loadingAnimator.cancel();
        }
        this.loadingAnimator = ObjectAnimator.ofInt(this.loadingDrawable, "level", 0, 10000);
        this.loadingAnimator.setInterpolator(new LinearInterpolator());
        this.loadingAnimator.setDuration(800);
        this.loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        this.loadingAnimator.start();
    }
}
