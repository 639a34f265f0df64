/*
 * Robolectric tests that drive the quiz game as a user would: Play on the menu leads through the
 * ad into GameActivity, which loads the quiz from a local QuizServer and shows a start dialog.
 * After that come each picture and, 5 s later, its question dialog. The helpers chain these steps
 * in order (startGame, firstQuestion, answer, then next or tapNext), idling the main looper so
 * posted delays and dialog changes happen before the asserts. Pictures are told apart by their
 * top-left colour, and redirects and the no-connection path are checked through the intents the
 * game starts.
 */
package com.a99.android.deepfakes;

import static com.a99.android.deepfakes.UserActivityTest.launch;
import static com.a99.android.deepfakes.UserActivityTest.play;
import static com.a99.android.deepfakes.UserActivityTest.quizServer;
import static com.a99.android.deepfakes.UserActivityTest.start;
import static com.a99.android.deepfakes.UserActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.appintop.init.AdToApp;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quiz.QuizServer;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    QuizServer server;
    GameActivity game;

    // Each test is a new start of the app: Picasso's singleton and its memory cache go too
    @Before
    public void startServer() throws Exception {
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        // This also points the JVM's HTTP proxy at the new server, so the app's requests to the
        // quiz host land here.
        server = quizServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Advances the main looper's clock by millis, running every task due by then, so the game's
     * delayed steps fire without real waiting.
     */
    static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    int pixel() {
        // Reads the top-left pixel of the picture shown; for example, 0xFFE53935 marks the first
        // picture and 0xFF43A047 the second. This fails with a ClassCastException if the image
        // view holds anything but a BitmapDrawable.
        return ((BitmapDrawable) game.binding.imageView1.getDrawable()).getBitmap().getPixel(0, 0);
    }

    // From the menu to the game with its first picture and the start dialog
    Dialog startGame() throws Exception {
        game = play(launch());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The picture arrives over HTTP off the main thread, so the condition is polled rather
        // than checked once.
        waitFor(() -> game.binding.imageView1.getDrawable() != null);
        return ShadowDialog.getLatestDialog();
    }

    // The question that shows 5 s after the start dialog or the next picture
    Dialog question(String text) {
        // Idling 5000 ms runs the posted question, which then becomes the latest dialog; the text
        // check makes sure it is that dialog and not another one.
        idleFor(5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text, text(dialog, R.id.tvQuestion));
        return dialog;
    }

    static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // A hidden view yields null instead of its text, so tests can assert that a result line is
        // not shown, as with tvTotalText after an empty answer.
        return view.isShown() ? view.getText().toString() : null;
    }

    static void answer(Dialog dialog, String answer) {
        ((EditText) dialog.findViewById(R.id.edCount)).setText(answer);
        dialog.findViewById(R.id.btnOk).performClick();
    }

    Dialog firstQuestion() throws Exception {
        Dialog start = startGame();
        // 3 s of idling closes the start dialog before the question is awaited.
        idleFor(3000);
        assertFalse(start.isShowing());
        return question("What colour is this picture?");
    }

    // Next closes the answer dialog; the dialog that follows it (progress or game over) is the latest
    static Dialog tapNext(Dialog answered) {
        answered.findViewById(R.id.btnAnswerNext).performClick();
        assertFalse(answered.isShowing());
        // Idling runs what the click posted, so the following dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    // Next: progress while the next picture loads, then its question
    Dialog next(Dialog answered, String question, int colour) throws InterruptedException {
        Dialog progress = tapNext(answered);
        // A progress dialog covers the loading of the next picture; waitFor polls until the load
        // hides it.
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
        // The next picture has replaced the old one, as its top-left colour shows.
        assertEquals(colour, pixel());
        return question(question);
    }

    // The redirect button shows the ad and the browser opens buttonurl once it is closed; with no ad, at once
    void assertBrowserOpens(int redirectButton, boolean adAvailable) throws Exception {
        // The flag decides what AdToApp.isAvailableAd reports: true makes the button show an ad
        // first, and false makes it skip the ad.
        Field initialized = AdToApp.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, adAvailable);
        // Drops intents started earlier, such as by a previous call, so the next one read is this
        // button's.
        shadowOf(game).clearNextStartedActivities();
        ShadowDialog.getLatestDialog().findViewById(redirectButton).performClick();
        if (adAvailable) {
            // With an ad, nothing has started yet: AdToApp posts the ad's start and close, and
            // idling runs them, after which the game opens the browser.
            assertNull(shadowOf(game).peekNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // This is the buttonurl from data.json.
        assertEquals("http://quiz-server.example/more.html", browser.getDataString());
    }

    @Test
    public void quizLoadsThenStartDialogGameAreaAndFirstPicture() throws Exception {
        Dialog start = startGame();
        assertTrue(start.isShowing());
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The first dialog ever shown is the "Please wait" progress during quiz loading; it is
        // closed by the time the picture is in.
        assertEquals("Please wait", shadowOf(ShadowDialog.getShownDialogs().get(0)).getTitle());
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        assertTrue(game.binding.linGame.isShown());
        assertTrue(game.binding.imageView1.isShown());
        assertEquals(0xFFE53935, pixel());
        // The start dialog closes on its own after 3 s.
        idleFor(3000);
        assertFalse(start.isShowing());
    }

    @Test
    public void answerIsCheckedIgnoringCaseAndOuterSpaces() throws Exception {
        Dialog dialog = firstQuestion();
        // An empty answer is refused with a toast and leaves the result lines hidden.
        answer(dialog, "");
        assertEquals("Fill in the field !!!", ShadowToast.getTextOfLatestToast());
        assertNull(text(dialog, R.id.tvTotalText));
        // Case and outer spaces are ignored, so "  rED " matches "Red", while the echoed answer
        // keeps the raw text.
        answer(dialog, "  rED ");
        assertEquals("CORRECT ANSWER: Red", text(dialog, R.id.tvCorrectAnswer));
        assertEquals("YOUR ANSWER:   rED ", text(dialog, R.id.tvYourAnswer));
        assertEquals("YOU'RE RIGHT !!!", text(dialog, R.id.tvTotalText));
        // A right answer is worth 10 points.
        assertEquals("YOU GOT 10 POINTS !!!", text(dialog, R.id.tvTotalCount));
        assertEquals("More quizzes", text(dialog, R.id.btnRedir));
        assertTrue(dialog.findViewById(R.id.btnAnswerNext).isShown());
    }

    @Test
    public void nextQuestionThenGameOverAndPlayAgain() throws Exception {
        Dialog dialog = firstQuestion();
        answer(dialog, "red");
        dialog = next(dialog, "And this one?", 0xFF43A047);
        answer(dialog, "blue");
        assertEquals("YOU'RE WRONG", text(dialog, R.id.tvTotalText));
        assertEquals("YOU GOT 0 POINTS !!!", text(dialog, R.id.tvTotalCount));
        Dialog gameOver = tapNext(dialog);
        // The total is 10 + 0, because only the first answer was right.
        assertEquals("YOU GOT 10 POINTS!", text(gameOver, R.id.tvTotalResult));
        // Play again finishes this game and starts a new GameActivity in its place.
        gameOver.findViewById(R.id.btnPlayAgain).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
        assertEquals(GameActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void redirectOpensButtonUrlAfterTheAdThenMainMenuClosesTheGame() throws Exception {
        Dialog dialog = firstQuestion();
        // A wrong answer still offers the redirect; each redirect button is tried with an ad and
        // without one.
        answer(dialog, "green");
        assertBrowserOpens(R.id.btnRedir, true);
        assertBrowserOpens(R.id.btnRedir, false);
        dialog = next(dialog, "And this one?", 0xFF43A047);
        answer(dialog, "green");
        // After the last picture, Next brings the game-over dialog, whose own redirect button
        // carries the same buttontext.
        assertEquals("More quizzes", text(tapNext(dialog), R.id.btnRedir2));
        assertBrowserOpens(R.id.btnRedir2, true);
        assertBrowserOpens(R.id.btnRedir2, false);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGameOverToMain).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void noConnectionOrNoQuizOffersTryAgainAndMainMenu() throws Exception {
        // With the server stopped, the quiz request fails, and the game shows its no-connection
        // panel and a toast.
        server.stop();
        game = play(launch());
        waitFor(() -> game.binding.linGameNoInternet.isShown());
        assertEquals("Check your Internet connection !!!", ShadowToast.getTextOfLatestToast());
        // Try again reaches a server that has no quiz: its error status shows the panel too
        server = new QuizServer(new File("no-quiz"));
        // Only the port changes; the proxy host set by quizServer still points at 127.0.0.1.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // Try again finishes this activity and starts a fresh GameActivity, which start() runs as
        // Android would.
        game.binding.btnTryAgain.performClick();
        assertTrue(game.isFinishing());
        GameActivity again = start(shadowOf(game).getNextStartedActivity());
        waitFor(() -> again.binding.linGameNoInternet.isShown());
        again.binding.btnToMainMenu.performClick();
        assertTrue(again.isFinishing());
    }
}
