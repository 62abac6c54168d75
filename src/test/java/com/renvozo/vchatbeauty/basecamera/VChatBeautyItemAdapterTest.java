/*
 * Robolectric tests for the beauty-part row adapter. Each test builds a horizontal RecyclerView in
 * a fresh activity through showPanel, which installs a callback that logs every adapter event as a
 * string in the events list. Rows are driven by performClick on laid-out child views, and the
 * tests check the logged events, the adapter's selection and the state of the row views. Taps pass
 * through a static click throttle, so allowNextTap resets its timing fields before each tap and
 * again after each test. One test also sets the selection held by
 * VChatBeautyItemModel.getInstance() and clears it in a finally block.
 */
package com.renvozo.vchatbeauty.basecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvozo.vchatbeauty.basecamera.adapter.VChatBeautyItemAdapter;
import com.renvozo.vchatbeauty.basecamera.model.VChatBeautyItemModel;
import com.renvozo.vchatbeauty.room.entity.BeautyItem;
import com.renvozo.vchatbeauty.room.entity.VChatTextureSuitBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VChatBeautyItemAdapterTest {

    /**
     * Filled by the callback installed in showPanel. JUnit creates a new test instance for each
     * method, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Returns the adapter and hands the RecyclerView back through out[0], so callers pass a
     * one-element array.
     */
    private VChatBeautyItemAdapter showPanel(List<BeautyItem> items, RecyclerView[] out) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        VChatBeautyItemAdapter adapter = new VChatBeautyItemAdapter();
        adapter.setCallback(new VChatBeautyItemAdapter.OnClickCallback() {
            @Override
            public void onItemSelected(BeautyItem item, int position, boolean isSame, boolean isUserClick) {
                // Logs the type, the position and a ":same" suffix when isSame is true; tapping
                // the second row of a fresh panel logs "selected:19@1".
                events.add("selected:" + item.getType() + "@" + position + (isSame ? ":same" : ""));
            }

            @Override
            public void onDisabledItemClick(int position) {
                events.add("disabled:" + position);
            }

            @Override
            public void onNoneItemClick() {
                events.add("none");
            }

            @Override
            public BeautyItem getSelectedItem() {
                // Tells the adapter, whenever it asks, that no part is held as selected.
                return null;
            }
        });
        list.setAdapter(adapter);
        adapter.setData(items);
        activity.setContentView(list);
        // No measure and layout pass has run yet, so one is forced here at an exact 1080 by 200.
        // Until it runs, the list has no child rows and getChildAt returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);
        out[0] = list;
        return adapter;
    }

    /**
     * Taps closer than 500 ms to the previous accepted one, or within a blocked period, are dropped;
     * the clock of each test starts anew while those times are kept for the process.
     */
    private static void allowNextTap() {
        try {
            java.lang.reflect.Field last = com.renvozo.library.util.ui.ClickThrottle.class
                    .getDeclaredField("lastClickTime");
            last.setAccessible(true);
            // Half of Long.MIN_VALUE lies far in the past, yet a positive time minus it still fits
            // in a long, which Long.MIN_VALUE itself would overflow.
            last.setLong(null, Long.MIN_VALUE / 2);
            java.lang.reflect.Field blocked = com.renvozo.library.util.ui.ClickThrottle.class
                    .getDeclaredField("noClickUntil");
            blocked.setAccessible(true);
            blocked.setLong(null, Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test rather than letting throttled taps vanish
            // without notice.
            throw new AssertionError(e);
        }
    }

    /**
     * The gate is left open for the tests that run after these.
     */
    @After
    public void tearDown() {
        allowNextTap();
    }

    @Test
    public void thePanelListsThePartsAndSelectsTheOneTapped() {
        RecyclerView[] list = new RecyclerView[1];
        VChatBeautyItemAdapter adapter = showPanel(Arrays.asList(
                new BeautyItem(1, 0, 30, 30, 0, 100, false, true),
                new BeautyItem(19, 1, 0, 0, 0, 100, false, true)), list);
        // The assertion needs both rows laid out within the 1080 pixel width.
        assertEquals(2, list[0].getChildCount());
        TextView name = list[0].getChildAt(0).findViewById(R.id.tv_part_name);
        assertEquals("Smooth", name.getText().toString());
        // A part whose value is 0 shows no dot.
        assertEquals(View.INVISIBLE, list[0].getChildAt(1).findViewById(R.id.dot_v).getVisibility());

        // Reset right before the tap, so a tap from an earlier test cannot swallow this one.
        allowNextTap();
        list[0].getChildAt(1).performClick();
        assertEquals(1, adapter.getSelectedPosition());
        assertEquals(Arrays.asList("selected:19@1"), events);
    }

    @Test
    public void aDefaultBronzerDisablesTheBronzerPart() {
        RecyclerView[] list = new RecyclerView[1];
        VChatBeautyItemAdapter adapter = showPanel(Arrays.asList(
                new BeautyItem(1, 0, 30, 30, 0, 100, false, true),
                new BeautyItem(19, 1, 0, 0, 0, 100, false, true)), list);
        VChatTextureSuitBean suit = new VChatTextureSuitBean();
        suit.setDefaultBronzer(true);
        adapter.updateBronzerState(suit);
        // refresh(true) rebinds the rows. The measure and layout below then let the second row
        // show its disabled state before it is tapped.
        adapter.refresh(true);
        list[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list[0].layout(0, 0, 1080, 200);
        allowNextTap();
        list[0].getChildAt(1).performClick();
        // The disabled row reports through onDisabledItemClick rather than onItemSelected, so no
        // "selected" entry is logged.
        assertEquals(Arrays.asList("disabled:19"), events);
        assertFalse(list[0].getChildAt(1).findViewById(R.id.iv_part_icon).isEnabled());
        assertTrue(list[0].getChildAt(0).findViewById(R.id.iv_part_icon).isEnabled());
    }

    @Test
    public void aNewListWithoutTheSelectedPartSelectsNone() {
        RecyclerView[] list = new RecyclerView[1];
        VChatBeautyItemAdapter adapter = showPanel(Arrays.asList(
                new BeautyItem(1, 0, 30, 30, 0, 100, false, true),
                new BeautyItem(19, 1, 0, 0, 0, 100, false, true)), list);
        allowNextTap();
        // Selects the type 19 row at position 1 before the list is replaced.
        list[0].getChildAt(1).performClick();
        adapter.setData(Arrays.asList(
                new BeautyItem(1, 0, 30, 30, 0, 100, false, true),
                new BeautyItem(2, 1, 0, 0, 0, 100, false, true)));
        // The new list has no type 19 part, so the adapter drops its selection rather than keeping
        // position 1, which now holds type 2.
        assertEquals(RecyclerView.NO_POSITION, adapter.getSelectedPosition());
    }

    @Test
    public void disablingTheSelectedBronzerSelectsTheOriginalRow() {
        RecyclerView[] list = new RecyclerView[1];
        BeautyItem bronzer = new BeautyItem(19, 1, 0, 0, 0, 100, false, true);
        VChatBeautyItemAdapter adapter = showPanel(Arrays.asList(
                new BeautyItem(1001, 0, 0, 0, 0, 100, false, true), bronzer), list);
        allowNextTap();
        list[0].getChildAt(1).performClick();
        // The bronzer is also made the model's selected item, which is the state in which
        // updateBronzerState is expected to return true.
        VChatBeautyItemModel.getInstance().setSelectedItem(bronzer);
        VChatTextureSuitBean suit = new VChatTextureSuitBean();
        suit.setDefaultBronzer(true);
        try {
            assertTrue(adapter.updateBronzerState(suit));
        } finally {
            // Cleared even if the assertion fails, so a later test does not inherit this
            // selection.
            VChatBeautyItemModel.getInstance().setSelectedItem(null);
        }
        list[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list[0].layout(0, 0, 1080, 200);
        // After rebinding, the selection has moved from the disabled bronzer to the first row.
        assertTrue(list[0].getChildAt(0).findViewById(R.id.tv_part_name).isSelected());
        assertFalse(list[0].getChildAt(1).findViewById(R.id.tv_part_name).isSelected());
    }
}
