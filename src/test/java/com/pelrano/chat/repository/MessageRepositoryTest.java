package com.pelrano.chat.repository;

import static com.pelrano.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.pelrano.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** MessageRepository's received-messages observer, which moves its query to the newest timestamp. */
@RunWith(RobolectricTestRunner.class)
public class MessageRepositoryTest {

    @Test
    public void receivedMessagesComeOnceAndOlderOnesNoLongerMatchOnceTheTimestampMoved() {
        TestSupport.resetApp();
        MessageRepository repository = MessageRepository.getInstance(RuntimeEnvironment.getApplication());
        List<String> delivered = new ArrayList<>();
        repository.getReceivedMessagesMediator().observeForever(result -> {
            if (result != null && result.getErrorMessage() == null) result.get().forEach(m -> delivered.add(m.getContent()));
        });
        repository.getLastMessagesFromConversation("c");
        long t = 1700000001000L;
        repository.receiveMessage(new MessageModel("1", "c", "f", "me", "first", String.valueOf(t)));
        waitFor(() -> delivered.equals(Arrays.asList("first")));
        repository.receiveMessage(new MessageModel("2", "c", "f", "me", "same time", String.valueOf(t)));
        waitFor(() -> delivered.size() == 2);
        repository.receiveMessage(new MessageModel("3", "c", "f", "me", "older", String.valueOf(t - 500)));
        repository.receiveMessage(new MessageModel("4", "c", "f", "me", "later", String.valueOf(t + 1000)));
        waitFor(() -> delivered.size() >= 3);
        assertEquals(Arrays.asList("first", "same time", "later"), delivered);
    }
}
