/*
 * Tests PlacesView on its own inside a bare Activity, with no backend. The tests cover the loading
 * placeholder, name-sorted shop rows with distances under a header, the placeholders for no shops,
 * no list and no connection, the single suggest footer, and the parallax shift of row pictures
 * while scrolling. Shops are built from JSON that differs only in name and latitude, so distances
 * are easy to predict. Clicks go to one recorder that logs each clicked view's tag, or its id when
 * it has none, in click order.
 */
package com.evleto.android.core.ui.home;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evleto.android.core.R;
import com.evleto.android.core.data.ShopListItem;
import com.evleto.android.core.model.Address;
import com.evleto.android.core.model.ExpeditionType;
import com.evleto.android.core.model.Sorting;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlacesViewTest {

    private static final Gson GSON = new Gson();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private PlacesView view;
    private final List<Object> clicked = new ArrayList<>();
    /**
     * Rows carry their shop as tag, so a row click records the shop object, while buttons without
     * a tag record their resource id.
     */
    private final View.OnClickListener recorder = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clicked.add(v.getTag() != null ? v.getTag() : v.getId());
        }
    };

    @Before
    public void setUp() {
        // A fresh view is made before every test, with an empty attribute set, and becomes the
        // activity's content.
        view = new PlacesView(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(view);
    }

    private static ShopListItem shop(String name, double latitude) {
        // The longitude always matches the centre's, so a shop's distance depends only on its
        // latitude.
        return GSON.fromJson("{\"id\":\"" + name + "\",\"name\":\"" + name + "\",\"address\":{\"street\":\"Strada " + name
                + "\",\"city\":\"Brasov\",\"latitude\":" + latitude + ",\"longitude\":25.5884}}", ShopListItem.class);
    }

    private static Address centre() {
        return GSON.fromJson("{\"street\":\"Piata Sfatului\",\"city\":\"Brasov\",\"latitude\":45.6425,\"longitude\":25.5884}", Address.class);
    }

    /**
     * Idling the main looper for 100 ms runs the layout passes that attach and position list rows.
     */
    private static void layOut() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private ListView list() {
        // The ListView is found among the view's direct children; an AssertionError is thrown if
        // there is none.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof ListView) {
                return (ListView) view.getChildAt(i);
            }
        }
        throw new AssertionError("no list");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The texts of the visible text views under the view, buttons included.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Views that are not VISIBLE are skipped with their whole subtree. Texts are gathered
        // depth-first, so expected lists follow layout order.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Only attached children that are ParallaxItemView count, so headers, footers and rows
     * scrolled out of view are left out.
     */
    private List<ParallaxItemView> rows() {
        List<ParallaxItemView> rows = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            if (list().getChildAt(i) instanceof ParallaxItemView) {
                rows.add((ParallaxItemView) list().getChildAt(i));
            }
        }
        return rows;
    }

    @Test
    public void loadingThenTheShopsSortedUnderTheOrderTypeTitleWithTheAddressLink() {
        View empty = view.findViewById(R.id.pv_empty);
        view.showLoading();
        layOut();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list().getVisibility());
        assertEquals("Loading…", text(view.findViewById(R.id.pv_empty_header), R.id.pv_header_title));
        ViewGroup placeholder = (ViewGroup) ((ViewGroup) view.findViewById(R.id.pv_empty_container)).getChildAt(0);
        assertTrue(placeholder.getChildAt(0) instanceof ProgressBar);

        view.updateHeaders(true, recorder, centre());
        // Zeta lies 0.009 degrees of latitude north of the centre, about 1.0 km, and Alfa sits on
        // it. Sorting.NAME puts Alfa first even though Zeta is given first.
        view.showPlaces(ExpeditionType.PICKUP, Arrays.asList(shop("Zeta", 45.6515), shop("Alfa", 45.6425)), centre(),
                null, Sorting.NAME, recorder, recorder);
        layOut();
        assertEquals(View.GONE, empty.getVisibility());
        assertTrue(view.hasPlaces());
        View header = view.findViewById(R.id.pv_header);
        assertEquals("Pick up near", text(header, R.id.pv_header_title));
        assertEquals("Piata Sfatului", text(header, R.id.pv_header_link));
        // The header link has no tag, so the recorder logs its id.
        header.findViewById(R.id.pv_header_link).performClick();
        assertEquals(Collections.<Object>singletonList(R.id.pv_header_link), clicked);

        List<ParallaxItemView> rows = rows();
        assertEquals(Arrays.asList("Alfa", "0.0 km"), texts(rows.get(0)));
        assertEquals(Arrays.asList("Zeta", "1.0 km"), texts(rows.get(1)));
        // Clicking Zeta's row records the object at getPlaces() index 0. So getPlaces keeps the
        // given order while the rows are sorted by name.
        rows.get(1).performClick();
        assertSame(view.getPlaces().get(0), clicked.get(1));
    }

    @Test
    public void noShopsNoListAndNoConnectionEachShowTheirPlaceholder() {
        final List<String> changes = new ArrayList<>();
        view.setPlaceNavigationController(new PlaceNavigationController() {
            @Override
            public void onChangeLocation() {
                changes.add("change");
            }
        });
        ViewGroup container = (ViewGroup) view.findViewById(R.id.pv_empty_container);
        // With no address, the empty header's link offers to choose a location.
        view.updateHeaders(true, recorder, null);
        view.showPlaces(ExpeditionType.DELIVERY, new ArrayList<ShopListItem>(), null, null, null, recorder, recorder);
        layOut();
        assertEquals(View.GONE, list().getVisibility());
        View emptyHeader = view.findViewById(R.id.pv_empty_header);
        assertEquals(Arrays.asList("No restaurants here", "Choose a location"), texts(emptyHeader));
        assertEquals(Arrays.asList("No restaurant delivers to this location yet.", "Change location"), texts(container));
        ((ViewGroup) container.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(Collections.singletonList("change"), changes);

        // A null list replaces the placeholder with one EmptyStateView and hides the empty header.
        view.setPlaces(null, null, null, ExpeditionType.DELIVERY, null, recorder);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof EmptyStateView);
        assertEquals(View.GONE, emptyHeader.getVisibility());

        view.setNoConnection(ConnectionError.NO_NETWORK);
        assertEquals(Collections.singletonList("No internet connection. Check it and try again."), texts(container));
        assertFalse(view.hasPlaces());
    }

    @Test
    public void theSuggestFooterIsAddedOnceAndSetPlacesTakesItAway() {
        List<ShopListItem> shops = Collections.singletonList(shop("Alfa", 45.6425));
        view.showPlaces(ExpeditionType.DELIVERY, new ArrayList<ShopListItem>(), null, null, null, recorder, recorder);
        // showPlaces is called three times, twice with the same shops, yet the list ends with one
        // footer.
        view.showPlaces(ExpeditionType.DELIVERY, shops, null, null, null, recorder, recorder);
        layOut();
        view.showPlaces(ExpeditionType.DELIVERY, shops, null, null, null, recorder, recorder);
        layOut();
        assertEquals(1, list().getFooterViewsCount());
        Button suggest = (Button) view.findViewById(R.id.srf_suggest);
        assertEquals("Suggest a restaurant", suggest.getText().toString());
        suggest.performClick();
        assertEquals(Collections.<Object>singletonList(R.id.srf_suggest), clicked);

        // setPlaces removes the footer that showPlaces added.
        view.setPlaces(shops, null, null, ExpeditionType.DELIVERY, null, recorder);
        assertEquals(0, list().getFooterViewsCount());
    }

    @Test
    public void rowsComingIntoViewGetTheirPictureShiftedAsTheListScrolls() {
        List<ShopListItem> shops = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            shops.add(shop("Shop " + i, 45.6425));
        }
        // With ten rows and a top window of 100 px, the last attached row is still entering the
        // view, so its picture is shifted up while the first row's is not.
        view.setTopWindowHeight(100);
        view.showPlaces(ExpeditionType.DELIVERY, shops, centre(), null, null, null, null);
        layOut();
        List<ParallaxItemView> rows = rows();
        View entering = rows.get(rows.size() - 1).findViewById(R.id.pi_picture);
        float before = entering.getTranslationY();
        assertTrue("the last row is still coming into view: " + before, before < 0);
        assertEquals(0f, rows.get(0).findViewById(R.id.pi_picture).getTranslationY(), 0f);

        list().scrollListBy(30);
        // Scrolling 30 px moves the entering picture down by 10 px, a third of the scroll, within
        // half a pixel.
        assertEquals(before + 10, entering.getTranslationY(), 0.5f);
    }
}
