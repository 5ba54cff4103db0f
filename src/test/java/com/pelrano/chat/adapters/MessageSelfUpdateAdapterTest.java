/*
 * Feeds MessagesAdapter pages of messages, newest first, through setInitialMessages,
 * receivedMessages and pushMessages, and reads back getCurrentData. Repeats must be dropped on
 * each of the three paths. getItemCount shows one row beyond the messages while more older pages
 * are expected.
 */
package com.pelrano.chat.adapters;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.pelrano.Utility.CustomRequestResponse.Result;
import com.pelrano.chat.repository.MessageModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** How MessageSelfUpdateAdapter keeps received, older and first pages free of repeats. */
@RunWith(RobolectricTestRunner.class)
public class MessageSelfUpdateAdapterTest {
    private final MessagesAdapter adapter = new MessagesAdapter("me", new LinearLayoutManager(RuntimeEnvironment.getApplication()));

    private static MessageModel m(String id, long timestamp) {
        return new MessageModel(id, "c", "friend", "me", id, String.valueOf(timestamp));
    }

    /** Messages prefix+k for k from newest down to oldest, at timestamp base + k. */
    private static List<MessageModel> range(String prefix, int newest, int oldest, long base) {
        List<MessageModel> list = new ArrayList<>();
        // For example range("n", 3, 1, 1000) gives n3, n2, n1 at 1003, 1002, 1001.
        for (int k = newest; k >= oldest; k--) list.add(m(prefix + k, base + k));
        return list;
    }

    @SafeVarargs
    private static Result<ArrayList<MessageModel>> page(List<MessageModel>... parts) {
        ArrayList<MessageModel> all = new ArrayList<>();
        for (List<MessageModel> part : parts) all.addAll(part);
        Result<ArrayList<MessageModel>> result = new Result<>();
        result.set(all);
        return result;
    }

    private List<String> shown() {
        return adapter.getCurrentData().stream().map(MessageModel::getMessage_id).collect(Collectors.toList());
    }

    @Test
    public void receivedMessagesAlreadyOnTheFirstPageAreLeftOut() {
        // The repeated b is dropped whether it comes alone or beside a new message, and each new
        // message goes to the front.
        adapter.setInitialMessages(page(Arrays.asList(m("b", 2000), m("a", 1000))));
        adapter.receivedMessages(page(Arrays.asList(m("b", 2000))));
        adapter.receivedMessages(page(Arrays.asList(m("c", 3000), m("b", 2000))));
        adapter.receivedMessages(page(Arrays.asList(m("d", 4000))));
        assertEquals(Arrays.asList("d", "c", "b", "a"), shown());
    }

    @Test
    public void olderPagesLeaveOutTheRepeatsAtTheBoundaryAndAShortPageEndsPaging() {
        RowCount rows = new RowCount(adapter);
        List<MessageModel> first = range("n", 20, 2, 1000);
        // first holds n20..n2 at 1020..1002 plus n1, also at 1002, making 20 messages.
        first.add(m("n1", 1002));
        adapter.setInitialMessages(page(first));
        // This page of 20 repeats n1 and n2, so only o18..o1 are added: 38 messages plus the extra
        // row.
        adapter.pushMessages(page(Arrays.asList(m("n1", 1002), m("n2", 1002)), range("o", 18, 1, 980)));
        assertEquals(38 + 1, adapter.getItemCount());
        // This page of 4 repeats o1 and adds p3..p1, and being short it ends paging: 41 rows, no
        // extra row, and the notifications agree.
        adapter.pushMessages(page(range("o", 1, 1, 980), range("p", 3, 1, 977)));
        List<MessageModel> expected = new ArrayList<>(first);
        expected.addAll(range("o", 18, 1, 980));
        expected.addAll(range("p", 3, 1, 977));
        assertEquals(expected, adapter.getCurrentData());
        assertEquals(41, adapter.getItemCount());
        assertEquals(41, rows.rows);
    }

    @Test
    public void aFirstPageAgainAddsOnlyTheNewerMessagesAndEndsPagingWhenNothingIsNew() {
        adapter.setInitialMessages(page(range("n", 20, 1, 1000)));
        // Only n22 and n21 are newer and go in front: 22 messages plus the extra row.
        adapter.setInitialMessages(page(range("n", 22, 3, 1000)));
        assertEquals(range("n", 22, 1, 1000), adapter.getCurrentData());
        assertEquals(22 + 1, adapter.getItemCount());
        // A first page with nothing new ends paging, leaving just the 22 messages.
        adapter.setInitialMessages(page(range("n", 22, 3, 1000)));
        assertEquals(22, adapter.getItemCount());
    }
}
