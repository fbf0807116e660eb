/*
 * Robolectric tests, drawn with native graphics, for the small home-screen widgets: a
 * new-restaurants strip, a menu search list, a map info window, and two styled action buttons.
 * Each test builds one widget on a bare Activity and feeds it Gson-parsed JSON or a built
 * attribute set. Most then attach the widget through show() so layout and posted work run before
 * the assertions. Loads that finish later, such as the shop logo, are polled with awaitUntil
 * rather than waited on for a fixed time.
 */
package com.evleto.android.core.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evleto.android.core.App;
import com.evleto.android.core.R;
import com.evleto.android.core.data.MenuItem;
import com.evleto.android.core.data.ShopListItem;
import com.evleto.android.core.model.Shop;
import com.evleto.android.core.model.SearchLocation;
import com.evleto.android.core.utils.AppSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import static com.evleto.android.core.Backend.awaitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListWidgetsTest {

    /**
     * One Gson instance serves the json() helper and the inline fromJson calls.
     */
    private final Gson gson = new Gson();
    /**
     * setup() takes the activity through its start-up lifecycle, so widgets can be attached and
     * their clicks can start activities.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The TypeToken carries the generic element type, so Gson builds a List of ShopListItem or
     * MenuItem instead of untyped maps.
     */
    private <T> T json(String json, TypeToken<T> type) {
        return gson.fromJson(json, type.getType());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The fixed 480x800 size gives the widget a definite area to lay out in, and idling the main
     * looper for 100 ms runs the layout passes and any tasks posted in that window.
     */
    private void show(View view) {
        activity.setContentView(view, new ViewGroup.LayoutParams(480, 800));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void newRestaurantsShowTheShopsAndATapOpensTheShopForDeliveryFromHome() throws Exception {
        // The saved location becomes the current one, and its coordinates are the lat and lon that
        // appear in the shop link asserted at the end.
        App.getInstance().getAppState().getLocationHistory().saveLocation(
                gson.fromJson("{\"street\":\"Piata Sfatului\",\"latitude\":45.6425,\"longitude\":25.5884}", SearchLocation.class), "test");
        NewRestaurantsView view = new NewRestaurantsView(activity, null);
        // Only the first shop has a logo URI, so the second row shows what a shop without one
        // gets.
        view.setRestaurantLocations(json("[{\"id\":\"s1\",\"name\":\"Pizza Centru\",\"subtitle\":\"Pizza\","
                + "\"logo\":\"android.resource://com.evleto.android.core/drawable/splash_delivery\"},"
                + "{\"id\":\"s2\",\"name\":\"Sushi Bar\",\"subtitle\":\"Sushi\"}]", new TypeToken<List<ShopListItem>>() {}));
        show(view);

        assertEquals(View.GONE, view.findViewById(R.id.nr_loading).getVisibility());
        // The list holds one child per shop, in the order given, so child 1 is the Sushi Bar row.
        ViewGroup list = (ViewGroup) view.findViewById(R.id.nr_recyler);
        assertEquals(2, list.getChildCount());
        assertEquals("Sushi Bar", text(list.getChildAt(1), R.id.nri_title));
        assertEquals("Sushi", text(list.getChildAt(1), R.id.nri_subtitle));
        // The logo arrives scaled to fit search_place_logo; a shop without one keeps the placeholder.
        final ImageView logo = (ImageView) list.getChildAt(0).findViewById(R.id.nri_image);
        final int size = activity.getResources().getDimensionPixelSize(R.dimen.search_place_logo);
        // The logo loads off the main flow, so the test polls until the image holds a bitmap whose
        // width equals the search_place_logo size in pixels.
        awaitUntil(() -> logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == size);
        assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.nri_image)).getDrawable());

        // Tapping row 0 opens shop s1. The link carries type=delivery and source=home, plus the
        // coordinates saved at the start.
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://evleto.ro/shops/s1?type=delivery&source=home&lat=45.6425&lon=25.5884", intent.getDataString());
    }

    @Test
    public void searchItemsShowMenuItemsAsProductsTaggedWithTheirIds() {
        // The default locale is global to the JVM, so it is put back in finally to keep other
        // tests from seeing US or German.
        Locale device = Locale.getDefault();
        try {
            // Prices are in the app's region currency, whatever the device's locale.
            for (Locale locale : new Locale[]{Locale.US, Locale.GERMANY}) {
                Locale.setDefault(locale);
                SearchItemsView view = new SearchItemsView(activity, null);
                view.setItems(json("[{\"id\":\"41\",\"name\":\"Margherita\",\"description\":\"Tomato, mozzarella\",\"price\":24.5},"
                        + "{\"id\":\"42\",\"name\":\"Lemonade\",\"price\":9}]", new TypeToken<List<MenuItem>>() {}));
                show(view);

                assertEquals(View.GONE, view.findViewById(R.id.src_loading).getVisibility());
                // Each product row is tagged "menu_item_tag" plus its menu item id, which is how
                // single rows are found.
                View row = view.findViewWithTag("menu_item_tag41");
                assertEquals("Margherita", text(row, R.id.pi_name));
                assertEquals("Tomato, mozzarella", text(row, R.id.pi_description));
                // A price of 24.5 is shown with two decimals and the RON suffix.
                assertEquals("24.50 RON", text(row, R.id.pi_price));
                assertEquals("Lemonade", text(view.findViewWithTag("menu_item_tag42"), R.id.pi_name));
            }
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void infoWindowShowsTheShopAndWidensAroundItsCentre() {
        CustomInfoWindow window = new CustomInfoWindow(activity, null);
        Shop shop = gson.fromJson("{\"name\":\"Pizza Centru\",\"alternateName\":\"Centru\","
                + "\"address\":{\"street\":\"Piata Sfatului 1\",\"city\":\"Brasov\"}}", Shop.class);
        window.setLocation(shop);
        assertEquals("Pizza Centru", text(window, R.id.marker_label));
        assertEquals("Piata Sfatului 1, Brasov", text(window, R.id.marker_address));
        // The app config is shared state, so the branded flag is cleared in finally. With it set,
        // the label uses alternateName instead of name.
        AppSettings.getAppConfig().setBrandedEnabled(true);
        try {
            // The label is chosen when setLocation runs, so the shop must be set again for the
            // flag to take effect.
            window.setLocation(shop);
            assertEquals("Centru", text(window, R.id.marker_label));
        } finally {
            AppSettings.getAppConfig().setBrandedEnabled(false);
        }

        FrameLayout map = new FrameLayout(activity);
        map.addView(window, new FrameLayout.LayoutParams(100, 60));
        show(map);
        // The window starts 100 px wide inside a FrameLayout standing in for the map.
        window.setOriginalWidth(100);
        final boolean[] ended = {false};
        window.animateIn(50, 20, true, () -> ended[0] = true);
        // After 300 ms of looper time, the entry animation has finished and its end callback has
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        int expanded = activity.getResources().getDimensionPixelSize(R.dimen.marker_width);
        assertTrue(ended[0]);
        assertEquals(expanded, window.getLayoutParams().width);
        // Translation plus half the expanded width is the window's centre, given a left edge at 0.
        // The assertion pins that centre at 100 px whatever marker_width is.
        assertEquals(100f, window.getTranslationX() + expanded / 2f, 0.01f);
        assertEquals(1f, window.getAlpha(), 0f);

        // Showing it again while it hides stops the hiding: it ends shown, without the hiding's end.
        window.animateOut(true, () -> ended[0] = false);
        window.animateIn(50, 20, true, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // ended is still true, so animateOut's end callback, which would set it to false, never
        // ran.
        assertTrue(ended[0]);
        assertEquals(1f, window.getAlpha(), 0f);
    }

    /**
     * This reads the tint colour. It fails with a ClassCastException if the drawable's filter is
     * not a PorterDuffColorFilter, and with a NullPointerException if there is no filter.
     */
    private static int tint(Drawable drawable) {
        return ((PorterDuffColorFilter) drawable.getColorFilter()).getColor();
    }

    @Test
    public void actionButtonStylesItselfFromAttributesAndLoadingSwapsItsDrawables() {
        LormevoActionButton button = new LormevoActionButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.btnNormalColor, "#112233")
                .addAttribute(R.attr.btnSelectedColor, "#445566")
                .addAttribute(R.attr.drawableLeft, "@drawable/splash_delivery")
                .addAttribute(R.attr.drawableLeftSelected, "@drawable/splash_pickup")
                .addAttribute(R.attr.drawableRight, "@drawable/splash_continue")
                .addAttribute(R.attr.drawableRightSelected, "@drawable/splash_address")
                .build());
        // The background's current layer is a GradientDrawable. "#112233" parses as opaque, hence
        // 0xFF112233.
        assertEquals(0xFF112233, ((GradientDrawable) button.getBackground().getCurrent()).getColor().getDefaultColor());
        Drawable left = button.getCompoundDrawables()[0];
        Drawable right = button.getCompoundDrawables()[2];
        assertEquals(0xFF112233, tint(left.getCurrent()));
        // Selecting the button switches the background and both side drawables to the selected
        // colour.
        button.setSelected(true);
        assertEquals(0xFF445566, tint(left.getCurrent()));
        assertEquals(0xFF445566, tint(right.getCurrent()));
        assertEquals(0xFF445566, ((GradientDrawable) button.getBackground().getCurrent()).getColor().getDefaultColor());

        // While loading, the left drawable is removed and the right one becomes a RotateDrawable.
        // Hiding brings back the very same drawable objects.
        button.showLoadingIndicator();
        assertNull(button.getCompoundDrawables()[0]);
        assertTrue(button.getCompoundDrawables()[2] instanceof RotateDrawable);
        button.hideLoadingIndicator();
        assertSame(left, button.getCompoundDrawables()[0]);
        assertSame(right, button.getCompoundDrawables()[2]);
    }

    @Test
    @Config(qualifiers = "w320dp-mdpi")
    public void homeActionButtonShowsTitleSubtitleTintedIconAndLoading() {
        HomeActionButton button = new HomeActionButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.habTitle, "Delivery")
                .addAttribute(R.attr.habDrawableLeft, "@drawable/checkout_visa")
                .build());
        button.setSubtitle(R.string.home_delivery_subtitle);
        assertEquals("Delivery", text(button, R.id.ha_title));
        assertEquals("Food brought to your door", text(button, R.id.ha_subtitle));
        ImageView icon = (ImageView) button.findViewById(R.id.ha_icon);
        Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // The icon's centre pixel equals as_image_color, which shows the icon is recoloured into
        // its own bitmap.
        int white = activity.getResources().getColor(R.color.as_image_color);
        assertEquals(white, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));

        button.showLoading();
        assertTrue(icon.getDrawable() instanceof RotateDrawable);
        // After loading, the icon is a new bitmap rather than the old one, yet it is recoloured to
        // the same centre colour.
        button.hideLoading(null);
        Drawable restored = icon.getDrawable();
        assertNotSame(bitmap, ((BitmapDrawable) restored).getBitmap());
        assertEquals(white, ((BitmapDrawable) restored).getBitmap().getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }
}
