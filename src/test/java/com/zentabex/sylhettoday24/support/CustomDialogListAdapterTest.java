/*
 * Checks the adapter behind the category-choice dialog. The selection string holds ids, each
 * followed by a dot, and the rows whose ids appear are checked; getCheckedIDs rebuilds the string
 * in row order. Toggling a row flips its state. getView binds each row's name and check state,
 * reusing the view it is given.
 */
package com.zentabex.sylhettoday24.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.zentabex.sylhettoday24.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogListAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Row order; the category list passed to the adapter is in this same order.
     */
    private final String[] names = {"National", "Sports", "Politics", "World"};

    private CustomDialogListAdapter adapter(String selected) {
        return new CustomDialogListAdapter(context, R.layout.dialog_list_single_row, R.id.text1, names,
                Arrays.asList(new NewsCategory("5", "National", "n"), new NewsCategory("125", "Sports", "s"),
                        new NewsCategory("12", "Politics", "p"), new NewsCategory("1", "World", "w")),
                selected);
    }

    @Test
    public void checkedIdsFollowSelectionStringAndToggles() {
        CustomDialogListAdapter adapter = adapter("12.5.");
        // "12.5." selects Politics and National, but the output follows row order, so "5.12.".
        assertEquals("5.12.", adapter.getCheckedIDs());

        adapter.toggleChecked(3);
        adapter.toggleChecked(0);
        // World turned on and National off leaves Politics and World, "12.1.".
        assertEquals("12.1.", adapter.getCheckedIDs());
        adapter.toggleChecked(2);
        adapter.toggleChecked(3);
        assertEquals("", adapter.getCheckedIDs());

        // An empty selection string checks no rows.
        assertEquals("", adapter("").getCheckedIDs());
    }

    @Test
    public void rowShowsNameAndCheckState() {
        CustomDialogListAdapter adapter = adapter("125.");
        FrameLayout parent = new FrameLayout(context);

        View row = adapter.getView(1, null, parent);
        CustomCheckedTextView text = (CustomCheckedTextView) row.findViewById(R.id.text1);
        assertEquals("Sports", text.getText().toString());
        assertTrue(text.isChecked());

        // A passed-in row is reused and rebound to the new position's name and state.
        assertEquals(row, adapter.getView(2, row, parent));
        assertEquals("Politics", text.getText().toString());
        assertFalse(text.isChecked());
    }
}
