/*
 * Keeps one shared copy of the user's conversation list, merging server data from REST calls and
 * live socket events into the local database and exposing it to observers through a mediator that
 * follows a row-limited database query. Construction points the mediator at the first 20 rows and,
 * while the stored "isFirstLoad" flag is still true, fetches the whole list from the server. A
 * socket must be handed in with setLiveMessageSocket before startLiveChat. On connect it
 * authenticates with the profile token, after authentication it replays any load requested while
 * offline, and incoming messages flow through receiveMessage. Database writes run in AsyncTask
 * subclasses that hold the repository weakly. Their post-execute steps clear the first-load flag,
 * publish created conversations, run callbacks and ask the message repository to fetch older
 * history.
 */
package com.pelrano.chat.repository;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.google.gson.Gson;
import com.pelrano.MyApplication;
import com.pelrano.R;
import com.pelrano.Utility.CustomRequestResponse.ErrorMessage;
import com.pelrano.Utility.CustomRequestResponse.Result;
import com.pelrano.Utility.GenericArrayMediatorObserver;
import com.pelrano.Utility.SingleLiveEvent;
import com.pelrano.chat.managers.MessageNotificationManager;
import com.pelrano.database.ConversationDao;
import com.pelrano.database.ConversationListElementDao;
import com.pelrano.database.Database;
import com.pelrano.database.MessageDao;
import com.pelrano.database.ProfileDao;
import com.pelrano.network.RetrofitClientInstance;
import com.pelrano.network.chatAPI.ChatApi;

