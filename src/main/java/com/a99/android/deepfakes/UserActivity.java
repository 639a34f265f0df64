/*
 * Main menu screen: the play button opens the game, going through an interstitial ad first when
 * one is ready. A floating button opens a feedback form, which is checked and then sent to the
 * quiz server. The ad listener starts GameActivity when an ad closes or fails to show, so both
 * paths reach the game. The listener is installed in onCreate and again on each resume. HockeyApp
 * crash, update and feedback managers are registered on create and resume, and the update manager
 * is released on pause and destroy.
 */
package com.a99.android.deepfakes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.a99.android.deepfakes.Item.ItemServerMsg;
import com.a99.android.deepfakes.api.ServerApi;
import com.appintop.adbanner.BannerAdContainer;
import com.appintop.init.AdToApp;
import com.appintop.interstitialads.DefaultInterstitialListener;

import java.io.IOException;
import java.util.regex.Pattern;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.FeedbackManager;
import net.hockeyapp.android.UpdateManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserActivity extends AppCompatActivity {

    FloatingActionButton feedbackButton;

    Button playButton;
    Button exitButton;

    //For feedback
    Retrofit retrofit;
    ServerApi serverApi;

    private BannerAdContainer banner;

    /**
     * Relative path and query of the last feedback request; it is rebuilt on every send.
     */
    String mailRequest = "";

    int attempts = 0;

    /**
     * Inflates the menu, registers HockeyApp and the ad SDK with a listener that opens the game,
     * then wires up the feedback, play and exit buttons.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //HockeyApp
        FeedbackManager.register(this);
        CrashManager.register(this, getString(R.string.APP_ID_HOCKEY_APP), new MyCustomCrashManagerListener());
        checkForUpdates();

        //AppInTop AD start
        AdToApp.initializeSDK(this, getString(R.string.app_ad_key), 4);
        // Closed and failed-to-show both start GameActivity, so the play button reaches the game
        // whether or not the ad actually appears.
        AdToApp.setInterstitialListener(new DefaultInterstitialListener() {
            @Override
            public void onInterstitialStarted(String adType, String offerId) {
                // Each callback registers the crash manager again before logging.
                checkForCrashes();
                Log.d("myLogs", "INTERSTITIAL onInterstitialStarted UserActivity");
            }

            @Override
            public void onInterstitialClosed(String adType, String offerId) {
                checkForCrashes();

                Log.d("myLogs", "INTERSTITIAL onInterstitialClosed UserActivity");
                Intent intent = new Intent(UserActivity.this, GameActivity.class);
                startActivity(intent);
            }

            @Override
            public void onInterstitialClicked(String adType, String offerId) {
                checkForCrashes();
                Log.d("myLogs", "INTERSTITIAL onInterstitialClicked UserActivity");
            }

            @Override
            public void onFirstInterstitialLoad(String adType, String offerId) {
                checkForCrashes();
                Log.d("myLogs", "INTERSTITIAL onFirstInterstitialLoad UserActivity");
            }

            @Override
            public boolean onInterstitialFailedToShow(String adType) {
                // Opens the game directly, just as when no ad was ready.
                Log.d("myLogs", "INTERSTITIAL onInterstitialFailedToShow adType = " + adType);
                Intent intent = new Intent(UserActivity.this, GameActivity.class);
                startActivity(intent);
                return false;
            }
        });
        //AppInTop AD end

        feedbackButton = findViewById(R.id.fab);
        playButton = findViewById(R.id.btnPlay);
        exitButton = findViewById(R.id.btnExit);

        // A fresh feedback dialog is built on each tap; code closes it only after a successful
        // send.
        feedbackButton.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(UserActivity.this);

            final View layoutDialog = getLayoutInflater().inflate(R.layout.dialog_feedback, null);

            final EditText edName = layoutDialog.findViewById(R.id.edDialogName);
            final EditText edEmail = layoutDialog.findViewById(R.id.edDialogEmail);
            final EditText edMessage = layoutDialog.findViewById(R.id.edDialogMessage);
            final Button btnSend = layoutDialog.findViewById(R.id.btnDialogSent);

            //Устанавливаем View для диалога
            builder.setView(layoutDialog);

            final AlertDialog dialog = builder.create();
            dialog.show();

            btnSend.setOnClickListener(v1 -> {
                // All three fields must be non-empty before the email is checked; text made only
                // of spaces counts as filled.
                if (!edName.getText().toString().isEmpty() && !edEmail.getText().toString().isEmpty() && !edMessage.getText().toString().isEmpty()) {
                    if (!isValidEmailAddress(edEmail.getText().toString())) {
                        Toast.makeText(this, "Please enter a valid email address !!!", Toast.LENGTH_SHORT).show();
                        //Если все поля заполнены верно то отправляем сообщение
                    } else {
                        String requestName = edName.getText().toString();
                        String requestMessage = edMessage.getText().toString();
                        String requestEmail = edEmail.getText().toString();

                        requestName = requestName.replace("&", "%20");
                        requestMessage = Uri.encode(requestMessage);

                        // Email and message are percent-encoded with Uri.encode, so text like "hi
                        // & bye" becomes "hi%20%26%20bye" and cannot break the query; the app name
                        // goes in unencoded.
                        mailRequest = "sendgridmail.php?app=" + getString(R.string.app_name) + "&from=" + Uri.encode(requestEmail) + "&msg=" + requestMessage;

                        // A new Retrofit client is built for each send, with the same base URL the
                        // game uses.
                        retrofit = new Retrofit.Builder()
                                .baseUrl("http://quiz-server.example/")
                                .addConverterFactory(GsonConverterFactory.create())
                                .build();

                        serverApi = retrofit.create(ServerApi.class);

                        serverApi.sentMsg(mailRequest).enqueue(new Callback<ItemServerMsg>() {
                            @Override
                            public void onResponse(Call<ItemServerMsg> call, Response<ItemServerMsg> response) {
                                // Non-2xx replies go through onFailure, so the user sees the same
                                // error toast and the dialog stays open for another try.
                                if (!response.isSuccessful()) {
                                    onFailure(call, new IOException("HTTP " + response.code()));
                                    return;
                                }
                                // Only a successful reply closes the form.
                                Toast.makeText(UserActivity.this, "Your message has been sent. Thank you!", Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }

                            @Override
                            public void onFailure(Call<ItemServerMsg> call, Throwable t) {
                                Toast.makeText(UserActivity.this, "Check your Internet connection !!!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    //Если какие-то поля не заполнены
                } else {
                    Toast.makeText(this, "Fill in all the fields !!!", Toast.LENGTH_SHORT).show();
                }
            });
        });

        // Play shows an interstitial when one is ready and lets the listener open the game
        // afterwards; otherwise it opens the game at once.
        playButton.setOnClickListener(v -> {

            //AppInTop AD
            if (AdToApp.isAvailableAd("interstitial")) {

                // HockeyApp registration is refreshed, and the update manager released, before the
                // ad covers the screen.
                checkForUpdates();
                checkForCrashes();
                unregisterManagers();

                Log.d("myLogs", "INTERSTITIAL Loaded User");
                AdToApp.showInterstitialAd();
            } else {
                //Запускаем следующее активити
                startActivity(new Intent(this, GameActivity.class));
            }
        });

        // Exit closes only this activity.
        exitButton.setOnClickListener(v -> {
            finish();
        });

    }

    //HOCKEYAPP
    @Override
    protected void onResume() {
        super.onResume();
        checkForCrashes();

        //AppInTop AD start
        AdToApp.initializeSDK(this, getString(R.string.app_ad_key), 4);
        // GameActivity passes its own listener to the same static setter; repeating the setup on
        // every resume sets the menu's game-opening listener again when the user comes back here.
        AdToApp.setInterstitialListener(new DefaultInterstitialListener() {
            @Override
            public void onInterstitialStarted(String adType, String offerId) {
                checkForCrashes();
                Log.d("myLogs", "INTERSTITIAL onInterstitialStarted UserActivity");
            }

            @Override
            public void onInterstitialClosed(String adType, String offerId) {
                checkForCrashes();

                Log.d("myLogs", "INTERSTITIAL onInterstitialClosed UserActivity");
                Intent intent = new Intent(UserActivity.this, GameActivity.class);
                startActivity(intent);
            }

            @Override
            public void onInterstitialClicked(String adType, String offerId) {
                checkForCrashes();
                Log.d("myLogs", "INTERSTITIAL onInterstitialClicked UserActivity");
            }

            @Override
            public void onFirstInterstitialLoad(String adType, String offerId) {
                checkForCrashes();
                Log.d("myLogs", "INTERSTITIAL onFirstInterstitialLoad UserActivity");
            }

            @Override
            public boolean onInterstitialFailedToShow(String adType) {
                Log.d("myLogs", "INTERSTITIAL onInterstitialFailedToShow adType = " + adType);
                Intent intent = new Intent(UserActivity.this, GameActivity.class);
                startActivity(intent);
                return false;
            }
        });
        //AppInTop AD end
    }

    @Override
    public void onPause() {
        super.onPause();

        // The update manager is released whenever the menu leaves the foreground.
        unregisterManagers();
        checkForCrashes();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterManagers();
    }

    private void checkForCrashes() {
        CrashManager.register(this, new MyCustomCrashManagerListener());
    }

    private void checkForUpdates() {
        UpdateManager.register(this);
    }

    private void unregisterManagers() {
        UpdateManager.unregister();
    }
    //END HOCKEYAPP

    private void runJustBeforeBeingDrawn(final View view, final Runnable runnable) {
        // Runs the task once at the next pre-draw pass and then removes itself; returning true
        // lets that frame draw.
        final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                runnable.run();
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        };
        view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    //Проверка введенного адреса e-mail на правильность
    public boolean isValidEmailAddress(String email) {
        Pattern p = Pattern.compile("^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$");
        java.util.regex.Matcher m = p.matcher(email);
        // matches() needs the whole string to fit the pattern, not just a part of it.
        return m.matches();
    }
}
