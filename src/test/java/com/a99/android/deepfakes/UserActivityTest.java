/*
 * Robolectric tests for the menu activity, together with the static helpers that GameActivityTest
 * builds on. Activities are started from real intents, beginning at the manifest's launcher entry,
 * and the app's HTTP traffic goes to a local QuizServer through the JVM proxy settings. Work that
 * runs off the main thread, such as picture loads, crash uploads and feedback mail, is awaited by
 * polling while the main looper runs. The tests cover the menu's toolbar and buttons, Play through
 * the ad into the game, the back key, crash reports and the feedback dialog.
 */
package com.a99.android.deepfakes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.support.v7.widget.Toolbar;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import net.hockeyapp.android.CrashManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quiz.QuizServer;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    // Starts the activity that the intent names, as Android does
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        // The class comes from the intent's component name; the cast is unchecked, so a wrong T
        // fails at the caller's assignment.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible, leaving the activity on
        // screen with this intent.
        return ActivityController.of(type.newInstance(), intent).setup().get();
    }

    // The launcher's entry of the manifest
    static UserActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // If the manifest declares no launcher activity, the intent is null and start fails with a
        // NullPointerException.
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    // The quiz server stand-in, which the app reaches through the JVM's proxy setting
    static QuizServer quizServer() throws Exception {
        QuizServer server = new QuizServer(new File("stubs/quiz"));
        // Every plain-HTTP request of the JVM then goes through this server as its proxy; the
        // properties stay set for later tests, which change only the port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds, each running 10 ms of main-looper time and sleeping 20 ms so
        // background threads can progress, which gives off-thread work about 10 s of real time
        // before the final assert fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    // Play: the ad shows, and once it is closed the game opens
    static GameActivity play(UserActivity menu) throws Exception {
        // The click itself starts nothing: idling runs the ad's posted start and close, and only
        // after that is the game's intent there.
        menu.findViewById(R.id.btnPlay).performClick();
        assertNull(shadowOf(menu).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        Intent game = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        return start(game);
    }

    @Test
    public void menuShowsWithToolbarAsActionBarAndRegistersHockeyApp() throws Exception {
        UserActivity menu = launch();
        Toolbar toolbar = menu.findViewById(R.id.toolbar);
        assertEquals(menu.getString(R.string.app_name), toolbar.getTitle());
        for (int id : new int[]{R.id.btnPlay, R.id.btnExit, R.id.fab}) {
            assertTrue(menu.findViewById(id).isShown());
        }
        // A positive timestamp shows that CrashManager was initialised when the menu started.
        assertTrue(CrashManager.getInitializeTimestamp() > 0);
    }

    @Test
    public void playShowsTheAdThenOpensTheGame() throws Exception {
        play(launch());
    }

    @Test
    public void exitClosesTheMenu() throws Exception {
        UserActivity menu = launch();
        menu.findViewById(R.id.btnExit).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void backKeyDoesNothingInTheGame() throws Exception {
        GameActivity game = play(launch());
        // A full down and up pair of the back key is sent, and the game must stay open.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(game.isFinishing());
    }

    @Test
    public void storedCrashIsSentWithoutAskingTheUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A stacktrace file in the app's files directory stands for a crash from an earlier run.
        try (FileWriter report = new FileWriter(new File(context.getFilesDir(), "crash1.stacktrace"))) {
            report.write("Package: com.a99.android.deepfakes\n\njava.lang.RuntimeException: boom\n");
        }
        launch();
        // The crash SDK lists sent reports under ConfirmedFilenames; the file name appearing
        // there, with no alert dialog shown, means it was sent without asking.
        waitFor(() -> context.getSharedPreferences("HockeySDK", 0).getString("ConfirmedFilenames", "").contains("crash1.stacktrace"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    static Dialog sendFeedback(UserActivity menu, String name, String email, String message) {
        // Opens the feedback dialog from the fab, fills its three fields and presses send,
        // returning the dialog so callers can check whether it closed.
        menu.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edDialogName)).setText(name);
        ((EditText) dialog.findViewById(R.id.edDialogEmail)).setText(email);
        ((EditText) dialog.findViewById(R.id.edDialogMessage)).setText(message);
        dialog.findViewById(R.id.btnDialogSent).performClick();
        return dialog;
    }

    @Test
    public void feedbackIsCheckedThenMailedThroughTheQuizServer() throws Exception {
        QuizServer server = quizServer();
        UserActivity menu = launch();
        // An empty message is refused with a toast, and then an address like ann@example fails the
        // email check.
        sendFeedback(menu, "Ann", "ann@example.com", "");
        assertEquals("Fill in all the fields !!!", ShadowToast.getTextOfLatestToast());
        sendFeedback(menu, "Ann", "ann@example", "Nice quiz");
        assertEquals("Please enter a valid email address !!!", ShadowToast.getTextOfLatestToast());
        Dialog dialog = sendFeedback(menu, "Ann", "ann@example.com", "Nice quiz, thanks");
        waitFor(() -> !dialog.isShowing());
        assertEquals("Your message has been sent. Thank you!", ShadowToast.getTextOfLatestToast());
        // The query is percent-encoded with spaces as %20 rather than +; for example, "@" becomes
        // %40 and "," becomes %2C.
        assertEquals(Collections.singletonList("app=Deepfakes&from=ann%40example.com&msg=Nice%20quiz%2C%20thanks"), server.messages);
        Dialog special = sendFeedback(menu, "Ann", "ann+quiz@example.com", "Tom & Jerry #1");
        waitFor(() -> !special.isShowing());
        // The "+", "&" and "#" characters are encoded too, so none of them can split the query or
        // end it early.
        assertEquals("app=Deepfakes&from=ann%2Bquiz%40example.com&msg=Tom%20%26%20Jerry%20%231", server.messages.get(1));
        server.stop();
        // With the server gone, the send fails with a toast and the dialog stays open.
        Dialog unsent = sendFeedback(menu, "Ann", "ann@example.com", "Again");
        waitFor(() -> "Check your Internet connection !!!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(unsent.isShowing());
    }
}
