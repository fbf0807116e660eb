/*
 * Builds a horizontal home-screen button from the home_action layout: an icon, a title and a
 * subtitle separated by a colored line, all configured from XML attributes in the constructor.
 * setIcon decodes a drawable resource, tints it and remembers its id in drawableLeft. showLoading
 * swaps the icon for an animated loading drawable, and hideLoading cancels that animation and
 * calls setIcon again with the remembered id. For that restore to show anything, setIcon or the
 * habDrawableLeft attribute must have supplied an icon first. When habScaleTouch is set, a touch
 * listener enlarges the icon on press and shrinks it back on release.
 */
package com.evleto.android.core.ui.home;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleto.android.core.R;
import com.evleto.android.core.ui.TouchStateListener;
import com.evleto.android.core.utils.Logger;
import com.lormevo.android.widgets.ScrollerCallbacks;
import com.lormevo.android.widgets.drawables.ImageFilters;
import com.lormevo.android.widgets.fonts.FontProvider;
import com.lormevo.android.widgets.fonts.FontStyle;

/**
 * Home screen action button with icon, title, subtitle and optional loading state.
 */
public class HomeActionButton extends LinearLayout implements ScrollerCallbacks {

    /**
     * Set true by showLoading and false by hideLoading; only those two methods change it here.
     */
    private boolean loading = false;

    /**
     * Loaded once in the constructor and reused by every showLoading call; the animator changes
     * its level property.
     */
    private Drawable loadingDrawable = null;
    /**
     * The current level animator, or null before the first showLoading; it is kept so a later
     * showLoading or hideLoading can cancel it.
     */
    private ObjectAnimator rotationAnim = null;

    /**
     * The tinted bitmap most recently produced by setIcon and shown in the icon view.
     */
    private Bitmap iconBitmap;

    /**
     * Duration in milliseconds for both the press-grow and the release-shrink icon animations.
     */
    private int animationDuration = 200;

    /**
     * The animation the touch listener last applied to the icon. It is null before the first press
     * and again after a shrink finishes, so a release without a prior press does nothing.
     */
    private ScaleAnimation scaleAnimation;

    private boolean scaleOnTouch = false;

    private ViewGroup container;

    private ImageView icon;

    private TextView title;

    private TextView subtitle;

    private String subtitleText;

    private String titleText;

    private int separatorColor;

    /**
     * Resource id of the icon drawable, where 0 means none was given in XML. setIcon updates it
     * and hideLoading uses it to put the icon back.
     */
    private int drawableLeft;

    private int iconOffset;

    /**
     * Read from the onlyTitle attribute; when true the subtitle is hidden and the icon and title
     * are centered.
     */
    private boolean titleOnly;

    public HomeActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Clipping is turned off so the icon, scaled to 1.3 times around its center on touch, can
        // draw past this view's bounds and padding instead of being cut off.
        setOrientation(LinearLayout.HORIZONTAL);
        setClipChildren(false);
        setClipToPadding(false);

        // default params
        separatorColor = getResources().getColor(R.color.as_divider_color);

        // Inflating with this as the root attaches the layout's children directly, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.home_action, this);

        container = (ViewGroup) findViewById(R.id.ha_container);
        icon = (ImageView) findViewById(R.id.ha_icon);
        title = (TextView) findViewById(R.id.ha_title);
        subtitle = (TextView) findViewById(R.id.ha_subtitle);
        title.setTypeface(FontProvider.FontManager.getInstance().getTypeface(FontStyle.MAIN_LIGHT));
        subtitle.setTypeface(FontProvider.FontManager.getInstance().getTypeface(FontStyle.SANS_LIGHT));

        loadingDrawable = getResources().getDrawable(R.drawable.loading_rotate_light);

        // check for parameters
        if (attrs != null) {
            // Attributes that are absent keep their defaults: separatorColor falls back to the
            // resource color read above, the booleans to false, drawableLeft to 0 and the texts to
            // null.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HomeActionButton);
            if (ta != null) {
                drawableLeft = ta.getResourceId(R.styleable.HomeActionButton_habDrawableLeft, 0);
                titleText = ta.getString(R.styleable.HomeActionButton_habTitle);
                subtitleText = ta.getString(R.styleable.HomeActionButton_habSubtitle);
                separatorColor = ta.getColor(R.styleable.HomeActionButton_habSeparatorColor, separatorColor);
                scaleOnTouch = ta.getBoolean(R.styleable.HomeActionButton_habScaleTouch, false);
                titleOnly = ta.getBoolean(R.styleable.HomeActionButton_onlyTitle, false);

                if (titleOnly) {
                    subtitle.setVisibility(GONE);
                }
            }
            // Recycling hands the TypedArray back to the framework; every value needed has already
            // been copied into fields.
            ta.recycle();
        }

