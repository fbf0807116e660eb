/*
 * Robolectric tests for three scrolling widgets: TransparentScrollerLayout, GestureScrollView, and
 * PaddedRecyclerView used with CustomRecyclerViewAdapter. Small helpers build views of a fixed
 * height, lay views out at an exact size, create views the way inflation does, and drain the main
 * looper so posted work has run before assertions. Each test builds its own views on the activity
 * of its own test instance.
 */
package com.lormevo.android.widgets.scroller;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lormevo.android.widgets.R;
import com.lormevo.android.widgets.fonts.ScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScrollersTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets a fresh activity that
     * has been through setup().
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Sets both the layout height and the minimum height. A parent that measures this view without
     * a size limit, as a scroll container does, still gets the height back through the minimum.
     */
    private View block(int height) {
        View view = new View(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        view.setMinimumHeight(height);
        return view;
    }

    /**
     * EXACTLY specs force the given size whatever the content, which is needed for a view that is
     * never attached to a window.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Built as a layout file's inflater builds it.
     */
    private View inflate(Class<? extends View> type) throws Exception {
        // A null prefix with the full class name goes through the (Context, AttributeSet)
        // constructor, the same path used for XML tags.
        return LayoutInflater.from(activity).createView(type.getName(), null, Robolectric.buildAttributeSet().build());
    }

    /**
     * Runs queued main-looper work, such as layout passes and posted callbacks, so their effects
     * are visible before the next assertion.
     */
    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void transparentScrollerPinsHeaderPastOffsetAndForwardsTransparentClicks() {
        View header = block(100);
        header.setId(android.R.id.title);
        View content = block(2000);
        content.setId(android.R.id.content);
        TransparentScrollerLayout layout = new TransparentScrollerLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.headerView, "@android:id/title").addAttribute(R.attr.contentView, "@android:id/content").build());
        layout.addView(header);
        layout.addView(content);
        // Called by hand because no inflater builds this layout. It moves the header and content,
        // found by the ids given as attributes, into the scroll container.
        layout.onFinishInflate();
        // Resulting tree: the layout holds the scroll view, which holds a container with a leading
        // view at index 0, then the header, then the content.
        ViewGroup scroll = (ViewGroup) layout.getChildAt(0);
        ViewGroup container = (ViewGroup) scroll.getChildAt(0);
        assertSame(header, container.getChildAt(1));
        assertSame(content, container.getChildAt(2));
        activity.setContentView(layout);
        idle();
        // The content fills the screen below the header.
        assertEquals(ScreenUtils.INSTANCE.getScreenHeight() - 100, content.getMinimumHeight());

        // After scrolling 300 px the header is pinned directly on the layout. Index 1 of the
        // container now holds another view of the header's 100 px height.
        scroll.scrollTo(0, 300);
        idle();
        assertSame(layout, header.getParent());
        assertEquals(100, container.getChildAt(1).getLayoutParams().height);

        // Scrolling back to the top returns the header to its old slot.
        scroll.scrollTo(0, 0);
        idle();
        assertSame(container, header.getParent());
        assertSame(header, container.getChildAt(1));

        // An AtomicInteger is used because the lambda can only capture an effectively final
        // variable.
        AtomicInteger clicks = new AtomicInteger();
        layout.setOnTransparentClickListener(v -> clicks.incrementAndGet());
        // Index 0 is the leading view; a click on it reaches the transparent-click listener.
        container.getChildAt(0).performClick();
        assertEquals(1, clicks.get());

        // Built in code with a context only, it holds its scroll container.
        assertEquals(1, new TransparentScrollerLayout(activity).getChildCount());
    }

    /**
     * Down time and event time are both now, x is fixed at 100, and only y varies between events.
     */
    private static MotionEvent event(int action, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 100, y, 0);
    }

    @Test
    public void gestureScrollViewInPagerRefusesMovesPastItsEdges() throws Exception {
        GestureScrollView scroll = (GestureScrollView) inflate(GestureScrollView.class);
        scroll.addView(block(3000));
        scroll.setInViewPager(true);
        // 3000 px of content in an 800 px high view gives a scroll range of 0 to 2200, so 2200 is
        // the bottom edge.
        layout(scroll, 480, 800);

        // At the top, a finger moving down is left to the pager; one moving up scrolls.
        assertTrue(scroll.onTouchEvent(event(MotionEvent.ACTION_DOWN, 400)));
        // The finger moves from y 400 to 600, which would scroll towards the top that the view is
        // already at, so the view returns false and leaves the move to the pager.
        assertFalse(scroll.onTouchEvent(event(MotionEvent.ACTION_MOVE, 600)));
        // The UP ends the refused gesture, so the next gesture starts fresh.
        scroll.onTouchEvent(event(MotionEvent.ACTION_UP, 600));
        // Intercept first and then touch, in the order a parent's dispatch uses for a DOWN.
        scroll.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 400));
        scroll.onTouchEvent(event(MotionEvent.ACTION_DOWN, 400));
        // The finger moves from y 400 to 200, scrolling the content down, which the view accepts
        // at the top.
        assertTrue(scroll.onTouchEvent(event(MotionEvent.ACTION_MOVE, 200)));
        scroll.onTouchEvent(event(MotionEvent.ACTION_UP, 200));

        // At the bottom, a finger moving up is left to the pager.
        scroll.scrollTo(0, 2200);
        scroll.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 400));
        scroll.onTouchEvent(event(MotionEvent.ACTION_DOWN, 400));
        // At 2200 the same upward finger move would pass the bottom edge, so it is refused.
        assertFalse(scroll.onTouchEvent(event(MotionEvent.ACTION_MOVE, 200)));
    }

    @Test
    public void paddedRecyclerViewPadsAShortListToTheScreenBottom() throws Exception {
        PaddedRecyclerView list = (PaddedRecyclerView) inflate(PaddedRecyclerView.class);
        activity.setContentView(list);
        CustomRecyclerViewAdapter adapter = new CustomRecyclerViewAdapter(Arrays.asList(block(100), block(100)));
        list.setAdapter(adapter);
        idle();

        // Two items give a count of 3, because the adapter adds a pad item after the real items.
        assertEquals(3, adapter.getItemCount());
        View last = list.getChildAt(1);
        int[] location = new int[2];
        last.getLocationOnScreen(location);
        View pad = list.getChildAt(2);
        // The pad fills the space from the last item's bottom edge to the screen bottom. For
        // example, with a screen height of 800 and the last item's top at 124, the pad is 800 -
        // 124 - 100 = 576.
        assertEquals(ScreenUtils.INSTANCE.getScreenHeight() - location[1] - last.getHeight(), pad.getLayoutParams().height);
        assertTrue(pad.getLayoutParams().height > 0);

        // An ordinary adapter's short list is laid out without a pad.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // ViewHolder is abstract, hence the empty anonymous subclass. Each holder gets a
                // new 100 px block.
                return new RecyclerView.ViewHolder(block(100)) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });
        idle();
        // One item gives one child, so no extra pad view is laid out for this adapter.
        assertEquals(1, list.getChildCount());
    }
}