import io.socket.client.Socket;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class ConversationsRepository {
    /**
     * Created lazily by getInstance and reused for the rest of the process.
     */
    private static ConversationsRepository conversationsRepository;
    /**
     * Starts empty, so every socket-dependent method returns early until setLiveMessageSocket is
     * called; the weak reference does not keep the socket from being collected.
     */
    private WeakReference<Socket> socket = new WeakReference<>(null);
    /**
     * Row count asked for by loadConversations while the socket was disconnected; 0 means nothing
     * is pending, any other value triggers a server reload after "authenticated".
     */
    private int loadToPositionWhenSocketReady = 0;
    /**
     * Makes the first-load insert path run at most once per instance, even if another server
     * response arrives before the asynchronous write clears the stored flag.
     */
    private boolean didRequestFirstConversations = false;
    private Database database;
    private ChatApi chatApi;
    private ConversationListElementDao conversationListElementDao;
    /**
     * Current database query; loadConversations replaces it whenever a different row count is
     * requested.
     */
    private LiveData<List<ConversationListElementModel>> conversationsFromDB;
    /**
     * What observers read; its only source is conversationsFromDB, which is swapped out in
     * loadConversations.
     */
    private MediatorLiveData<Result<ArrayList<ConversationListElementModel>>> conversationMediator;
    private SingleLiveEvent<Result<ConversationModel>> conversationCreated;
    private GenericArrayMediatorObserver repositoryConversationObserver;
    private ProfileRepository profileRepository;
    private MessageRepository messageRepository;
    /**
     * Holds the "isFirstLoad" boolean, read with a default of true, so a fresh install counts as a
     * first load.
     */
    private SharedPreferences conversationsAdditionalData;

    public Database getDatabase() {
        return database;
    }

    public MediatorLiveData<Result<ArrayList<ConversationListElementModel>>> getConversationModel() {
        return conversationMediator;
    }

    public SingleLiveEvent<Result<ConversationModel>> getConversationCreated() {
        return conversationCreated;
    }

    public void invalidateDataOnRotation() {
        repositoryConversationObserver.lastObject = null;
    }
    private ConversationsRepository(Context context) {
        chatApi = RetrofitClientInstance.getRetrofitInstance().create(ChatApi.class);
        profileRepository = ProfileRepository.getInstance(context);
        messageRepository = MessageRepository.getInstance(context);
        database = Database.getInstance(context);
        conversationListElementDao = database.conversationWithLastMessage();
        // The initial window is 20 rows; later loads replace this query with a larger count.
        conversationsFromDB = conversationListElementDao.getConversation(20);
        conversationCreated = new SingleLiveEvent<>();
        conversationMediator = new MediatorLiveData<>();
        repositoryConversationObserver = new GenericArrayMediatorObserver<>(conversationMediator);
        conversationMediator.addSource(conversationsFromDB, repositoryConversationObserver);
        conversationsAdditionalData = context.getSharedPreferences(context.getResources().getString(R.string.conversation_additional_data),
                Context.MODE_PRIVATE);
        // The socket reference is still empty here, so loadConversations always takes its server
        // path; the range 0 to Integer.MAX_VALUE is sent as strings to request every conversation.
        if (conversationsAdditionalData.getBoolean("isFirstLoad",true)) {
            loadConversations(0, Integer.MAX_VALUE);
        }
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static ConversationsRepository getInstance(Context context) {
        if (conversationsRepository == null) {

            conversationsRepository = new ConversationsRepository(context);
        }
        return conversationsRepository;
    }

    public void setLiveMessageSocket(Socket socket) {
        this.socket = new WeakReference<>(socket);
    }

    /**
     * All handlers are registered before connect() so no early event is missed; without a socket
     * the method does nothing.
     */
    public void startLiveChat(Application application) {
        com.pelrano.Login.Models.ProfileModel profileModel = ProfileRepository.getInstance(application).getProfileModel();
        Socket mSocket = this.socket.get();
        if (mSocket == null) return;
        mSocket.on(Socket.EVENT_CONNECT, args -> {
            // The token is read each time the connect event fires, from the profile model captured
            // when this method ran.
            String mToken = profileModel.getToken();
            JSONObject object = new JSONObject();
            try {
                // putOpt leaves the key out when the token is null, so the server then receives an
                // empty object.
                object.putOpt("token", mToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mSocket.emit("authenticate", object);
        }).on("authenticated", args -> {
            // Replays a load requested while offline: loadConversations(0, 40) while disconnected
            // stores 40, and after authentication rows 0 to 40 are fetched from the server; the
            // value is never reset, so every later authentication fetches again.
            if (loadToPositionWhenSocketReady != 0) {
                loadConversations(0, loadToPositionWhenSocketReady);
            }
        }).on("unauthorized", args -> { }).on(Socket.EVENT_DISCONNECT, args -> { }).on("receiveMessage", args -> {
            // The first argument must be a JSON string; the message is stored and announced
            // because saveMessage is true.
            final MessageModel model = new Gson().fromJson((String) args[0], MessageModel.class);
            receiveMessage(model, true);
            Log.w("conversations", "Received message" + model.toString());
        });
        mSocket.connect();
    }


    /**
     * On success the conversation is upserted, then conversationCreated is published and the
     * optional callback runs; on a network failure or an error status only an error result is
     * published and the callback is never called.
     */
    public void createConversationWith(final String profile_id, @Nullable final CreateConversationCallback callback) {
        Call<ConversationModel> call = chatApi.createConversation(profileRepository.getProfileModel().getToken(),
                profileRepository.getProfileModel().getProfileId(), profile_id);
        call.enqueue(new Callback<ConversationModel>() {

            @Override
            public void onResponse(Call<ConversationModel> call, Response<ConversationModel> response) {
                ConversationModel model = response.body();
                // An error status has no body: it is published as a network failure is.
                if (model == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                model.updateFKKeys();
                new UpsertConversationElementTaskAndNotify(database, ConversationsRepository.this, callback).execute(model);
            }

            @Override
            public void onFailure(Call<ConversationModel> call, Throwable t) {
                // The failure result carries a placeholder model that holds only the requested
                // profile id, so observers can tell which conversation failed.
                ConversationModel model = new ConversationModel();
                model.setProfile(new ProfileModel(profile_id,"",""));
                Result<ConversationModel> result = new Result<>();
                result.set(model);
                result.setErrorMessage(ErrorMessage.error);
                conversationCreated.setValue(result);
            }
        });
    }

    /**
     * Emits are silently dropped when no socket has been set.
     */
    public void joinConversation(final String conversation_id) {
        Socket mSocket = this.socket.get();
        if (mSocket == null) return;
        mSocket.emit("joinConversation", conversation_id);
    }

    public void leaveConversation() {
        Socket mSocket = socket.get();
        if (mSocket == null) return;
        mSocket.emit("leaveConversation");
    }

    /**
     * Inside one transaction it checks whether the conversation exists locally. If it does, the
     * message is stored and the conversation's last-message id updated when saveMessage is true,
     * and the user is notified. If not, the conversation is first fetched from the server with the
     * notification passed along as its callback. With saveMessage false nothing is written and
     * only the notification happens.
     */
    public void receiveMessage(final MessageModel model, final boolean saveMessage) {
        final ConversationDao dao = database.conversationDao();
        // Built once so both branches share it; when the application reference has been cleared
        // the notification is skipped.
        Runnable notifyRunnable = () -> {
            WeakReference<Application> applicationWeakReference =
                    MyApplication.ApplicationWrapper.getApplicationWeakReference();
            if (applicationWeakReference.get() != null) {
                MessageNotificationManager.getInstance().showNotificationOrPlayASound(
                        applicationWeakReference.get().getApplicationContext(), model);
            }
        };
        database.runInTransaction(() -> {
            if (dao.getConversation(model.getFk_conversation_id()) != null) {
                if (saveMessage) {
                    messageRepository.receiveMessage(model);
                    dao.updateLastMessageIdForConversation(model.getFk_conversation_id(), model.getMessage_id());
                }
                // Both branches post to the main looper, so the notification and the network
                // request run there later, not on the thread running the transaction.
                new Handler(Looper.getMainLooper())
                        .post(notifyRunnable);
            }
            else {
                // Goes through the static instance rather than this; they are the same object when
                // the repository is obtained through getInstance.
                new Handler(Looper.getMainLooper())
                        .post(() -> conversationsRepository.addConversation(model.getFk_conversation_id(), notifyRunnable, saveMessage));
            }
        });
    }

    /**
     * A null body or a network failure is ignored, so the callback, and with it the pending
     * message notification, never runs in those cases.
     */
    public void addConversation(String conversation_id, final Runnable callback, final boolean saveMessage) {
        Call<ConversationModel> call = chatApi.addConversation(profileRepository.getProfileModel().getToken(),
                profileRepository.getProfileModel().getProfileId(), conversation_id);
        call.enqueue(new Callback<ConversationModel>() {
            @Override
            public void onResponse(Call<ConversationModel> call, Response<ConversationModel> response) {
                if (response.body() == null) return;
                ConversationModel model = response.body();
                model.updateFKKeys();
                // With saveMessage true the full upsert stores the last message and requests
                // missing history; otherwise the conversation is inserted with its last message
                // removed.
                if (saveMessage) {
                    new UpsertConversationListElementsTask(database, conversationsRepository, callback).execute(model);
                }
                else {
                    new InsertConversation(database, callback).execute(model);
                }
            }

            @Override
            public void onFailure(Call<ConversationModel> call, Throwable t) {
            }
        });
    }

    /**
     * Takes the local path only when a socket exists, is disconnected, and the first load is done:
     * it widens the query to the first ending rows and stores ending for replay after
     * authentication. Example: flag false, socket down, call (20, 40) gives a 40-row query and a
     * pending position of 40. With no socket set it always asks the server.
     */
    public void loadConversations(final int beginning, final int ending) {
        // Read at call time and captured, so the callback uses the flag's value from when the
        // request was made.
        final boolean isFirstLoad = conversationsAdditionalData.getBoolean("isFirstLoad",true);
        Log.w("conversations", "loadConversations called beginning:"+beginning+" ending:"+ending);
        if (socket.get() != null && !socket.get().connected() && !isFirstLoad) {
            // The old query is detached first so it stops feeding the mediator before the new one
            // is attached.
            conversationMediator.removeSource(conversationsFromDB);
            conversationsFromDB = conversationListElementDao.getConversation(ending);
            conversationMediator.addSource(conversationsFromDB, repositoryConversationObserver);
            loadToPositionWhenSocketReady = ending;
            Log.w("conversations", "loadConversations local:"+beginning+" ending:"+ending);
            return;
        }
        Log.w("conversations", "loadConversations server:"+beginning+" ending:"+ending);
        Call<ArrayList<ConversationModel>> call = chatApi.getConversations(profileRepository.getProfileModel().getToken(),
                profileRepository.getProfileModel().getProfileId(), Integer.toString(beginning), Integer.toString(ending));
        call.enqueue(new Callback<ArrayList<ConversationModel>>() {
            @Override
            public void onResponse(Call<ArrayList<ConversationModel>> call, Response<ArrayList<ConversationModel>> response) {

                ArrayList<ConversationModel> models = response.body();
                // Error responses have a null body, so nothing is stored and the mediator keeps
                // its old query.
                if (models == null) return;
                Log.w("conversations", "response from server:"+models.toString());
                for (ConversationModel model : models) {
                    model.updateFKKeys();
                }
                ConversationModel[] modelsArray = new ConversationModel[models.size()];
                models.toArray(modelsArray);
                // The mediator is repointed before the write task starts, so the new query
                // reflects the rows that task inserts.
                conversationMediator.removeSource(conversationsFromDB);
                conversationsFromDB = conversationListElementDao.getConversation(ending);
                conversationMediator.addSource(conversationsFromDB, repositoryConversationObserver);
                // The first-load path stores conversations without their last messages and then
                // clears the stored flag; every later response goes through the merging upsert.
                if (isFirstLoad && !didRequestFirstConversations) {
                    didRequestFirstConversations = true;
                    new InsertConversationsAtFirstLoading(database, ConversationsRepository.this).execute(modelsArray);

                }
                else new UpsertConversationListElementsTask(database, ConversationsRepository.this).execute(modelsArray);
            }

            @Override
            public void onFailure(Call<ArrayList<ConversationModel>> call, Throwable t) {
            }
        });
    }

    public void deleteConversation(final String conversation_id) {
        Call<ConversationModel> call = chatApi.deleteConversation(profileRepository.getProfileModel().getToken(),
                profileRepository.getProfileModel().getProfileId(), conversation_id);
        call.enqueue(new Callback<ConversationModel>() {
            @Override
            public void onResponse(Call<ConversationModel> call, Response<ConversationModel> response) {
                new DeleteConversation(database).execute(conversation_id);
            }

            @Override
            public void onFailure(Call<ConversationModel> call, Throwable t) {
            }
        });
    }


    /**
     * Stores profiles and conversations from the initial full fetch and then marks the first load
     * as done.
     */
    private static class InsertConversationsAtFirstLoading extends AsyncTask<ConversationModel, Void, Void> {

        private ConversationDao conversationDao;
        private ProfileDao profileDao;
        private Database database;
        private WeakReference<ConversationsRepository> conversationsRepositoryWeakReference;

        InsertConversationsAtFirstLoading(Database database, ConversationsRepository repository) {
            conversationsRepositoryWeakReference = new WeakReference<>(repository);
            conversationDao = database.conversationDao();
            profileDao = database.profileDao();
            this.database = database;
        }

        @Override
        protected Void doInBackground(final ConversationModel... conversationModel) {
            ProfileModel[] profileModels = new ProfileModel[conversationModel.length];
            for (int i = 0; i < conversationModel.length; i++) {
                profileModels[i] = conversationModel[i].getProfile();
                // Messages are not stored on this path, and no request for missing history is made
                // afterwards.
                conversationModel[i].setLastMessage(null);
            }
            // Profiles and conversations are written in one transaction, so either both land or
            // neither does.
            database.runInTransaction(() -> {
                long[] id = profileDao.insert(profileModels);
                for (int i = 0; i < id.length; i++) {
                    // An insert result of -1 is taken to mean the profile already exists, and it
                    // is updated in place instead.
                    if (id[i] == -1L) {
                        profileDao.update(profileModels[i]);
                    }
                }
                conversationDao.insert(conversationModel);
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (conversationsRepositoryWeakReference.get() != null) {
                // commit() writes synchronously; once the flag is false the constructor no longer
                // fetches at startup, and disconnected loads read from the database only.
                conversationsRepositoryWeakReference.get().conversationsAdditionalData.edit().putBoolean("isFirstLoad", false).commit();
            }
        }
    }

    /**
     * Adds a publication of the created conversation and a choice of callback based on whether the
     * insert added a new row.
     */
    private static class UpsertConversationElementTaskAndNotify extends UpsertConversationListElementsTask {

        CreateConversationCallback callback;

        private UpsertConversationElementTaskAndNotify(Database database, ConversationsRepository repository,
                                                       CreateConversationCallback callback) {
            super(database, repository);
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(ConversationModel[] conversationList) {
            super.onPostExecute(conversationList);
            if (super.conversationsRepositoryWeakReference.get() != null) {
                Result<ConversationModel> result = new Result<>();
                // createConversationWith passes exactly one model, so index 0 is that
                // conversation.
                result.set(conversationList[0]);
                super.conversationsRepositoryWeakReference.get().conversationCreated.setValue(result);
                if (callback == null)return;
                // id holds the insert result of the single conversation; -1 means it already
                // existed locally, which selects conversationWasAlreadyAdded.
                if (id[0] != -1L)callback.didFinishAddingConversation(conversationList[0]);
                else callback.conversationWasAlreadyAdded(conversationList[0]);
            }
        }
    }


    private static class UpsertConversationListElementsTask extends AsyncTask<ConversationModel, Void, ConversationModel[]> {

        private WeakReference<ConversationsRepository> conversationsRepositoryWeakReference;
        private ConversationDao conversationDao;
        private ProfileDao profileDao;
        private MessageDao messageDao;
        /**
         * Last messages received from the server; after the transaction they are handed to the
         * message repository so it can load earlier messages for each conversation.
         */
        private ArrayList<MessageModel> missingMessagesBefore;
        private Database database;
        /**
         * Result of the most recent single-conversation insert; after a batch it reflects only the
         * last conversation, which is enough for the one-model subclass.
         */
        protected long[] id;
        private Runnable callback;

        private UpsertConversationListElementsTask(Database database, ConversationsRepository repository) {
            conversationsRepositoryWeakReference = new WeakReference<>(repository);
            conversationDao = database.conversationDao();
            profileDao = database.profileDao();
            messageDao = database.messageDao();
            this.database = database;
        }

        private UpsertConversationListElementsTask(Database database, ConversationsRepository repository, Runnable callback) {
            this.callback = callback;
            conversationsRepositoryWeakReference = new WeakReference<>(repository);
            conversationDao = database.conversationDao();
            profileDao = database.profileDao();
            messageDao = database.messageDao();
            this.database = database;
        }

        @Override
        protected ConversationModel[] doInBackground(final ConversationModel... conversationModel) {
            ProfileModel[] profileModels = new ProfileModel[conversationModel.length];
            ArrayList<MessageModel> arrayList = new ArrayList();
            for (int i = 0; i < conversationModel.length; i++) {
                profileModels[i] = conversationModel[i].getProfile();
                // Collected so the last messages can be upserted as message rows at the end of the
                // same transaction.
                if (conversationModel[i].getLastMessage() != null)arrayList.add(conversationModel[i].getLastMessage());
            }
            MessageModel[] messageModels = new MessageModel[arrayList.size()];
            arrayList.toArray(messageModels);
            missingMessagesBefore = new ArrayList<>();
            database.runInTransaction(() -> {
                long[] id = profileDao.insert(profileModels);
                for (int i = 0; i < id.length; i++) {
                    if (id[i] == -1L) {
                        profileDao.update(profileModels[i]);
                    }
                }
                for (ConversationModel model : conversationModel) {
                    // Conversations are inserted one at a time so each conflict can be resolved on
                    // its own.
                    this.id = conversationDao.insert(model);
                    if (model.getLastMessage() != null) {
                        MessageModel networkModel = model.getLastMessage();
                        missingMessagesBefore.add(networkModel);
                        // For an existing conversation the server row replaces the stored one only
                        // if its last message is newer. Example: stored timestamp "1000", server
                        // "1200" updates. An equal timestamp with id suffixes "0a1" stored and
                        // "0b2" from the server also updates, because "0b2" sorts later. An
                        // existing conversation sent without a last message is left unchanged.
                        if (this.id[0] == -1L) {
                            MessageModel fromDb = conversationDao.getLastMessageFromConversation(model.getConversation_id());

                            // No stored last message, so the server version always wins.
                            if (fromDb == null) {
                                conversationDao.update(model);
                            }
                            else if (Long.parseLong(networkModel.getTimestamp()) >= Long.parseLong(fromDb.getTimestamp())) {
                                if (Long.parseLong(networkModel.getTimestamp()) > Long.parseLong(fromDb.getTimestamp())) {
                                    conversationDao.update(model);
                                }
                                else {
                                    // Same timestamp: break the tie on the last three characters of the message ids
                                    String suffixFromDB = fromDb.getMessage_id().substring(fromDb.getMessage_id().length() - 3);
                                    String suffixFromNetwork = networkModel.getMessage_id().substring(networkModel.getMessage_id().length() - 3);
                                    if (suffixFromNetwork.compareTo(suffixFromDB) > 0) {
                                        conversationDao.update(model);
                                    }
                                }
                            }
                        }
                    }
                }
                // Message rows go in after the conversations in the same transaction; any that
                // already exist (result -1) are updated instead.
                long[] messageIds = messageDao.insert(messageModels);
                for (int j = 0; j < messageIds.length; j++) {
                    if (messageIds[j] == -1L) {
                        messageDao.update(messageModels[j]);
                    }
                }
            });
            return conversationModel;
        }

        @Override
        protected void onPostExecute(ConversationModel[] conversationList) {
            // The callback runs before the early return, so it fires even when no history is
            // missing.
            if (callback != null) {
                callback.run();
            }
            if (missingMessagesBefore.size() == 0)return;
            ConversationsRepository repository = conversationsRepositoryWeakReference.get();
            if (repository != null) {
                repository.messageRepository.loadPreviousMessagesFromServerForEveryConversationStartingWith(missingMessagesBefore);
            }
        }
    }

    /**
     * Used when the message is not saved. Each profile and conversation is inserted without a
     * transaction and the insert results are ignored; callback must be non-null because it is
     * always run.
     */
    private static class InsertConversation extends AsyncTask<ConversationModel, Void, Void> {

        private Runnable callback;
        private Database database;

        InsertConversation(Database database, Runnable callback) {
            this.callback = callback;
            this.database = database;
        }

        @Override
        protected Void doInBackground(final ConversationModel... conversationModel) {
            for (ConversationModel model : conversationModel) {
                model.setLastMessage(null);
                model.updateFKKeys();
                database.profileDao().insert(model.getProfile());
                database.conversationDao().insert(model);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void aVoid) {
            super.onPostExecute(aVoid);
            callback.run();
        }
    }

    /**
     * Runs after any server response, including error statuses, but not after a network failure,
     * which leaves the local row in place.
     */
    private static class DeleteConversation extends AsyncTask<String, Void, Void> {
        private ConversationDao conversationDao;

        DeleteConversation(Database database) {
            conversationDao = database.conversationDao();

        }

        @Override
        protected Void doInBackground(final String... conversation_ids) {
            // Only the first id passed to execute is deleted.
            conversationDao.delete(conversation_ids[0]);
            return null;
        }
    }

    /**
     * Exactly one method is called after a created conversation has been stored, chosen by whether
     * its insert added a new row.
     */
    public interface CreateConversationCallback {
        void conversationWasAlreadyAdded(ConversationModel conversation);

        void didFinishAddingConversation(ConversationModel conversation);
    }
}
