/*
 * Exercises the guide, update and load dialogs inside a Robolectric activity that is created fresh
 * before each test. Each test configures a dialog through its setters and shows it. It then finds
 * the inflated views by id to check texts, visibility, colours and layout sizes. It also drives
 * clicks, back presses, focus loss and the main looper to check callbacks and dismissal. Three
 * helpers read a TextView's text, read a GradientDrawable's fill colour and convert dp to pixels,
 * so assertions compare pixel values.
 */
package com.quarinor.widgets.alertdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.widgets.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PhiDialogsTest {

    private Activity activity;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so each dialog has a live
        // activity window to attach to when shown.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void guideDialogShowsTextsButtonsAndCallsBack() {
        // Each callback appends its side, so the final list shows that both listeners fired and in
        // click order.
        final List<String> clicks = new ArrayList<>();
        PhiGuideDialog dialog = new PhiGuideDialog(activity);
        dialog.setTitle("Delete?");
        dialog.setMessage("It cannot be undone");
        // This overload takes a colour resource id; the assertion below resolves it through the
        // activity's resources and compares it with the button's current text colour.
        dialog.setLeftGuideOnclickListener("No", android.R.color.holo_red_dark,
                new PhiGuideDialog.onLeftGuideOnclickListener() {
                    @Override
                    public void onLeftGuideClick() {
                        clicks.add("left");
                    }
                });
        dialog.setRightGuideOnclickListener("Yes", new PhiGuideDialog.onRightGuideOnclickListener() {
            @Override
            public void onRightGuideClick() {
                clicks.add("right");
            }
        });
        dialog.show();

        assertEquals("Delete?", text(dialog, R.id.tv_title));
        assertEquals("It cannot be undone", text(dialog, R.id.message));
        Button left = (Button) dialog.findViewById(R.id.left);
        assertEquals("No", left.getText().toString());
        assertEquals(activity.getResources().getColor(android.R.color.holo_red_dark), left.getCurrentTextColor());
        // With both buttons set, the divider between them is expected to be visible; the next test
        // checks the one-button case.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.divide).getVisibility());
        left.performClick();
        dialog.findViewById(R.id.right).performClick();
        assertEquals("[left, right]", clicks.toString());
    }

    @Test
    public void guideDialogWithoutMessageShrinksAndShiftsTitleAndHasNoDividerForOneButton() {
        PhiGuideDialog dialog = new PhiGuideDialog(activity);
        dialog.setTitle("A title of more than 13 chars");
        // A null listener is passed because only the button label and visibility matter here, and
        // this test never clicks it.
        dialog.setRightGuideOnclickListener("OK", null);
        dialog.show();

        // There is no setMessage call, so the dialog root is expected at 127 dp; px keeps the
        // comparison in pixels at whatever density the test runs.
        assertEquals(px(127), dialog.findViewById(R.id.rl_delete_dialog).getLayoutParams().height);
        RelativeLayout.LayoutParams title =
                (RelativeLayout.LayoutParams) dialog.findViewById(R.id.tv_title).getLayoutParams();
        // 29 characters: three lines of 13, so 42 - 3 * 7 dp
        assertEquals(px(21), title.topMargin);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.right).getVisibility());
        // Only the right button was configured, so the left one and the divider are expected to be
        // GONE.
        assertEquals(View.GONE, dialog.findViewById(R.id.left).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.divide).getVisibility());
    }

    @Test
    public void updateDialogIsForcedWithoutLeftListener() {
        // No left listener is set on this dialog, which the test treats as the forced case; the
        // second dialog sets one and is the optional case.
        PhiUpdateDialog forced = new PhiUpdateDialog(activity);
        forced.setTitle("Update");
        forced.setMessage("New version");
        forced.setRightGuideOnclickListener("Update", null);
        forced.show();
        PhiUpdateDialog optional = new PhiUpdateDialog(activity);
        optional.setMessage("New version");
        optional.setLeftGuideOnclickListener("Later", new PhiGuideDialog.onLeftGuideOnclickListener() {
            @Override
            public void onLeftGuideClick() {
            }
        });
        optional.show();

        int forceColor = activity.getResources().getColor(R.color.widgets_update_force_background);
        assertEquals(forceColor, background(forced, R.id.update_dialog));
        // Only inequality is checked for the optional dialog, so its exact colour is not pinned.
        assertTrue(forceColor != background(optional, R.id.update_dialog));
        assertEquals(View.VISIBLE, optional.findViewById(R.id.left).getVisibility());

        // back does not dismiss the forced prompt
        forced.onBackPressed();
        assertTrue(forced.isShowing());
    }

    @Test
    public void loadDialogShowsMessageRowAndToastDismissesAfterDelay() {
        PhiLoadDialog dialog = new PhiLoadDialog(activity);
        dialog.setMessage("Loading");
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_loading_message).getVisibility());
        assertEquals("Loading", text(dialog, R.id.tv_loading_message));

        // The delay is in milliseconds: idling 499 ms keeps the dialog up, and the 500th
        // millisecond is expected to dismiss it.
        dialog.swithToast("Done", 500);
        assertEquals("Done", text(dialog, R.id.tv_loading_message));
        ShadowLooper.idleMainLooper(499, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(dialog.isShowing());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(dialog.isShowing());

        // shown as the plain spinner, the toast text replaces it
        PhiLoadDialog plain = new PhiLoadDialog(activity);
        plain.show();
        plain.swithToast("Saved", 500);
        assertEquals(View.GONE, plain.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, plain.findViewById(R.id.rl_loading_message).getVisibility());
        assertEquals("Saved", text(plain, R.id.tv_loading_message));
    }

    @Test
    public void loadDialogTitleRowAndFocusLossDismisses() {
        // The second constructor argument is true here, and with a title set the title row and its
        // background colour are expected.
        PhiLoadDialog dialog = new PhiLoadDialog(activity, true);
        dialog.setTitle("Saving");
        dialog.show();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_loading_title).getVisibility());
        assertEquals(activity.getResources().getColor(R.color.widgets_load_title_background),
                background(dialog, R.id.rl_progress_dialog));
        // Losing window focus is expected to dismiss the dialog at once, without idling the
        // looper.
        dialog.onWindowFocusChanged(false);
        assertFalse(dialog.isShowing());
        // dismissed before it was ever shown
        new PhiLoadDialog(activity).dismiss();
    }

    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static int background(android.app.Dialog dialog, int id) {
        // GradientDrawable.getColor returns a ColorStateList, and its default colour is the solid
        // fill that was set.
        return ((GradientDrawable) dialog.findViewById(id).getBackground()).getColor().getDefaultColor();
    }

    private int px(int dp) {
        // Rounds rather than truncates: at density 1.5, 127 dp is 190.5 and becomes 191 pixels.
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }
}
