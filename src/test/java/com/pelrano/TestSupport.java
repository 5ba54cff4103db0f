package com.pelrano;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.facebook.soloader.SoLoader;
import com.pelrano.chat.MainViewModel;
import com.pelrano.chat.managers.InvitationsManager;
import com.pelrano.chat.managers.MessageNotificationManager;
import com.pelrano.chat.repository.ConversationsRepository;
import com.pelrano.chat.repository.MessageRepository;
import com.pelrano.chat.repository.ProfileRepository;
import com.pelrano.database.Database;
import com.pelrano.network.RetrofitClientInstance;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.socket.client.IO;
import io.socket.client.Socket;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.Retrofit;

/**
 * Shared by the tests: a clean app state for each test, waiting on the main looper for answers
 * from the stub server, and other users registered on the stub server through its REST calls.
 */
public final class TestSupport {
    private static final OkHttpClient http = new OkHttpClient();

    private TestSupport() {
    }

    /** Forgets the app singletons that keep static state from one test to the next. */
    public static void resetApp() {
        SoLoader.setInTestMode();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        clearStatic(Database.class, "instance");
        clearStatic(ProfileRepository.class, "profileRepository");
        clearStatic(ConversationsRepository.class, "conversationsRepository");
        clearStatic(MessageRepository.class, "messageRepository");
        clearStatic(MessageNotificationManager.class, "messageNotificationManager");
        clearStatic(InvitationsManager.class, "invitationsManager");
        clearStatic(RetrofitClientInstance.class, "retrofit");
        // Keeps the first test's Application, so later view models would read its preferences.
        clearStatic(ViewModelProvider.AndroidViewModelFactory.class, "sInstance");
    }

    /** Puts a REST client in the place the app takes it from; resetApp lets the app make its own again. */
    public static void setRetrofit(Retrofit retrofit) throws ReflectiveOperationException {
        Field field = RetrofitClientInstance.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        field.set(null, retrofit);
    }

    /** Points the app's REST client at a port where no server answers, as when the device is offline. */
    public static void cutOffServer() throws ReflectiveOperationException {
        setRetrofit(RetrofitClientInstance.getRetrofitInstance().newBuilder().baseUrl("http://localhost:1/").build());
    }

    private static void clearStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting");
    }

    /** Registers a new user on the stub server; the answer also carries the Facebook id used. */
    public static JSONObject registerUser(String name) throws IOException, JSONException {
        return registerUser(name, null);
    }

    /** Registers a new user with the given e-mail, or one made from the name when it is null. */
    public static JSONObject registerUser(String name, String givenEmail) throws IOException, JSONException {
        String id = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
        String email = givenEmail != null ? givenEmail : name.toLowerCase().replace(' ', '.') + "." + id + "@example.com";
        JSONObject body = new JSONObject().put("access_token", "t" + id).put("firebase_token", "f" + id)
                .put("name", name).put("email", email).put("id", id);
        JSONObject answer = new JSONObject(call("PUT", "register", body.toString()));
        return answer.put("id", id).put("name", name).put("email", email);
    }

    /** Saves a registered user as the app's signed-in profile, as registration does. */
    public static void saveSignedIn(JSONObject user) throws JSONException {
        Context context = RuntimeEnvironment.getApplication();
        String json = new JSONObject().put("accessToken", "t" + user.getString("id"))
                .put("token", user.getString("token")).put("profileId", user.getString("profileId"))
                .put("id", user.getString("id")).put("name", user.getString("name"))
                .put("email", user.getString("email")).toString();
        context.getSharedPreferences(context.getString(R.string.account_data), Context.MODE_PRIVATE)
                .edit().putString("data", json).commit();
    }

    /** One REST call to the stub server; a JSON body, or none when it is null. */
    public static String call(String method, String path, String json) throws IOException {
        RequestBody body = json == null ? null : RequestBody.create(MediaType.get("application/json"), json);
        Request request = new Request.Builder().url(RetrofitClientInstance.BASE_URL + path).method(method, body).build();
        try (Response response = http.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException(method + " " + path + ": " + response.code());
            }
            return response.body().string();
        }
    }

    /**
     * Sends a message over socket.io as another user (sender and receiver as registerUser gives
     * them) and returns the message as the stub server stored it.
     */
    public static JSONObject sendMessage(JSONObject sender, String conversationId, JSONObject receiver, String content)
            throws Exception {
        Socket socket = connectAs(sender);
        CompletableFuture<String> stored = new CompletableFuture<>();
        JSONObject message = new JSONObject().put("fk_conversation_id", conversationId)
                .put("sender_id", sender.getString("id")).put("receiver_id", receiver.getString("id")).put("content", content);
        socket.on("receiveMessage", args -> stored.complete((String) args[0]));
        socket.emit("sendMessage", message.toString());
        try {
            return new JSONObject(stored.get(10, TimeUnit.SECONDS));
        } finally {
            socket.close();
        }
    }

    /** A socket.io connection of another user, once the stub server has authenticated it. */
    public static Socket connectAs(JSONObject user) throws Exception {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        Socket socket = IO.socket(RetrofitClientInstance.BASE_URL, options);
        CountDownLatch authenticated = new CountDownLatch(1);
        JSONObject auth = new JSONObject().put("token", user.getString("token"));
        socket.on(Socket.EVENT_CONNECT, args -> socket.emit("authenticate", auth))
                .on("authenticated", args -> authenticated.countDown());
        socket.connect();
        if (!authenticated.await(10, TimeUnit.SECONDS)) {
            fail("not authenticated");
        }
        return socket;
    }

    /** Creates, as user, the conversation with other on the stub server and returns its id. */
    public static String createConversation(JSONObject user, JSONObject other) throws IOException, JSONException {
        return new JSONObject(call("POST", "createConversation/" + user.getString("token") + "/"
                + user.getString("profileId") + "/" + other.getString("profileId"), "{}")).getString("_id");
    }

    /** Waits until the live socket of the main screen's view model has connected to the stub server. */
    public static void waitForAppSocket(FragmentActivity mainScreen) throws ReflectiveOperationException {
        waitFor(appSocket(mainScreen)::connected);
    }

    /** The live socket that the main screen's view model made and handed to the repositories. */
    public static Socket appSocket(FragmentActivity mainScreen) throws ReflectiveOperationException {
        Field field = MainViewModel.class.getDeclaredField("socket");
        field.setAccessible(true);
        return (Socket) field.get(ViewModelProviders.of(mainScreen).get(MainViewModel.class));
    }
}
