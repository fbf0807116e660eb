/*
 * Checks the core utility helpers under Robolectric, one helper family per test. It covers app
 * config from settings, HSV and brightness colour helpers, short reference codes and URL trimming,
 * layout heights read from preferences and resources, scaled sizes and view measuring, toast
 * placement, download enqueueing with its progress dialog, and card brand icons and tinting.
 * Preference values written in a test are read back later within that same test, so the order of
 * its assertions matters.
 */
package com.evleto.android.core.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evleto.android.core.App;
import com.evleto.android.core.R;
import com.evleto.android.core.model.PaymentCard;
import com.google.gson.Gson;
import com.lormevo.android.widgets.fonts.ScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreUtilsTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void appConfigComesFromSettingsWithFlagsFalseWhenAbsent() {
        AppConfig config = AppSettings.getAppConfig();
        assertEquals("evleto", config.getAppCode());
        // These five action keys come in this order from the settings. Flags that are absent read
        // as false, and the external page URL reads as null.
        assertEquals("DELIVERY,PICKUP,ORDER_TO_TABLE,RESERVATIONS,EXPLORE", config.getLandingPageActionKeys());
        assertTrue(config.isHasOrderTracking());
        assertTrue(config.isHasDistinctDeliveryAreas());
        assertFalse(config.isBrandedEnabled());
        assertFalse(config.isHasLoyaltyPoints());
        assertNull(config.getExternalPageUrl());
    }

    @Test
    public void colorsRoundTripThroughHsvAndCompareByBrightness() {
        // Each component is written with six decimals, so red becomes hue 0, saturation 1 and
        // value 1.
        assertEquals("0.000000|1.000000|1.000000", ColorUtils.colorToHsvString(Color.RED));
        // The 0x80 alpha is lost on the round trip, so the result is opaque blue.
        assertEquals(Color.rgb(0, 0, 255), ColorUtils.hsvStringToColor(ColorUtils.colorToHsvString(0x800000FF)));
        // Text that does not parse falls back to black.
        assertEquals(Color.BLACK, ColorUtils.hsvStringToColor("x|y|z"));
        int[] colors = {Color.DKGRAY, Color.WHITE};
        // The sort runs in place, brightest first, and returns true only when the order changed,
        // which is why a second call returns false.
        assertTrue(ColorUtils.orderByBrightness(colors));
        assertArrayEquals(new int[]{Color.WHITE, Color.DKGRAY}, colors);
        assertFalse(ColorUtils.orderByBrightness(colors));
        // Equal colours count as brighter, so the comparison is not strict.
        assertTrue(ColorUtils.isBrighter(Color.GRAY, Color.GRAY));
        assertFalse(ColorUtils.isBrighter(Color.BLACK, Color.GRAY));
        // The alpha byte is dropped, leaving six hex digits.
        assertEquals("#FF8800", ColorUtils.toHexString(0x80FF8800));
    }

    @Test
    public void referenceCodesShortenAndUrlsLoseQueryAndSlash() {
        // A fourteen-character code becomes five characters, a seven-character one keeps its first
        // five, and a four-character one gives null.
        assertEquals("1F121", ReferenceCodeEncoder.toShortCode("AB0123456789XY"));
        assertEquals("00000", ReferenceCodeEncoder.toShortCode("AB00000000000Z"));
        assertEquals("RO123", ReferenceCodeEncoder.toShortCode("RO12345"));
        assertNull(ReferenceCodeEncoder.toShortCode("RO12"));
        // A trailing slash is removed along with the query, and null passes through as null.
        assertEquals("a/b", ReferenceCodeEncoder.stripQueryAndSlash("a/b/?x=1"));
        assertEquals("a/b", ReferenceCodeEncoder.stripQueryAndSlash("a/b"));
        assertNull(ReferenceCodeEncoder.stripQueryAndSlash(null));
    }

    @Test
    public void layoutHeightsComeFromPreferencesPlatformAndTheme() {
        int platformStatusBar = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertEquals(platformStatusBar, LayoutUtils.getStatusBarHeight());
        // A saved StatusBarHeight preference takes the place of the platform dimension.
        App.getPreferences().edit().putInt("StatusBarHeight", 33).commit();
        assertEquals(33, LayoutUtils.getStatusBarHeight());

        int screen = ScreenUtils.INSTANCE.getScreenHeight();
        // Available height is screen height minus the 33 px status bar, but it is the full height
        // once HasCutout is set.
        assertEquals(screen - 33, LayoutUtils.getAvailableHeight());
        App.putBoolean("HasCutout", true);
        assertEquals(screen, LayoutUtils.getAvailableHeight());

        // The action bar is 56 dp rounded to pixels, for example 112 px at density 2.
        int actionBar = Math.round(56 * activity.getResources().getDisplayMetrics().density);
        assertEquals(actionBar, LayoutUtils.getActionBarHeight(activity));
        assertEquals(screen - actionBar, LayoutUtils.getContentHeight(activity));
        // The toolbar total adds the 33 px status bar preference to the action bar height.
        assertEquals(33 + actionBar, LayoutUtils.getToolbarTotalHeight(activity));
        assertEquals(Math.round(56 * activity.getResources().getDisplayMetrics().density), LayoutUtils.getTopBarHeight());
    }

    @Test
    public void scaledSizesFitTheScreenWidthAndViewsMeasure() {
        int width = com.evleto.android.core.utils.Logger.getScreenWidth();
        // The longer side is scaled to the screen width and the shorter side keeps the ratio, so
        // at width 1080, 400x200 becomes 1080x540.
        assertArrayEquals(new int[]{width, width / 2}, LayoutUtils.computeScaledSize(400, 200));
        assertArrayEquals(new int[]{width / 2, width}, LayoutUtils.computeScaledSize(200, 400));

        TextView view = new TextView(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(120, 70));
        view.setMinHeight(70);
        view.setMinWidth(120);
        // The set minimum sizes are what the measure helpers report, even when the width given is
        // 200.
        assertEquals(70, LayoutUtils.measureHeight(view));
        assertEquals(70, LayoutUtils.measureHeightForWidth(view, 200));
        assertEquals(120, LayoutUtils.measureWidth(view));
    }

    @Test
    public void toastsShowAtTheTopBelowTheActionBar() {
        int actionBar = LayoutUtils.getActionBarHeight(activity);
        ToastUtils.showToast(activity, "Saved");
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // Text toasts are long, centred at the top and pushed down by the action bar height.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, toast.getGravity());
        assertEquals(actionBar, toast.getYOffset());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());

        View view = new View(activity);
        ToastUtils.showViewToast(activity, view, Toast.LENGTH_SHORT, 10);
        toast = ShadowToast.getLatestToast();
        assertEquals(view, toast.getView());
        assertEquals(Gravity.TOP | Gravity.FILL_HORIZONTAL, toast.getGravity());
        // View toasts fill the width, and their extra offset is added below the action bar, here
        // actionBar + 10.
        assertEquals(actionBar + 10, toast.getYOffset());
    }

    @Test
    public void downloadIsEnqueuedWithAProgressDialogThatCompletionCloses() {
        DownloadUtils.downloadFile(activity, "http://127.0.0.1/data.zip", "data.zip");
        DownloadManager manager = (DownloadManager) activity.getSystemService(Application.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals("data.zip", shadowOf(request).getTitle().toString());
        assertEquals(activity.getString(R.string.settings_downloadData_progressTitle), shadowOf(request).getDescription().toString());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The broadcast carries id 0, the id of the request read back above, and idling the looper
        // lets the receiver close the dialog.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static PaymentCard card(String brand) {
        return new Gson().fromJson("{\"brand\":\"" + brand + "\"}", PaymentCard.class);
    }

    @Test
    public void cardBrandsMapToIconsAndIconsTint() {
        assertEquals(R.drawable.checkout_mastercard, CardIcons.getCardIconResource(card("MasterCard")));
        // Brand matching ignores case and accepts "mc" for MasterCard. An unknown brand gives 0.
        assertEquals(R.drawable.checkout_mastercard, CardIcons.getCardIconResource(card("mc")));
        assertEquals(R.drawable.checkout_visa, CardIcons.getCardIconResource(card("VISA")));
        assertEquals(R.drawable.checkout_maestro, CardIcons.getCardIconResource(card("maestro")));
        assertEquals(0, CardIcons.getCardIconResource(card("amex")));

        Drawable drawable = CardIcons.tintDrawable(R.drawable.user_suggest_rest);
        android.graphics.Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int main = activity.getResources().getColor(R.color.main_color);
        // The centre pixel takes the main colour, while the transparent corner stays at alpha 0.
        assertEquals(main, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
    }
}
