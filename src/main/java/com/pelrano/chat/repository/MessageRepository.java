/*
 * Connects one open chat conversation to LiveData streams the UI observes, feeding them from the
 * message DAO, a socket and the chat REST API. Outgoing messages and emotions are sent as JSON
 * socket events. Incoming emotions are posted to the emoji stream, and incoming messages are
 * inserted into the database and reach observers through DAO queries. Opening a conversation first
 * detaches every earlier source and then attaches an initial-batch query and a "received after
 * timestamp" query, whose observer moves that timestamp forward through the delegate callback.
 * Server pages are saved before they are read back, so every mediator reads only from the
 * database, and one instance is shared by the whole process.
 */
package com.pelrano.chat.repository;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.gson.Gson;
import com.pelrano.EmotionDetection.EmotionDetectionResult;
import com.pelrano.Utility.CustomRequestResponse.ErrorMessage;
import com.pelrano.Utility.CustomRequestResponse.Result;
import com.pelrano.Utility.GenericArrayMediatorObserver;
import com.pelrano.database.Database;
import com.pelrano.database.MessageDao;
import com.pelrano.network.RetrofitClientInstance;
import com.pelrano.network.chatAPI.ChatApi;

import io.socket.client.Socket;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Implements ReceivedMessageDelegate so that its own received-messages observer can call back and
 * re-point the live query to a newer timestamp.
 */
public class MessageRepository implements LifecycleObserver, ReceivedMessageDelegate {

    /**
     * Page size for every local batch query and for every server request, where it is sent as a
     * string.
     */
    public static final int BATCH_LIMIT = 20;
    private ProfileRepository profileRepository;
    private Database database;
    private MessageDao messageDao;

    private ChatApi chatApi;

    /**
     * The current DAO sources behind each mediator. They are kept so they can be removed before
     * being replaced, which stops a stale query from still feeding a mediator.
     */
    private LiveData<List<MessageModel>> messagesFromDB;
    private LiveData<List<MessageModel>> initialMessagesFromDB;
    private LiveData<List<MessageModel>> delayedMessagesFromDB;
    private LiveData<List<MessageModel>> receivedMessage;
    /**
     * The mediators are created once in the constructor and never replaced, so UI observers stay
     * attached across conversation switches and only their sources change.
     */
    private MediatorLiveData<Result<ArrayList<MessageModel>>> loadMoreMessagesMediator;
    private MediatorLiveData<Result<ArrayList<MessageModel>>> receivedMessagesMediator;
    private MediatorLiveData<Result<ArrayList<MessageModel>>> initialMessagesMediator;
    private MediatorLiveData<Result<ArrayList<MessageModel>>> delayedMessagesMediator;
    private MutableLiveData<Result<EmotionDetectionResult>> emoji;
    private GenericArrayMediatorObserver<MessageModel> messageRepositoryMediatorObserver;
    private ReceivedMessagesMediatorObserver receivedMessagesMediatorObserver;
    /**
     * Holds the conversation id and the starting timestamp of the currently open conversation, for
     * use by loadPreviousMessagesFromServerForEveryConversationStartingWith.
     */
    private GetDelayedMessagesRunnable getDelayedMessagesRunnable;
    private static MessageRepository messageRepository;
    /**
     * Starts out empty, so the send methods return early until setLiveMessageSocket is called. It
     * is weak so that the repository does not keep the socket alive.
     */
    private WeakReference<Socket> socket = new WeakReference<>(null);


