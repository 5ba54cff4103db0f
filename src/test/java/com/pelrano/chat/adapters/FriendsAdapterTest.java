/*
 * Drives FriendsAdapter on a real RecyclerView. setFriends supplies the lists and getFilter
 * filters them by name. shown waits for the filter's result, checks the notified row count against
 * getItemCount, lays the list out and reads the names after the two leading rows. The test checks
 * that a filter stays in force for new lists and that a failed Result does not replace the friends
 * shown.
 */
package com.pelrano.chat.adapters;

import static com.pelrano.TestSupport.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.pelrano.R;
import com.pelrano.Utility.CustomRequestResponse.ErrorMessage;
import com.pelrano.Utility.CustomRequestResponse.Result;
import com.pelrano.chat.repository.UserProfileModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FriendsAdapterTest {
    private final FriendsAdapter adapter = new FriendsAdapter();
    private final RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
    /** The row count the adapter's notifications add up to; it must match getItemCount. */
    private final RowCount notified = new RowCount(adapter);

    /**
     * Builds a successful Result with one UserProfileModel per name, in the given order.
     */
    private static Result<ArrayList<UserProfileModel>> friends(String... names) {
        Result<ArrayList<UserProfileModel>> result = new Result<>();
        result.set(new ArrayList<>());
        for (String name : names) {
            UserProfileModel friend = new UserProfileModel();
            friend.setName(name);
            result.get().add(friend);
        }
        return result;
    }

    /** Waits for the filter to publish, then lays the list out and reads the friend rows. */
    private String shown(int friendCount) {
        // Two rows come before the friends, so the count waited for is friendCount plus 2.
        waitFor(() -> adapter.getItemCount() == friendCount + 2);
        assertEquals(adapter.getItemCount(), notified.rows);
        // An exact 500x9000 size is tall enough for every row to be laid out as a child, so
        // children can be read by index.
        list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 500, 9000);
        StringBuilder names = new StringBuilder();
        for (int i = 2; i < list.getChildCount(); i++) names.append(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText()).append(';');
        return names.toString();
    }

    @Test
    public void filtersByNameAndKeepsTheFilterForNewLists() {
        resetApp();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        // With no item animator, layout shows only the current rows.
        list.setItemAnimator(null);
        list.setAdapter(adapter);

        adapter.setFriends(friends("Ann", "Bob", "Cid", "Dan"));
        assertEquals("Ann;Bob;Cid;Dan;", shown(4));
        adapter.getFilter().filter("b");
        assertEquals("Bob;", shown(1));
        // Case and the trailing space are ignored, so N matches Ann and Dan.
        adapter.getFilter().filter("N ");
        assertEquals("Ann;Dan;", shown(2));
        // The new list passes through the same filter, so Nia joins Ann and Dan.
        adapter.setFriends(friends("Ann", "Bob", "Cid", "Dan", "Nia"));
        assertEquals("Ann;Dan;Nia;", shown(3));
        Result<ArrayList<UserProfileModel>> failed = friends("Eve");
        failed.setErrorMessage(ErrorMessage.error);
        // A Result carrying an error message leaves the previous five friends, and Eve never
        // appears once the filter is cleared.
        adapter.setFriends(failed);
        adapter.getFilter().filter("");
        assertEquals("Ann;Bob;Cid;Dan;Nia;", shown(5));
    }
}
