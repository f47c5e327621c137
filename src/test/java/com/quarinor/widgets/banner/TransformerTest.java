/*
 * Checks six page transformers by attaching each one to a real ViewPager of three plain pages laid
 * out at 100 by 100 pixels. A fake drag of half a page then applies the transformer to the second
 * page at position 0.5. The single test reads that page's rotation, pivot, translation and scale
 * and compares them with expected values.
 */
package com.quarinor.widgets.banner;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.quarinor.widgets.banner.transformer.CubeInTransformer;
import com.quarinor.widgets.banner.transformer.CubeOutTransformer;
import com.quarinor.widgets.banner.transformer.RotateDownTransformer;
import com.quarinor.widgets.banner.transformer.RotateUpTransformer;
import com.quarinor.widgets.banner.transformer.StackTransformer;
import com.quarinor.widgets.banner.transformer.ZoomInTransformer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransformerTest {

    /**
     * Tolerance for the float comparisons of transformed view properties.
     */
    private static final float D = 0.001f;

    /** Second page of a 100 x 100 pager, half-way in (position 0.5) after a fake drag. */
    private static View halfWayPage(ViewPager.PageTransformer transformer) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        final View[] pages = {new View(activity), new View(activity), new View(activity)};
        // A minimal adapter in which each page view is its own key object; instantiateItem adds
        // the view to the pager and returns it.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }
        });
        pager.setPageTransformer(false, transformer);
        activity.setContentView(pager);
        // Measuring and laying out by hand gives the pager a definite 100-pixel width, which the
        // drag distance and page positions are measured against.
        pager.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 100, 100);
        pager.beginFakeDrag();
        // Dragging left by 50 of 100 pixels moves the second page from position 1 to 0.5, and the
        // scroll change runs the transformer on the visible pages.
        pager.fakeDragBy(-50);
        return pages[1];
    }

    @Test
    public void sixTransformersOnAPagerPage() {
        View page = halfWayPage(new CubeInTransformer());
        assertEquals(-45f, page.getRotationY(), D);
        assertEquals(0f, page.getPivotX(), D);
        assertEquals(0f, page.getTranslationX(), D);

        page = halfWayPage(new CubeOutTransformer());
        assertEquals(45f, page.getRotationY(), D);
        assertEquals(50f, page.getPivotY(), D);

        page = halfWayPage(new RotateDownTransformer());
        assertEquals(9.375f, page.getRotation(), D);
        assertEquals(100f, page.getPivotY(), D);

        page = halfWayPage(new RotateUpTransformer());
        assertEquals(-7.5f, page.getRotation(), D);
        assertEquals(0f, page.getPivotY(), D);

        page = halfWayPage(new StackTransformer());
        // A page at position 0.5 sits 50 pixels to the right, so a translation of -50 brings it
        // back to the left edge.
        assertEquals(-50f, page.getTranslationX(), D);

        // not paging: held in place against the scroll, and shrunk
        page = halfWayPage(new ZoomInTransformer());
        assertEquals(-50f, page.getTranslationX(), D);
        assertEquals(0.5f, page.getScaleX(), D);
        assertEquals(0.5f, page.getScaleY(), D);
    }
}