    private MessageRepository(@NonNull Context context) {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        this.chatApi = RetrofitClientInstance.getRetrofitInstance().create(ChatApi.class);
        this.profileRepository = ProfileRepository.getInstance(context);
        // Uses the application context so that the long-lived singleton never holds an activity.
        database = Database.getInstance(context.getApplicationContext());
        messageDao = database.messageDao();
        loadMoreMessagesMediator = new MediatorLiveData<>();
        receivedMessagesMediator = new MediatorLiveData<>();
        initialMessagesMediator = new MediatorLiveData<>();
        delayedMessagesMediator = new MediatorLiveData<>();
        emoji = new MediatorLiveData<>();
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public LiveData<Result<EmotionDetectionResult>> getEmoji() {
        return emoji;
    }

    public MediatorLiveData<Result<ArrayList<MessageModel>>> getDelayedMessagesMediator() {
        return delayedMessagesMediator;
    }

    /**
     * Builds the instance lazily. Only the context from the first call is used, and later contexts
     * are ignored.
     */
    public static MessageRepository getInstance(@NonNull Context context) {
        if (MessageRepository.messageRepository != null) {
            return MessageRepository.messageRepository;
        } else {
            MessageRepository.messageRepository = new MessageRepository(context);
            return MessageRepository.messageRepository;
        }
    }

    public void setLiveMessageSocket(@NonNull Socket socket) {
        this.socket = new WeakReference<>(socket);
        // The listener reads args[0] as a JSON string of an EmotionDetectionResult and forwards it
        // to receivedEmotion. Each call registers a further listener on the given socket.
        this.socket.get().on("emotion", args -> receivedEmotion(new Gson().fromJson((String) args[0], EmotionDetectionResult.class)));
    }

    /**
     * The conversation_id and receiver_id come from the extras, and the sender comes from the
     * stored profile. The model is built with its first and last fields left null. Nothing is sent
     * if the socket is gone or disconnected, and nothing is stored locally here.
     */
    public void sendMessage(String message, Bundle extras) {
        Socket socket = this.socket.get();
        if (socket == null) return;
        String conversationId = extras.getString("conversation_id");
        String receiver_id = extras.getString("receiver_id");
        String sender_id = profileRepository.getProfileModel().getId();
        MessageModel messageModel = new MessageModel(null, conversationId, sender_id, receiver_id, message, null);
        Gson gson = new Gson();
        String json = gson.toJson(messageModel);
        if (socket.connected()) {
            socket.emit("sendMessage", json);
        }
    }

    public void sendEmotion(EmotionDetectionResult detectionResult, String receiver_id, String conversation_id) {
        Socket socket = this.socket.get();
        if (socket == null) return;
        EmojiMessage emojiMessage = new EmojiMessage(detectionResult, receiver_id, conversation_id);
        Gson gson = new Gson();
        String json = gson.toJson(emojiMessage);
        if (socket.connected()) {
            socket.emit("emotion", json);
        }
    }

    /**
     * The insert runs on the caller's thread. Observers see the message through receivedMessage
     * once the DAO query re-emits.
     */
    public void receiveMessage(MessageModel messageModel) {
        messageDao.insert(messageModel);
    }

    /**
     * Uses postValue rather than setValue because it is called from the socket listener, which may
     * run off the main thread.
     */
    private void receivedEmotion(EmotionDetectionResult emotionDetectionResult) {
        Result<EmotionDetectionResult> result = new Result<>();
        result.set(emotionDetectionResult);
        emoji.postValue(result);
    }

    public MediatorLiveData<Result<ArrayList<MessageModel>>> getReceivedMessagesMediator() {
        return receivedMessagesMediator;
    }

    public MediatorLiveData<Result<ArrayList<MessageModel>>> getLoadMoreMessagesMediator() {
        return loadMoreMessagesMediator;
    }

    public MediatorLiveData<Result<ArrayList<MessageModel>>> getInitialMessagesMediator() {
        return initialMessagesMediator;
    }

    /**
     * Invalidation comes first so that old sources are detached before the new ones are added. The
     * newest stored timestamp then splits history from live traffic. For example, with 1000
     * stored, the initial query is keyed on 1000 with a limit of 20, and the received query covers
     * messages after 1000.
     */
    public void getLastMessagesFromConversation(String conversation_id) {
        invalidateDataIfNeeded();
        getLastMessagesFromConversation(conversation_id, messageDao.getLastMessageTimestampFrom(conversation_id));
    }

    /**
     * Uses setValue, so it must run on the main thread. The emoji stream is always reset. Each
     * mediator that has a source loses that source and receives an invalidateData result so its
     * consumers can clear old data. When no source was ever attached, no mediator is touched.
     */
    private void invalidateDataIfNeeded() {
        if (emoji != null) {
            Result<EmotionDetectionResult> result = new Result<>();
            result.setErrorMessage(ErrorMessage.invalidateData);
            emoji.setValue(result);
        }

        Result<ArrayList<MessageModel>> messageModelsResult = null;
        if (initialMessagesFromDB == null && receivedMessage == null && messagesFromDB == null && delayedMessagesFromDB == null) {
            messageModelsResult = null;
        } else {
            messageModelsResult = new Result<>();
            messageModelsResult.setErrorMessage(ErrorMessage.invalidateData);
        }
        if (initialMessagesFromDB != null) {
            initialMessagesMediator.removeSource(initialMessagesFromDB);
            initialMessagesMediator.setValue(messageModelsResult);
        }

        if (messagesFromDB != null) {
            loadMoreMessagesMediator.removeSource(messagesFromDB);
            loadMoreMessagesMediator.setValue(messageModelsResult);
        }

        if (receivedMessage != null) {
            receivedMessagesMediator.removeSource(receivedMessage);
            receivedMessagesMediator.setValue(messageModelsResult);
        }

        if (delayedMessagesFromDB != null) {
            delayedMessagesMediator.removeSource(delayedMessagesFromDB);
            delayedMessagesMediator.setValue(messageModelsResult);
        }
    }

    /**
     * Creates fresh observer objects for each conversation, so the duplicate-tracking state of the
     * received observer starts empty.
     */
    private void getLastMessagesFromConversation(String conversation_id, long last_timestamp) {
        getDelayedMessagesRunnable = new GetDelayedMessagesRunnable(conversation_id, last_timestamp);
        initialMessagesFromDB = messageDao.getLastMessagesFromConversation(conversation_id, last_timestamp, BATCH_LIMIT);
        receivedMessage = messageDao.receivedMessagesAfter(last_timestamp, conversation_id);
        messageRepositoryMediatorObserver = new GenericArrayMediatorObserver<>(initialMessagesMediator);
        initialMessagesMediator.addSource(initialMessagesFromDB, messageRepositoryMediatorObserver);
        receivedMessagesMediatorObserver = new ReceivedMessagesMediatorObserver(receivedMessagesMediator, this, conversation_id);
        receivedMessagesMediator.addSource(receivedMessage, receivedMessagesMediatorObserver);
    }

    /**
     * Detaches the previous page first, so that only the newest page feeds the mediator. The
     * oldest shown message is sent wrapped in a one-element JSON array, the same shape used for
     * the multi-conversation request.
     */
    public void loadMoreMessages(MessageModel messageModel) {
        loadMoreMessagesMediator.removeSource(messagesFromDB);
        Gson gson = new Gson();
        String json = gson.toJson(messageModel);
        chatApi.getMessagesForEachConversation(profileRepository.getProfileModel().getToken(), String.valueOf(BATCH_LIMIT), "[" + json + "]").
                enqueue(new Callback<ArrayList<MessageModel>>() {
                    @Override
                    public void onResponse(Call<ArrayList<MessageModel>> call, Response<ArrayList<MessageModel>> response) {
                        ArrayList<MessageModel> list = response.body();
                        // An error status has no body: only the local copy is read, as after a
                        // failure.
                        if (list == null) {
                            onFailure(call, new HttpException(response));
                            return;
                        }
                        MessageModel[] messageModels = new MessageModel[list.size()];
                        list.toArray(messageModels);
                        // The re-query runs in onPostExecute, after the insert has finished and on
                        // the main thread, so the read sees the saved rows and addSource is called
                        // on the main thread.
                        new SaveMessages(messageDao, () -> {
                            messagesFromDB = messageDao.getLastMessagesFromConversation(messageModel.getFk_conversation_id(), Long.parseLong(messageModel.getTimestamp()), BATCH_LIMIT);
                            loadMoreMessagesMediator.addSource(messagesFromDB, new GenericArrayMediatorObserver<>(loadMoreMessagesMediator));
                        }).execute(messageModels);
                    }

                    @Override
                    public void onFailure(Call<ArrayList<MessageModel>> call, Throwable t) {

                        // When the request fails, only the local copy is read, using the same
                        // query and key as after a successful save.
                        messagesFromDB = messageDao.getLastMessagesFromConversation(messageModel.getFk_conversation_id(), Long.parseLong(messageModel.getTimestamp()), BATCH_LIMIT);
                        loadMoreMessagesMediator.addSource(messagesFromDB, new GenericArrayMediatorObserver<>(loadMoreMessagesMediator));
                    }
                });
    }

    /**
     * Swaps the received query to one after the new timestamp. invalidateData is emitted before
     * the new source is attached. The same observer is reattached, so its lastTimestamp and
     * alreadyReceivedItems carry over and messages it has already delivered at the boundary
     * timestamp can be filtered out.
     */
    @Override
    public void updateObserverTimestamp(String conversation_id, long timestamp) {
        receivedMessagesMediator.removeSource(receivedMessage);
        receivedMessage = messageDao.receivedMessagesAfter(timestamp, conversation_id);
        Result<ArrayList<MessageModel>> result = new Result<>();
        result.setErrorMessage(ErrorMessage.invalidateData);
        receivedMessagesMediator.setValue(result);
        receivedMessagesMediator.addSource(receivedMessage, receivedMessagesMediatorObserver);

    }

    /**
     * Replaces the delayed source, so only the newest one feeds the mediator until
     * invalidateDataIfNeeded removes it.
     */
    private void getDelayedMessages(@NonNull MessageModel messageModel) {
        delayedMessagesMediator.removeSource(delayedMessagesFromDB);
        delayedMessagesFromDB = messageDao.getLastMessagesFromConversation(messageModel.getFk_conversation_id(), Long.parseLong(messageModel.getTimestamp()), BATCH_LIMIT);
        delayedMessagesMediator.addSource(delayedMessagesFromDB, new GenericArrayMediatorObserver<>(delayedMessagesMediator));
    }

    /**
     * Inserts the given messages into the database in the background, then runs the optional callback.
     */
    private static class  SaveMessages extends AsyncTask<MessageModel, Void, Void> {
        MessageDao messageDao;
        /**
         * Stays null when the one-argument constructor is used, in which case onPostExecute does
         * nothing.
         */
        Runnable runnable;

        SaveMessages(MessageDao messageDao, Runnable runnable){
            this.messageDao = messageDao;
            this.runnable = runnable;
        }

        SaveMessages(MessageDao messageDao){
            this.messageDao = messageDao;
        }

        @Override
        protected Void doInBackground(MessageModel... messages) {
            // Runs on the AsyncTask background thread, which keeps database writes off the main
            // thread.
            messageDao.insert(messages);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (runnable != null)
                runnable.run();
        }
    }

    /**
     * Turns each emission of the received query into only the messages not yet delivered, and asks
     * the delegate to move the query forward when the newest timestamp changes. It relies on
     * initialized, lastObject and mediatorLiveData from its superclass.
     */
    private static class ReceivedMessagesMediatorObserver extends GenericArrayMediatorObserver<MessageModel> {
        private String conversation_id;
        private ArrayList<MessageModel> alreadyReceivedItems = new ArrayList<>();
        private String lastTimestamp;
        private ReceivedMessageDelegate delegate;

        ReceivedMessagesMediatorObserver(MediatorLiveData<Result<ArrayList<MessageModel>>> data, ReceivedMessageDelegate delegate, @NonNull String conversation_id) {
            super(data);
            this.conversation_id = conversation_id;
            this.delegate = delegate;
        }

        @Override
        public void onChanged(@Nullable List<MessageModel> messageModels) {
            // Every branch ends by setting a result. When the list is unchanged, that result is an
            // empty list marked dataDidNotChange, and after a null emission it is an empty list
            // with no error.
            Result<ArrayList<MessageModel>> result = new Result<>();
            ArrayList<MessageModel> foundItems = new ArrayList<>();
            if (!initialized) {
                initialized = true;
                this.lastObject = messageModels;
                findNewValidMessages(messageModels, foundItems);
            } else if (messageModels == null && lastObject != null) {
                //TODO: Connect with view model and set result to be null
                this.lastObject = messageModels;
            } else if (!messageModels.equals(lastObject)) {
                this.lastObject = messageModels;
                findNewValidMessages(messageModels, foundItems);
            } else {
                result.setErrorMessage(ErrorMessage.dataDidNotChange);
            }

            /*Line that makes sure not to update the query for the same item the observer receives*/
            if (foundItems.size() != 0 && result.getErrorMessage() == null) {
                // Records every leading item that shares the first item's timestamp. For [A(t=5),
                // B(t=5), C(t=4)] this gives [A, B] and a new lastTimestamp of "5".
                updateAlreadyReceivedMessagesForLastTimestamp(lastObject);
                String currentTimestamp = lastObject.get(0).getTimestamp();
                if (!currentTimestamp.equals(lastTimestamp)) {
                    lastTimestamp = currentTimestamp;
                    // The delegate pushes invalidateData to the same mediator before this method
                    // sets the found items, so consumers receive the reset first and the new
                    // messages second.
                    updateQuery();
                }
            }
            result.set(foundItems);
            mediatorLiveData.setValue(result);
        }

        private void updateQuery() {
            // lastTimestamp must hold a numeric string here, or parseLong throws.
            delegate.updateObserverTimestamp(conversation_id, Long.parseLong(lastTimestamp));
        }

        /**
         * Starts from the whole list and walks back from the end, removing already delivered items
         * while the timestamps still equal lastTimestamp. It stops at the first differing
         * timestamp. On the first emission lastTimestamp is null, so every item is kept.
         */
        private void findNewValidMessages(@NonNull List<MessageModel> messageModels, ArrayList<MessageModel> foundItems) {
            foundItems.addAll(messageModels);
            for (int i = messageModels.size() - 1; i >= 0; i--) {
                if (!messageModels.get(i).getTimestamp().equals(lastTimestamp))
                    break;
                if (alreadyReceivedItems.contains(messageModels.get(i)))
                    foundItems.remove(messageModels.get(i));
            }
        }

        private void updateAlreadyReceivedMessagesForLastTimestamp(@NonNull List<MessageModel> messageModels) {
            String timestamp = messageModels.get(0).getTimestamp();
            alreadyReceivedItems.clear();
            for (int i = 0; i < messageModels.size(); i++) {
                if (!timestamp.equals(messageModels.get(i).getTimestamp()))
                    break;
                alreadyReceivedItems.add(messageModels.get(i));
            }
        }
    }

    /**
     * This is an inner class rather than a static one so that run can call the repository's
     * private getDelayedMessages. It does nothing until beforeMessage is assigned.
     */
    private class GetDelayedMessagesRunnable implements Runnable {
        MessageModel beforeMessage;
        String conversation_id;
        long currentLastTimestamp;

        GetDelayedMessagesRunnable(String conversation_id, long currentLastTimestamp) {
            this.conversation_id = conversation_id;
            this.currentLastTimestamp = currentLastTimestamp;
        }

        public void run() {
            if (beforeMessage != null)
                getDelayedMessages(beforeMessage);
        }
    }

    /**
     * Picks the first message that belongs to the open conversation and is newer than the
     * timestamp at which it was opened. For example, with the conversation opened at 1000, a
     * message at 1200 in that conversation triggers a local delayed query keyed on it. The whole
     * list is then requested from the server, and the results are saved so the DAO sources
     * re-emit. A failed request or an error status leaves the database unchanged.
     */
    void loadPreviousMessagesFromServerForEveryConversationStartingWith(ArrayList<MessageModel> beforeMessages) {
        for (MessageModel messageModel : beforeMessages)
            if (getDelayedMessagesRunnable != null && messageModel.getFk_conversation_id().equals(getDelayedMessagesRunnable.conversation_id) && Long.parseLong(messageModel.getTimestamp()) > getDelayedMessagesRunnable.currentLastTimestamp) {
                getDelayedMessagesRunnable.beforeMessage = messageModel;
                getDelayedMessagesRunnable.run();
                break;
            }

        Gson gson = new Gson();
        String json = gson.toJson(beforeMessages);
        chatApi.getMessagesForEachConversation(profileRepository.getProfileModel().getToken(), String.valueOf(BATCH_LIMIT), json).
                enqueue(new Callback<ArrayList<MessageModel>>() {
                    @Override
                    public void onResponse(Call<ArrayList<MessageModel>> call, Response<ArrayList<MessageModel>> response) {
                        ArrayList<MessageModel> list = response.body();
                        // An error status has no body and, as a failure, leaves the database
                        // unchanged.
                        if (list == null) return;
                        MessageModel[] messageModels = new MessageModel[list.size()];
                        list.toArray(messageModels);
                        new SaveMessages(messageDao).execute(messageModels);
                    }

                    @Override
                    public void onFailure(Call<ArrayList<MessageModel>> call, Throwable t) {

                    }
                });
    }

    /**
     * Gson serializes fields by name, so emotion, receiver_id and conversation_id become the JSON
     * keys of the "emotion" socket event.
     */
    private static class EmojiMessage {
        EmotionDetectionResult emotion;
        String receiver_id;
        String conversation_id;

        EmojiMessage(EmotionDetectionResult detectionResult, String receiver_id, String conversation_id) {
            this.emotion = detectionResult;
            this.conversation_id = conversation_id;
            this.receiver_id = receiver_id;
        }


    }

}
