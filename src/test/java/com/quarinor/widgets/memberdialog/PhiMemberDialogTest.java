/*
 * Robolectric tests that build a PhiMemberDialog through its builder with a Names adapter over a
 * list of strings. They check that row backgrounds follow the selection and that a row click moves
 * the selection into the adapter. They also check that the click reports the member only after 200
 * ms and closes the dialog, that the add row and buttons dismiss and call back, and that the list
 * height grows with its rows up to a cap. Every dialog comes from create(), so all its listeners
 * append to the shared calls list, and tests read that list's order.
 */
package com.quarinor.widgets.memberdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.widgets.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PhiMemberDialogTest {

    /**
     * Keeps the selection in a plain field rather than in storage, so a test can set it before
     * building a dialog and read it after a click.
     */
    static class Names extends FamilySuperAdapter<String> {
        /**
         * Starts at 1, so in a freshly shown list the second row is the selected one; -1 is used
         * for no selection.
         */
        int selected = 1;

        Names(Context context) {
            super(context, android.R.color.holo_blue_dark, android.R.color.black);
        }

        @Override
        protected String getMemberNickname(int position) {
            // The nickname of a row is the string itself.
            return mFamilies.get(position);
        }

        @Override
        protected int checkSelectedPosition() {
            return selected;
        }

        @Override
        public void saveSelectedPosition(int position) {
            // The dialog calls this on a row click, which is how the tests see the new position in
            // selected.
            selected = position;
        }

        @Override
        protected void loadAvatar(int position, ImageView familyAvatar) {
            // Sets the content description instead of loading an image, so no image loading runs
            // during the tests.
            familyAvatar.setContentDescription(mFamilies.get(position));
        }
    }

    private Activity activity;
    private Names adapter;
    /**
     * Every callback appends here in the order it fires: the clicked member, "add" or "ok".
     */
    private final List<Object> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new Names(activity);
    }

    /**
     * The negative button gets no listener, so cancelling adds nothing to calls; a finished flow
     * reads as, for example, "[add, ok]".
     */
    private PhiMemberDialog create() {
        return PhiMemberDialog.newBuilder(activity)
                .setTitle("Family")
                .setAdapter(adapter)
                .setClickMemberListener(new PhiMemberDialog.onClickMemberListener() {
                    @Override
                    public void onClickMember(Object member) {
                        calls.add(member);
                    }
                }, true)
                .setAddMemberListener(new PhiMemberDialog.OnAddMemberListener() {
                    @Override
                    public void OnAddMember() {
                        calls.add("add");
                    }
                })
                .addNegativeButton(R.string.widgets_cancel, android.R.color.black, null)
                .addPositionButton(R.string.widgets_ok, android.R.color.holo_blue_dark, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        calls.add("ok");
                    }
                })
                .create();
    }

    /**
     * Resolves a colour resource to its ARGB int so it compares directly with a ColorDrawable's
     * colour.
     */
    private int color(int id) {
        return activity.getResources().getColor(id);
    }

    /**
     * Casts the background to ColorDrawable, so a row with any other background fails the test
     * with a ClassCastException.
     */
    private static int background(View row) {
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void listShowsSelectionAndClickSelectsAndReportsAfter200ms() {
        PhiMemberDialog dialog = create();
        dialog.addContent(Arrays.asList("Ann", "Bob", "Cy"));
        dialog.show();
        // Runs queued main-thread work so the list has laid out its rows before they are counted.
        ShadowLooper.idleMainLooper();
        assertEquals("Family", ((TextView) dialog.mBottomDialog.findViewById(R.id.dialog_title)).getText());
        ListView list = (ListView) dialog.mBottomDialog.findViewById(R.id.member_content);
        assertEquals(3, list.getChildCount());
        View bob = list.getChildAt(1);
        View cy = list.getChildAt(2);
        // Bob is row 1, matching the adapter's starting selection of 1.
        assertEquals(color(R.color.member_selected_background), background(bob));
        assertEquals(color(R.color.member_unselected_background), background(cy));

        // The colours swap and position 2 is saved at once, before any delay passes.
        cy.performClick();
        assertEquals(color(R.color.member_unselected_background), background(bob));
        assertEquals(color(R.color.member_selected_background), background(cy));
        assertEquals(2, adapter.selected);
        // After 199 ms nothing has been reported; the next 1 ms reaches 200 ms, when "Cy" arrives
        // and the dialog has closed.
        ShadowLooper.idleMainLooper(199, TimeUnit.MILLISECONDS);
        assertTrue(calls.isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals("[Cy]", calls.toString());
        assertFalse(dialog.mBottomDialog.isShowing());
    }

    @Test
    public void clickWithNothingSelectedUnderAHeaderRow() {
        adapter.selected = -1;
        PhiMemberDialog dialog = create();
        ListView list = (ListView) dialog.mBottomDialog.findViewById(R.id.member_content);
        // The header shifts child indexes by one, so Bob is child 2 but data position 1; the saved
        // position of 1 shows the click is mapped past the header.
        list.addHeaderView(new TextView(activity));
        dialog.addContent(Arrays.asList("Ann", "Bob"));
        dialog.show();
        ShadowLooper.idleMainLooper();
        View bob = list.getChildAt(2);
        bob.performClick();
        assertEquals(color(R.color.member_selected_background), background(bob));
        assertEquals(1, adapter.selected);
    }

    @Test
    public void addMemberRowAndButtonsDismissAndCallBack() {
        PhiMemberDialog dialog = create();
        dialog.addContent(Arrays.asList("Ann"));
        dialog.show();
        View add = dialog.mBottomDialog.findViewById(R.id.add_member);
        assertEquals(View.VISIBLE, add.getVisibility());
        // its word on a colour of its own, apart from a selected row's
        assertEquals(activity.getString(R.string.widgets_add_member), ((TextView) ((ViewGroup) add).getChildAt(0)).getText());
        assertNotEquals(color(R.color.member_selected_background), background(add));
        // The add row closes the dialog and records "add".
        add.performClick();
        assertFalse(dialog.mBottomDialog.isShowing());

        // The same dialog is shown again, so buttons come from the same window.
        dialog.show();
        ViewGroup buttons = (ViewGroup) dialog.mBottomDialog.findViewById(R.id.button_group);
        // cancel, divider, ok
        assertEquals(3, buttons.getChildCount());
        assertEquals(activity.getString(R.string.widgets_ok), ((TextView) buttons.getChildAt(2)).getText());
        // Child 2 is OK, whose listener records "ok"; child 0 is cancel, which only dismisses.
        buttons.getChildAt(2).performClick();
        assertFalse(dialog.mBottomDialog.isShowing());
        dialog.show();
        buttons.getChildAt(0).performClick();
        assertFalse(dialog.mBottomDialog.isShowing());
        assertEquals("[add, ok]", calls.toString());
    }

    @Test
    public void listHeightFitsUpToFourRowsThenScrollsAt235dp() {
        PhiMemberDialog dialog = create();
        ListView list = (ListView) dialog.mBottomDialog.findViewById(R.id.member_content);
        float density = activity.getResources().getDisplayMetrics().density;
        // Rows are 60 dp each, with dividers only between rows. At density 1.5 a row is 90 px, so
        // four rows take 360 px plus three divider heights.
        int row = Math.round(60 * density);
        int divider = list.getDividerHeight();

        dialog.addContent(Arrays.asList("a", "b", "c", "d"));
        assertEquals(4 * row + 3 * divider, list.getLayoutParams().height);
        dialog.addContent(Arrays.asList("a", "b", "c", "d", "e"));
        // A fifth row switches to the fixed cap of 235 dp, which is 352.5 px at density 1.5 and
        // rounds to 353.
        assertEquals(Math.round(235 * density), list.getLayoutParams().height);
    }
}
