/*
 * Feeds ConversationsAdapter Result lists, both directly and through a MediatorLiveData wired with
 * GenericArrayMediatorObserver. The tests check the row count it reports and, through RowCount,
 * that its change notifications add up to the same count.
 */
package com.pelrano.chat.adapters;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.pelrano.Utility.CustomRequestResponse.Result;
import com.pelrano.Utility.GenericArrayMediatorObserver;
import com.pelrano.chat.repository.ConversationListElementModel;
import com.pelrano.chat.repository.ConversationModel;
import com.pelrano.chat.repository.ProfileModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** How ConversationsAdapter takes the lists the conversations query gives it. */
@RunWith(RobolectricTestRunner.class)
public class ConversationsAdapterTest {
    private final ConversationsAdapter adapter = new ConversationsAdapter();

    /** A conversation with no last message, as the query gives it: an empty relation list. */
    private static ConversationListElementModel element(String conversationId, String name) {
        // The same p-prefixed id links the conversation to its single profile, for example pAnn
        // for Ann.
        ConversationListElementModel element = new ConversationListElementModel(new ConversationModel(conversationId, "p" + name, null));
        element.setUserProfile(Collections.singletonList(new ProfileModel("p" + name, "f" + name, name)));
        element.setLastMessage(Collections.emptyList());
        return element;
    }

    private static Result<ArrayList<ConversationListElementModel>> page(ConversationListElementModel... elements) {
        Result<ArrayList<ConversationListElementModel>> result = new Result<>();
        result.set(new ArrayList<>(Arrays.asList(elements)));
        return result;
    }

    @Test
    public void noDataLeavesTheLoadingRowAndANullListFromTheQueryShowsAsEmpty() {
        // A Result with nothing set shows a single row, the loading row.
        adapter.setConversationsModel(new Result<>());
        assertEquals(1, adapter.getItemCount());

        MutableLiveData<List<ConversationListElementModel>> query = new MutableLiveData<>();
        MediatorLiveData<Result<ArrayList<ConversationListElementModel>>> mediator = new MediatorLiveData<>();
        // The observer turns the query's List into the Result the adapter takes.
        mediator.addSource(query, new GenericArrayMediatorObserver<>(mediator));
        mediator.observeForever(adapter::setConversationsModel);
        // A null list from the query ends as zero rows, not as the loading row.
        query.setValue(null);
        assertEquals(0, adapter.getItemCount());
        query.setValue(Arrays.asList(element("c1", "Ann")));
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void notificationsFollowTheRowsShownAndARowWithoutAMessageCanChange() {
        RowCount rows = new RowCount(adapter);
        // The first list replaces the loading row.
        adapter.setConversationsModel(page(element("c1", "Ann"), element("c2", "Bob")));
        assertEquals(2, rows.rows);
        // Bob, who has sent nothing yet, renamed himself.
        adapter.setConversationsModel(page(element("c1", "Ann"), element("c2", "Bobby"), element("c3", "Cid")));
        // A rename and an added row in one update must still leave the notifications totalling
        // three rows.
        assertEquals(3, rows.rows);
        assertEquals(3, adapter.getItemCount());
    }
}