        // Applied after attribute parsing so that a habSeparatorColor value overrides the default
        // color.
        findViewById(R.id.ha_separator).setBackgroundColor(separatorColor);

        // Only a nonzero id is decoded, so without habDrawableLeft the icon view keeps whatever
        // the layout gives it.
        if (drawableLeft != 0) {
            setIcon(drawableLeft, iconOffset);
        }
        title.setText(titleText);
        subtitle.setText(subtitleText);

        // For a title-only button the icon is centered and the margins between icon and text
        // container are removed, so the remaining content sits centered instead of leaning to one
        // side.
        if (titleOnly) {
            LayoutParams imgParams = (LayoutParams) icon.getLayoutParams();
            imgParams.gravity = Gravity.CENTER;
            imgParams.rightMargin = 0;

            LayoutParams containerParams = (LayoutParams) container.getLayoutParams();
            containerParams.leftMargin = 0;

            title.setGravity(Gravity.CENTER);
        }

        // The listener is installed only when habScaleTouch is true; otherwise the icon is never
        // scaled.
        if (scaleOnTouch) {
            setOnTouchListener(new TouchStateListener() {
                @Override
                public void onTouchStateChanged(boolean touchState) {
                    if (touchState) {
                        // On press the icon grows from 1.0 to 1.3 about its center, and fill-after
                        // keeps it at 1.3 while the finger stays down.
                        scaleAnimation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnimation.setDuration(animationDuration);
                        scaleAnimation.setFillAfter(true);
                        icon.startAnimation(scaleAnimation);
                    } else if (scaleAnimation != null) {
                        // On release a grow that is still running is cancelled. The shrink always
                        // starts at 1.3, so after a quick tap the icon jumps to full size before
                        // shrinking back.
                        if (!scaleAnimation.hasEnded()) {
                            scaleAnimation.cancel();
                        }
                        scaleAnimation = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Clearing the field ends the cycle, so a further release before a
                                // new press is ignored.
                                scaleAnimation = null;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        scaleAnimation.setDuration(animationDuration);
                        icon.startAnimation(scaleAnimation);
                    }
                }
            });
        }

    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setSubtitle(int resId) {
        // When Logger.getScreenWidth() is 480 or less, line breaks in the subtitle string become
        // spaces, so "Fast\nDelivery" is shown as "Fast Delivery". Wider screens keep the resource
        // text unchanged.
        if (Logger.getScreenWidth() <= 480) {
            final String text = getResources().getString(resId);
            subtitle.setText(text.replace("\n", " "));
        } else {
            subtitle.setText(resId);
        }
    }

    /**
     * Decodes the resource into a new bitmap, tints it with as_image_color, and records res so
     * that hideLoading can restore this icon.
     */
    public void setIcon(int res, int selectedRes) {
        drawableLeft = res;
        iconBitmap = ImageFilters.ImageTint.tint(BitmapFactory.decodeResource(getResources(), res), getResources().getColor(R.color.as_image_color), false);
        icon.setImageBitmap(iconBitmap);
    }


    @Override
    public void showLoading() {
        // turn on loading state
        loading = true;

        // start rotation
        icon.setImageDrawable(loadingDrawable);
        // Sweeps the drawable level over 0..10000 once every 800 ms. The linear interpolator keeps
        // the speed even, and it repeats until hideLoading.
        if (rotationAnim != null) {
            // A running animator from an earlier call is cancelled first so that two animators
            // never drive the same drawable.
            rotationAnim.cancel();
        }
        rotationAnim = ObjectAnimator.ofInt(loadingDrawable, "level", 0, 10000);
        rotationAnim.setInterpolator(new LinearInterpolator());
        rotationAnim.setDuration(800);
        rotationAnim.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnim.start();
    }

    @Override
    public void hideLoading(Runnable onLoadingStopped) {
        loading = false;
        if (rotationAnim != null) {
            rotationAnim.cancel();
        }
        // The icon is rebuilt by decoding drawableLeft again rather than by reusing the cached
        // bitmap.
        setIcon(drawableLeft, 0);
    }
}
