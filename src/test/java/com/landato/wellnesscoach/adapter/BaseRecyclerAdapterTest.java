/*
 * Drives BaseRecyclerAdapter inside a Robolectric activity in two ways. One is a paged list that
 * asks its listener for more rows when the loading row is opened and ends with a no-more footer.
 * The other is a drag that reorders the very list the adapter was built over. Each step that needs
 * layout or posted work is followed by idle() so the main looper runs it before the assertions.
 */
package com.landato.wellnesscoach.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landato.wellnesscoach.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules of the lists that page their history (detailed data screens) and of those reordered by
 * dragging (dashboard order, meals, tracker display).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseRecyclerAdapterTest {

    /**
     * Smallest concrete adapter: each row uses the platform one-line layout, with the string shown
     * in its text1 view.
     */
    private static BaseRecyclerAdapter<String> adapterOver(Activity activity, List<String> rows) {
        return new BaseRecyclerAdapter<String>(activity, rows, android.R.layout.simple_list_item_1) {
            @Override
            protected void convert(BaseViewHolder holder, String item) {
                holder.setText(android.R.id.text1, item);
            }
        };
    }

    /**
     * Runs main-looper tasks due within 100 ms of shadow time, so layout and adapter work has
     * finished before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void loadMoreAsksOncePerPageAndEndsWithTheNoMoreRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        List<String> rows = new ArrayList<>(List.of("day 1", "day 2"));
        BaseRecyclerAdapter<String> adapter = adapterOver(activity, rows);
        int[] requests = {0};
        adapter.setOnLoadMoreListener(() -> requests[0]++);
        list.setAdapter(adapter);
        activity.setContentView(list);
        idle();
        // With two rows and the loading row not opened, laying out the list asks for nothing.
        assertEquals(0, requests[0]);

        // Opening the loading row asks the listener once.
        adapter.openLoadingMore(true);
        idle();
        assertEquals(1, requests[0]);
        // the screen hides the loading row while it fetches; scrolling to the end again asks nothing
        adapter.openLoadingMore(false);
        adapter.openLoadingMore(true);
        idle();
        assertEquals(1, requests[0]);

        // addData appends to the same list the adapter was given, so the caller's rows grow to
        // three. notifyDataChangeAfterLoadMore(false) closes the round, and the next opening asks
        // again (count 2 below).
        adapter.addData(new ArrayList<>(List.of("day 3")));
        adapter.notifyDataChangeAfterLoadMore(false);
        idle();
        assertEquals(3, adapter.getItemCount());
        assertEquals(List.of("day 1", "day 2", "day 3"), rows);

        adapter.openLoadingMore(true);
        idle();
        assertEquals(2, requests[0]);
        adapter.notifyDataChangeAfterLoadMore(false);
        // After the last page the footer is added: 3 data rows + 1 footer = 4 items, and the
        // footer's first child shows the no_more string.
        adapter.addNoMoreView();
        idle();
        assertEquals(4, adapter.getItemCount());
        ViewGroup footer = (ViewGroup) list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals(activity.getString(R.string.no_more), ((TextView) footer.getChildAt(0)).getText().toString());

        // reMoveAll leaves no items, the footer included.
        adapter.reMoveAll();
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void draggingARowMovesItInTheScreensOwnList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> order = new ArrayList<>(List.of("weight", "activity", "sleep", "food"));
        BaseRecyclerAdapter<String> adapter = adapterOver(activity, order);

        // onItemDrag(from, to) takes the row out and reinserts it. [weight, activity, sleep, food]
        // with 0→2 gives [activity, sleep, weight, food], then 3→1 gives [activity, food, sleep,
        // weight].
        adapter.onItemDrag(0, 2);
        assertEquals(List.of("activity", "sleep", "weight", "food"), order);
        adapter.onItemDrag(3, 1);
        assertEquals(List.of("activity", "food", "sleep", "weight"), order);
    }
}
