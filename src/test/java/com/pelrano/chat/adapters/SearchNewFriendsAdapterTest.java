/*
 * Checks on a Robolectric RecyclerView that a clicked search-result row opens its conversation
 * through the adapter's callback. It also checks that the same row, rebound to a user whose id is
 * in the pending request ids, opens nothing. Results are fed in as one-user Result lists, and each
 * click lays the list out afresh. The conversations opened are collected in order, so the second
 * click must leave that list unchanged.
 */
package com.pelrano.chat.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.pelrano.TestSupport;
import com.pelrano.Utility.CustomRequestResponse.Result;
import com.pelrano.chat.repository.UserProfileModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchNewFriendsAdapterTest {

    /**
     * Builds a successful one-element result. The profile id gets the prefix p and the id gets f,
     * so found("Bob", null) yields id fBob, the value later put into the pending set.
     */
    private static Result<ArrayList<UserProfileModel>> found(String name, String conversationId) {
        UserProfileModel user = new UserProfileModel();
        user.setName(name);
        user.setProfile_id("p" + name);
        user.setId("f" + name);
        user.setConversation_id(conversationId);
        Result<ArrayList<UserProfileModel>> result = new Result<>();
        result.set(new ArrayList<>(Collections.singletonList(user)));
        return result;
    }

    /**
     * Measures and lays the list out at 500 by 2000 pixels so that it attaches row views for the
     * current data. Without a layout pass the list has no children, and getChildAt(0) would be
     * null.
     */
    private static View firstRow(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 500, 2000);
        return list.getChildAt(0);
    }

    @Test
    public void aRowWaitingForItsRequestOpensNoConversation() {
        TestSupport.resetApp();
        Application app = RuntimeEnvironment.getApplication();
        Fresco.initialize(app);
        List<String> opened = new ArrayList<>();
        SearchNewFriendsAdapter adapter = new SearchNewFriendsAdapter();
        adapter.setCallback(new SelectUserCallback() {
            @Override
            public void createNewConversation(@NonNull String receiversProfileId) {
            }

            @Override
            public void goToConversation(@NonNull String conversationId, @NonNull String receiversProfileId, @NonNull String senderProfileId) {
                opened.add(conversationId);
            }
        });
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        // With no item animator, the rows replaced by the second setUsers are laid out at once,
        // with no animation left pending between the layout and the click.
        list.setItemAnimator(null);
        list.setAdapter(adapter);

        // This first click, on a row that has a conversation id, is the control: it proves that
        // clicks reach goToConversation.
        adapter.setUsers(found("Ann", "cAnn"));
        firstRow(list).performClick();
        assertEquals(Collections.singletonList("cAnn"), opened);

        // Ann's row is bound again for Bob, whose add request is on its way.
        adapter.setPendingRequestsIds(new HashSet<>(Collections.singletonList("fBob")));
        adapter.setUsers(found("Bob", null));
        firstRow(list).performClick();
        // The list still holds only Ann's conversation. The click on Bob's row, which has no
        // conversation id and a pending request, added nothing to opened.
        assertEquals(Collections.singletonList("cAnn"), opened);
    }
}
