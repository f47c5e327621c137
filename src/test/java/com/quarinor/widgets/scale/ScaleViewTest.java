package com.quarinor.widgets.scale;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScaleViewTest {

    private Activity activity;
    private int reported;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    // 600 px along the scale: 50 ticks of 6 px on each side of the pointer
    private <T extends BaseScaleView> T show(T view, int width, int height) {
        view.setOnScrollListener(new BaseScaleView.OnScrollListener() {
            @Override
            public void onScaleScroll(boolean isInit, int scale) {
                reported = scale;
            }
        });
        activity.setContentView(view, new ViewGroup.LayoutParams(width, height));
        ShadowLooper.idleMainLooper();
        return view;
    }

    // the pointer reads the value while the view draws
    private int valueAfterDraw(BaseScaleView view) {
        ShadowLooper.idleMainLooper();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return reported;
    }

    // a frame is drawn between the move and the lift, as on a device
    private int drag(BaseScaleView view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        valueAfterDraw(view);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
        return valueAfterDraw(view);
    }

    @Test
    public void horizontalValueUnderPointer() {
        PhiHorizontalScaleView view = show(new PhiHorizontalScaleView(activity), 600, 100);
        view.setCurrentValue(100);
        assertEquals(100, valueAfterDraw(view));
        view.scrollToScale(120);
        assertEquals(120, valueAfterDraw(view));
        // finger 60 px to the left: ten ticks up
        assertEquals(130, drag(view, 300, 50, 240, 50));
    }

    @Test
    public void verticalValueUnderPointerLargestAtTop() {
        PhiVerticalScaleView view = show(new PhiVerticalScaleView(activity), 100, 600);
        view.setCurrentValue(100);
        assertEquals(100, valueAfterDraw(view));
        view.scrollToScale(120);
        assertEquals(120, valueAfterDraw(view));
        // finger 60 px down: ten ticks up
        assertEquals(130, drag(view, 50, 300, 50, 360));
        // a new range bounds what can be set
        view.setScaleRange(100, 300);
        view.setCurrentValue(280);
        assertEquals(280, valueAfterDraw(view));
        view.setCurrentValue(50);
        assertEquals(280, valueAfterDraw(view));
    }
}
