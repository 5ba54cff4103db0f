/*
 * Drives the chat screen's emotion detection end to end under Robolectric. openChat signs Ann in
 * and opens her chat with Ben, camera() reaches the camera held by the activity's
 * EmotionDetectionViewModel, and feedUntil pushes grey NV21 frames through the shadow camera's
 * preview callback. Results are read in three places: the drawable resource on the own-emoji view,
 * the emotion events Ben's socket queues in benEmotions, and the views the chat adds when Ben
 * sends an emotion. Every helper that reads controller needs openChat, or the activity built some
 * other way, to run first. Other tests cover the error dialog's retry, the debug capture screen
 * and the static frame-to-face conversion.
 */
package com.pelrano.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelrano.EmotionDetection.EmotionDetectionResult;
import com.pelrano.R;
import com.pelrano.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.Socket;

/** Emotion emoji from the hidden camera, and the debug screen, fed through ShadowCamera. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EmotionEmojiTest {
    private JSONObject ann;
    private JSONObject ben;
    private String conversationId;
    private ActivityController<MainScreenSlidePagerActivity> controller;
    private Socket benSocket;
    /**
     * Filled from the socket's event callback and drained by benGot on the test thread, so a
     * blocking queue carries the hand-off between the two.
     */
    private final BlockingQueue<JsonObject> benEmotions = new LinkedBlockingQueue<>();

    @After
    public void tearDown() {
        // Tests that never connect leave the socket null; closing it stops its listener from
        // adding to the queue after the test.
        if (benSocket != null) benSocket.close();
    }

    /** Ann signed in with a conversation with Ben; the chat opened by clicking its row. */
    private void openChat(boolean cameraAllowed) throws Exception {
        TestSupport.resetApp();
        ann = TestSupport.registerUser("Ann");
        ben = TestSupport.registerUser("Ben");
        conversationId = TestSupport.createConversation(ann, ben);
        TestSupport.saveSignedIn(ann);
        // Without this grant no camera is opened, which the camera-error test relies on when it
        // finds camera() null.
        if (cameraAllowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        controller = Robolectric.buildActivity(MainScreenSlidePagerActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.conversationsList);
        // Position 0 must both exist and have view type 0 before the click below, so the click
        // lands on the row it is meant for.
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).getItemViewType() == 0);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The chat counts as open once the fragment tagged chat exists and its header shows Ben,
        // so later view lookups find a filled chat.
        TestSupport.waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("chat") != null
                && "Ben".contentEquals(((TextView) view(R.id.userName)).getText()));
    }

    /**
     * Searches only inside the chat fragment's view, so an id that also exists elsewhere in the
     * activity resolves to the chat's copy.
     */
    private <T extends View> T view(int id) {
        return controller.get().getSupportFragmentManager().findFragmentByTag("chat").getView().findViewById(id);
    }

    private Camera camera() throws ReflectiveOperationException {
        // The hidden camera keeps its Camera in a private field named camera, read here by
        // reflection; it is null while no camera is open.
        Object hidden = ViewModelProviders.of(controller.get()).get(EmotionDetectionViewModel.class).getHiddenCamera();
        java.lang.reflect.Field field = hidden.getClass().getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(hidden);
    }

    /** A preview frame of the camera's size, every pixel of the given grey. */
    private byte[] frame(int grey) throws ReflectiveOperationException {
        // The buffer follows the camera's own preview size, for example 160x128 gives 20480
        // luminance bytes plus half as many again, 30720 in all.
        Camera.Size size = camera().getParameters().getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Only the luminance plane takes the grey value; the chroma bytes after it stay zero.
        Arrays.fill(nv21, 0, size.width * size.height, (byte) grey);
        return nv21;
    }

    /** The camera streams the frame until the condition holds. */
    private void feedUntil(byte[] frame, java.util.function.BooleanSupplier done) throws ReflectiveOperationException {
        Camera camera = camera();
        // Each time waitFor evaluates the condition, one frame is delivered first, so frames keep
        // coming until the result shows instead of the test resting on a single frame.
        TestSupport.waitFor(() -> {
            shadowOf(camera).invokePreviewCallback(frame);
            return done.getAsBoolean();
        });
    }

    private Socket connectAs(JSONObject user) throws Exception {
        Socket socket = TestSupport.connectAs(user);
        // The event's first argument is a JSON string, parsed into a JsonObject and queued for
        // benGot.
        socket.on("emotion", a -> benEmotions.add(new Gson().fromJson((String) a[0], JsonObject.class)));
        return socket;
    }

    private int emojiShown() {
        // Gives the resource id the emoji drawable was loaded from, so the tests compare mipmap
        // ids rather than pixels.
        return shadowOf(((ImageView) view(R.id.myEmoji)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Polls until a queued emotion has the wanted mNumber, discarding those before it; with 3, 1,
     * 3 queued and emotion 1, the first 3 and the 1 go and the last 3 stays.
     */
    private boolean benGot(int emotion) {
        JsonObject received;
        while ((received = benEmotions.poll()) != null) {
            if (received.get("mNumber").getAsInt() == emotion) return true;
        }
        return false;
    }

    @Test
    public void framesAreClassifiedShownAndSentToFriendOnlyWhileResumed() throws Exception {
        openChat(true);
        benSocket = connectAs(ben);

        // A white frame must give emotion 1 and happiness_2, a black one emotion 3 and sad;
        // waiting on Ben first means the emoji is checked once the result was also sent.
        feedUntil(frame(255), () -> benGot(1));
        assertEquals(R.mipmap.happiness_2, emojiShown());
        feedUntil(frame(0), () -> benGot(3));
        assertEquals(R.mipmap.sad, emojiShown());

        Camera camera = camera();
        byte[] bright = frame(255);
        controller.pause();
        // Pausing the activity must release the camera.
        assertTrue(shadowOf(camera).isReleased());
        // A late frame is pushed anyway, and the sleep and looper idle give any result time to
        // land, so the unchanged sad emoji and no emotion 1 show it was ignored.
        shadowOf(camera).invokePreviewCallback(bright);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.mipmap.sad, emojiShown());
        assertFalse(benGot(1));
    }

    @Test
    public void friendsEmotionFliesEmojiOverChatAndRaisesPicture() throws Exception {
        openChat(true);
        benSocket = connectAs(ben);
        // The payload Ben sends: a Gson-serialised EmotionDetectionResult with 0.95 at index 1 and
        // zero elsewhere, addressed to Ann in this conversation.
        String json = new JSONObject()
                .put("emotion", new JSONObject(new Gson().toJson(new EmotionDetectionResult(
                        new float[]{0, 0.95f, 0, 0, 0, 0, 0, 0}))))
                .put("receiver_id", ann.getString("id"))
                .put("conversation_id", conversationId).toString();
        ViewGroup holder = view(R.id.animation_holder);
        View picture = view(R.id.profileViewSeenWhenEmotionAppears);
        // Frames then run only as the clock is moved on, so the flight can be seen midway.
        ShadowChoreographer.setPaused(true);
        // The emit fires on the first poll and then on every 25th, so the event is resent if Ann
        // was not yet listening, without one emit per poll.
        int[] tries = {0};
        TestSupport.waitFor(() -> {
            if (tries[0]++ % 25 == 0) benSocket.emit("emotion", json);
            return holder.getChildCount() > 0;
        });
        // The holder's child count must be a multiple of four, even when several emits arrived.
        assertEquals(0, holder.getChildCount() % 4);

        // Nothing draws here, so the picture's raise is stepped as drawing would: start, then past its end.
        Animation raise = picture.getAnimation();
        // The first call sets the start time, and the one at 2000 ms lies past the end, so the
        // animation leaves its final margin on the picture.
        raise.getTransformation(0, new Transformation());
        raise.getTransformation(2000, new Transformation());
        // The raised margin is 45 dp in pixels; at density 2 that is round(45 × 2) = 90.
        int raised = Math.round(45 * picture.getResources().getDisplayMetrics().density);
        assertEquals(raised, ((ViewGroup.MarginLayoutParams) picture.getLayoutParams()).bottomMargin);
        // With frames running again, eight seconds is enough for every flying emoji to finish and
        // leave the holder.
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(0, holder.getChildCount());
    }

    @Test
    public void cameraErrorShowsDialogAndRetryRestartsDetection() throws Exception {
        openChat(false);
        // The expected text is read from the view model's error LiveData, and it must appear
        // exactly once in the dialog.
        String error = ViewModelProviders.of(controller.get()).get(EmotionDetectionViewModel.class).getCameraError().getValue();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, error, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertNull(camera());

        // The permission is granted before Retry so the restart can open the camera; the dialog
        // must close and a white frame must then bring the happiness emoji.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        found.clear();
        dialog.getWindow().getDecorView().findViewsWithText(found, "Retry", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        assertFalse(dialog.isShowing());
        feedUntil(frame(255), () -> emojiShown() == R.mipmap.happiness_2);
    }

    @Test
    public void debugScreenShowsTakenPicture() throws Exception {
        TestSupport.resetApp();
        TestSupport.saveSignedIn(TestSupport.registerUser("Dee"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(MainScreenSlidePagerActivity.class).setup();
        DebugFragment debug = new DebugFragment();
        // commitNow attaches the fragment at once, so its view exists for the lookups below.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, debug).commitNow();

        debug.getView().findViewById(R.id.take_picture_button).performClick();
        ImageView captured = debug.getView().findViewById(R.id.capturedImageView);
        feedUntil(frame(255), () -> captured.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) captured.getDrawable()).getBitmap();
        // The capture is expected to be 64 pixels wide, and a pixel from the all-white frame reads
        // back as white.
        assertEquals(64, shown.getWidth());
        assertEquals(Color.WHITE, shown.getPixel(10, 50));
    }

    @Test
    public void frameBecomesUprightCentredGreyFace() {
        // 160x128: the centred 128x128 square is dark on its left half, bright on its right.
        byte[] nv21 = new byte[160 * 128 * 3 / 2];
        // Column is i % 160, so columns 80..159 are 255; the centred square spans columns 16..143,
        // dark over 16..79 and bright over 80..143.
        for (int i = 0; i < 160 * 128; i++) nv21[i] = (byte) (i % 160 >= 80 ? 255 : 0);

        // The 128-pixel square becomes 64x64, two source columns per output column: column 31
        // lands on source 78..79 and reads 0, column 32 on 80..81 and reads 1.
        float[] upright = EmotionDetectionViewModel.faceFromFrame(nv21, 160, 128, 0);
        assertEquals(64 * 64, upright.length);
        assertEquals(0f, upright[5 * 64 + 31], 0f);
        assertEquals(1f, upright[5 * 64 + 32], 0f);

        // At rotation 90 the dark half ends up above the bright one, with row 31 reading 0 and row
        // 32 reading 1.
        float[] turned = EmotionDetectionViewModel.faceFromFrame(nv21, 160, 128, 90);
        assertEquals(0f, turned[31 * 64 + 60], 0f);
        assertEquals(1f, turned[32 * 64 + 3], 0f);

        // A buffer too short for a 160x128 frame gives null.
        assertNull(EmotionDetectionViewModel.faceFromFrame(new byte[100], 160, 128, 0));
    }
}
