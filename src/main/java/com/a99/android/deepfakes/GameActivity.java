/*
 * Runs one quiz round: it fetches a list of pictures with answers, plus an optional redirect
 * button, from the quiz server, then asks about them one at a time. After the data arrives a start
 * dialog shows, and its dismissal waits five seconds before opening a question dialog for
 * currentIndex. That dialog's OK button scores the typed answer and advances the index. Dismissing
 * it either shows the shared progress dialog while Picasso loads the next picture, whose dismissal
 * loops back to the delayed question, or opens the game over dialog once every picture is used.
 * Interstitial ads sit in front of the restart and redirect actions, and the field redir tells the
 * ad-closed callback which action to finish.
 */
package com.a99.android.deepfakes;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.a99.android.deepfakes.Item.ItemServerData;
import com.a99.android.deepfakes.Item.Pic;
import com.a99.android.deepfakes.api.ServerApi;
import com.a99.android.deepfakes.databinding.ActivityGameBinding;
import com.appintop.init.AdToApp;
import com.appintop.interstitialads.DefaultInterstitialListener;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.FeedbackManager;
import net.hockeyapp.android.UpdateManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The network callback, the dialog listeners and the ad listener all share these fields, and they
 * run one after another on the main thread.
 */
public class GameActivity extends AppCompatActivity {

    /**
     * Pictures for the round in server order; the response list replaces this, and currentIndex
     * indexes it.
     */
    List<Pic> pics;

    //UI Data binding
    ActivityGameBinding binding;

    //Network
    Retrofit retrofit;
    /**
     * Client for the quiz server API; loadData fetches the data for the round.
     */
    ServerApi serverApi;

    /**
     * One progress dialog serves both the first request and every next-picture load; its dismiss
     * listener is set again for each question.
     */
    ProgressDialog progressDialog;

    /**
     * Index of the picture being asked; it runs from 0 up to pics.size(), and reaching the size
     * means the round is over.
     */
    int currentIndex = 0;

    int startCount = 0;
    boolean isLoaded = false;

    //Main game data
    String redirButtonText = "";
    /**
     * Redirect label and target sent by the server; an empty label keeps both redirect buttons
     * hidden.
     */
    String redirUrl = "";
    String correctAnswer = "";
    /**
     * Both answers hold trimmed, lower-cased text, so the comparison ignores case and outer
     * spaces.
     */
    String userAnswer = "";

    //СЧЕТ ОЧКОВ
    int questionPoints = 0;
    /**
     * questionPoints is 10 or 0 for the last answer; totalPoints adds them up for the game over
     * dialog.
     */
    int totalPoints = 0;

    //ПЕРЕНАПРАВВЛЕНИЕ С РЕКЛАМЫ
    String redir = "";


    /**
     * Sets up crash reporting, ads, full screen and the bound layout, then starts the data
     * request; play begins only in the response callback.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //HockeyApp
        FeedbackManager.register(this);
        // Crash reports are sent without prompting the user, through the auto-upload listener.
        CrashManager.register(this, getString(R.string.APP_ID_HOCKEY_APP), new MyCustomCrashManagerListener());
        checkForUpdates();

        //AppInTop AD start
        AdToApp.initializeSDK(this, getString(R.string.app_ad_key), 4);
        // After an ad closes, redir picks the action in onInterstitialClosed; the restart or
        // redirect buttons set it just after they call showInterstitialAd.
        AdToApp.setInterstitialListener(new DefaultInterstitialListener() {
            @Override
            public void onInterstitialStarted(String adType, String offerId) {
                Log.d("myLogs", "INTERSTITIAL onInterstitialStarted GameActivity");
            }

            @Override
            public void onInterstitialClosed(String adType, String offerId) {
                Log.d("myLogs", "INTERSTITIAL onInterstitialClosed GameActivity");

                Log.d("myLogs", "redir = " + redir);
                //Если произошло повторная попытка из диалога GameOver
                if (redir.equals("playAgain")) {
                    finish();
                    startActivity(getIntent());
                }
                if (redir.equals("start")) {
                    showDialogStart();
                }
                //ЕСЛИ redir2
                else if (redir.equals("redir2")) {

                    // redir2 opens the server's redirect URL in a browser once the ad closes.
                    Intent browserIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(redirUrl));
                    browserIntent2.addCategory(Intent.CATEGORY_BROWSABLE);
                    startActivity(browserIntent2);
                }
            }

            @Override
            public void onInterstitialClicked(String adType, String offerId) {
                Log.d("myLogs", "INTERSTITIAL onInterstitialClicked GameActivity");
            }

            @Override
            public void onFirstInterstitialLoad(String adType, String offerId) {
                Log.d("myLogs", "INTERSTITIAL onFirstInterstitialLoad GameActivity");
            }

            @Override
            public boolean onInterstitialFailedToShow(String adType) {
                Log.d("myLogs", "INTERSTITIAL onInterstitialFailedToShow adType = " + adType);
                // Only logs; any pending redir action runs from onInterstitialClosed, not from
                // here.
                return false;
            }
        });
        //AppInTop AD end

        Log.d("mLogs", "onCreate");

        //делаем приложение полноэкранным
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Title removal and the full-screen flags come before the content view is set, since
        // requestWindowFeature has to run before content is added.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Активити с дата биндингом
        binding = DataBindingUtil.setContentView(this, R.layout.activity_game);

        //Connection
        //Object for creating requests
        retrofit = new Retrofit.Builder()
                .baseUrl("http://quiz-server.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        //Server API
        serverApi = retrofit.create(ServerApi.class);

        //Экран ожидания (с прогресс баром)
        progressDialog = new ProgressDialog(GameActivity.this);
        // A spinner that an outside touch cannot close; it stays up until the data request
        // answers.
        progressDialog.setMax(100);
        progressDialog.setMessage("Loading....");
        progressDialog.setTitle("Please wait");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        //Получаем данные с сервера
        Call<ItemServerData> call = serverApi.loadData();
        // Stays empty until a usable response replaces it.
        pics = new ArrayList<>();

        try {
            // enqueue returns at once; Retrofit delivers onResponse or onFailure later on the main
            // thread.
            call.enqueue(new Callback<ItemServerData>() {
                @Override
                public void onResponse(@NonNull Call<ItemServerData> call, @NonNull Response<ItemServerData> response) {
                    //Сервер ответил ошибкой или без картинок
                    if (response.body() == null || response.body().getPics().isEmpty()) {
                        // A missing body or an empty picture list goes through onFailure, so the
                        // player gets the retry screen instead of a round with nothing to ask; for
                        // example, an HTTP 500 reply becomes "HTTP 500".
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    progressDialog.dismiss();
                    // The start dialog opens before pics is assigned below, but its follow-up runs
                    // as a later main-thread message, after this callback has filled pics.
                    showDialogStart();

                    binding.linGame.setVisibility(View.VISIBLE);
                    binding.imageView1.setVisibility(View.VISIBLE);

                    pics = response.body().getPics();

                    // An empty button text from the server keeps the redirect buttons hidden in
                    // later dialogs.
                    redirButtonText = response.body().getButtontext();
                    redirUrl = response.body().getButtonurl();

                    for (int j = 0; j < pics.size(); j++) {
                        Log.d("myLogs", "j = " + j
                                + " pic = " + pics.get(j).getPic()
                                + " answer = " + pics.get(j).getAnswer()
                                + " question = " + pics.get(j).getQuestion());
                    }

                    // The first picture loads while the start dialog is up; later pictures load
                    // from the question dialog's dismiss listener.
                    currentIndex = 0;
                    try {
                        Picasso.with(GameActivity.this)
                                .load(pics.get(currentIndex).getPic())
                                .into(binding.imageView1);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onFailure(@NonNull Call<ItemServerData> call, @NonNull Throwable t) {
                    //Закрываем экран ожидания
                    progressDialog.dismiss();

                    // On any failure the waiting screen closes, and the offline panel with its two
                    // buttons appears instead of the game.
                    Toast.makeText(GameActivity.this, "Check your Internet connection !!!", Toast.LENGTH_SHORT).show();

                    binding.linGameNoInternet.setVisibility(View.VISIBLE);
                    binding.btnTryAgain.setVisibility(View.VISIBLE);
                    binding.btnToMainMenu.setVisibility(View.VISIBLE);

                    //Отображаем если не подключены к интернету
                    binding.btnTryAgain.setOnClickListener(view -> {
                        // Try again starts a fresh copy of this activity with the same intent and
                        // closes this one, so the whole request runs again.
                        GameActivity.this.startActivity(getIntent());
                        finish();
                    });

                    // Back to the menu simply closes this activity.
                    binding.btnToMainMenu.setOnClickListener(view -> finish());
                }
            });
        } catch (final NullPointerException e) {
            e.printStackTrace();
        }

        Animation AniFadeIn;
        Animation AniFadeOut;

        AniFadeIn = new AlphaAnimation(0.0f, 1.0f);
        AniFadeIn.setDuration(2000);
        AniFadeOut = new AlphaAnimation(1.0f, 0.0f);
        AniFadeOut.setDuration(2000);
    }

    //Через 5 секунд показываем диалог с вопросом
    public void showImages() {

        // Each call posts one showDialog 5000 ms later on the main thread; nothing in this class
        // cancels it.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        showDialog();
                    }
                }, 5000);
    }

    //Dialog #1
    @SuppressLint("SetTextI18n")
    public void showDialog() {
        // Question dialog for the picture at currentIndex: OK scores the typed answer and moves
        // the index on, Next dismisses the dialog, and the dismiss listener chooses between the
        // next picture and game over.
        AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);

        final View layoutDialog = getLayoutInflater().inflate(R.layout.dialog_answer, null);

        final TextView tvQuestion = layoutDialog.findViewById(R.id.tvQuestion);
        final EditText answerCount = layoutDialog.findViewById(R.id.edCount);
        final Button btnOk = layoutDialog.findViewById(R.id.btnOk);
        final TextView tvCorrectAnswer = layoutDialog.findViewById(R.id.tvCorrectAnswer);
        final TextView tvYourAnswer = layoutDialog.findViewById(R.id.tvYourAnswer);
        final TextView tvTotalText = layoutDialog.findViewById(R.id.tvTotalText);
        final TextView tvTotalCount = layoutDialog.findViewById(R.id.tvTotalCount);
        final Button btnNext = layoutDialog.findViewById(R.id.btnAnswerNext);
        final Button btnRedir = layoutDialog.findViewById(R.id.btnRedir);

        //Устанавливаем View для диалога
        builder.setView(layoutDialog);

        final AlertDialog dialog = builder.create();

        dialog.show();

        // The size is set after show(), once the dialog window exists, so the dialog fills the
        // screen.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // currentIndex is below pics.size() here, because the dismiss listener opens game over
        // instead once the index reaches the size.
        tvQuestion.setText(pics.get(currentIndex).getQuestion());

        btnNext.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_btn2_24dp), null);

        btnOk.setOnClickListener(v -> {
            //Если поле Answer оставили пустым
            if (answerCount.getText().toString().equals("")) {
                // An empty field only shows a toast; nothing is scored and the index stays where
                // it is.
                Toast.makeText(this, "Fill in the field !!!", Toast.LENGTH_SHORT).show();
            } else {

                tvCorrectAnswer.setText("CORRECT ANSWER: " + pics.get(currentIndex).getAnswer());
                tvYourAnswer.setText("YOUR ANSWER: " + answerCount.getText().toString());
                tvCorrectAnswer.setVisibility(View.VISIBLE);
                // The input and OK are then disabled, so each question is scored, and currentIndex
                // advanced, only once.
                tvYourAnswer.setVisibility(View.VISIBLE);

                //делаем поле для ввода неактивным
                answerCount.setEnabled(false);
                //и кнопку ОК
                btnOk.setEnabled(false);


                //правильный ответ без учета регистра и пробелов
                correctAnswer = pics.get(currentIndex).getAnswer().toLowerCase().trim();

                //ответ пользователя без учета регистра и пробелов
                userAnswer = answerCount.getText().toString().toLowerCase().trim();

                //Если ответ пользователя совпадает с правильным ответом
                if (correctAnswer.equals(userAnswer)) {
                    // A match after trimming and lower-casing earns 10 points: the answer "Paris"
                    // and the input " paris " both become "paris".
                    tvTotalText.setText("YOU'RE RIGHT !!!");
                    tvTotalText.setTextColor(getResources().getColor(R.color.youRightColor));
                    tvTotalText.setVisibility(View.VISIBLE);
                    //прибавляем 10 очков за правильный ответ
                    questionPoints = 10;
                }

                //Если ответ пользователя НЕ совпадает с правильным ответом
                if (!correctAnswer.equals(userAnswer)) {
                    // Any other input, such as "pari", earns 0 points.
                    tvTotalText.setText("YOU'RE WRONG");
                    tvTotalText.setTextColor(getResources().getColor(R.color.wrongColor));
                    tvTotalText.setVisibility(View.VISIBLE);
                    //прибавляем 0 очков за неправильный ответ
                    questionPoints = 0;
                }

                //Считаем очки
                totalPoints += questionPoints;

                // totalPoints adds each question's 10 or 0; 3 right answers out of 5 pictures give
                // 30 in the game over dialog.
                tvTotalCount.setText("YOU GOT " + questionPoints + " POINTS !!!");
                tvTotalCount.setVisibility(View.VISIBLE);
                tvTotalCount.setTextColor(getResources().getColor(R.color.totalCount));

                //Если с сервера пришла ссылка на редирект
                if (!redirButtonText.equals("")) {
                    // Shown only when the server sent a label; the button plays an interstitial
                    // first when one is ready, and otherwise opens the URL at once.
                    btnRedir.setVisibility(View.VISIBLE);
                    btnRedir.setText(redirButtonText);

                    //Если нажали на кнопку редиректа
                    btnRedir.setOnClickListener(v2 -> {
                        //AppInTop AD
                        if (AdToApp.isAvailableAd("interstitial")) {
                            Log.d("myLogs", "INTERSTITIAL Loaded");
                            AdToApp.showInterstitialAd();
                            // Set after the ad is shown, so onInterstitialClosed opens redirUrl
                            // when the ad closes.
                            redir = "redir2";
                        } else {
                            Log.d("myLogs", "The interstitial wasn't loaded yet.");
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirUrl)).addCategory(Intent.CATEGORY_BROWSABLE));
                        }
                    });
                }

                btnNext.setVisibility(View.VISIBLE);
                // currentIndex is raised right after this listener is set, before Next can be
                // pressed, so the dismiss listener sees the next index. If the dialog closes some
                // other way before OK, the index is unchanged and the same question comes back.
                btnNext.setOnClickListener(v3 -> dialog.dismiss());

                //Прибавляем +1
                currentIndex++;
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d("mLog", "After Next i = " + currentIndex + " arrayItems.size() = " + pics.size());
                // With 3 pictures, the third OK raises currentIndex to 3, which equals the size,
                // so the round ends instead of loading index 3.
                if (currentIndex == pics.size()) {
                    showDialogGameOver();
                } else {
                    //Показать загрузку с прогресс баром
                    progressDialog.show();
                    // This listener is replaced for each question, so dismissing the shared
                    // progress dialog after the picture loads schedules the next question 5000 ms
                    // later.
                    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Log.d("mLog", "DismissProgressDialog i = " + currentIndex + " size = " + pics.size());
                            showImages();
                        }
                    });

                    //Загрузка изображения с помощью Picasso
                    Picasso.with(GameActivity.this)
                            .load(pics.get(currentIndex).getPic())
                            .into(binding.imageView1, new com.squareup.picasso.Callback() {
                                //in case of success
                                @Override
                                public void onSuccess() {
                                    progressDialog.dismiss();
                                    Log.d("mLog", "onSuccess "+ " i = " + currentIndex + "  arrayItems.size() = " + pics.size());

                                }

                                //in case of error
                                @Override
                                public void onError() {
                                    // The progress dialog closes on success and on error alike, so
                                    // a picture that fails to load still leads to its question.
                                    progressDialog.dismiss();
                                    Log.d("mLog", "onError "+ " i = " + currentIndex );
                                }
                            });

                }
            }
        });
        Log.d("mLog", " --------------------------------------------------------------------- ");

        // Outside touches do not close the dialog, so the dismiss path normally starts from Next.
        dialog.setCanceledOnTouchOutside(false);
    }

    //Dialog #2
    //Всплывающее диалоговое окно, ожидающее 3 секунды, затем закрывающееся
    public void showDialogStart() {

        // Start dialog that closes by itself after 3000 ms or when its button is pressed; either
        // way, its dismissal calls showImages once.
        AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);

        View layoutDialog = getLayoutInflater().inflate(R.layout.dialog_start, null);

        builder.setView(layoutDialog);

        final AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        final Handler handler = new Handler();
        final Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                // isShowing covers the case where the button has already closed the dialog.
                if (dialog.isShowing())
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
            }
        };

        Button btnOk = layoutDialog.findViewById(R.id.btnNext);
        btnOk.setOnClickListener(v -> {
            dialog.dismiss();
            // Removing the pending auto-close keeps it from firing after a manual close.
            handler.removeCallbacks(hideRunnable);
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal cancels the auto-close and schedules the first question 5000 ms
                // later, so the start dialog plus the wait lasts at most 3 + 5 seconds.
                handler.removeCallbacks(hideRunnable);
                showImages();
            }
        });

        handler.postDelayed(hideRunnable, 3000);
    }

    //Dialog #3
    @SuppressLint("SetTextI18n")
    public void showDialogGameOver() {

        // End-of-round dialog showing totalPoints, with restart, main menu and an optional
        // redirect; dismissing it in any way closes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);

        View layoutDialog = getLayoutInflater().inflate(R.layout.dialog_game_over, null);

        final TextView tvTotalResult = layoutDialog.findViewById(R.id.tvTotalResult);
        final Button btnRestart = layoutDialog.findViewById(R.id.btnPlayAgain);
        final Button redirect2Button = layoutDialog.findViewById(R.id.btnRedir2);
        final Button btnMainMenu = layoutDialog.findViewById(R.id.btnGameOverToMain);


        //Устанавливаем View для диалога
        builder.setView(layoutDialog);

        final AlertDialog dialog = builder.create();
        dialog.show();

        //вывод результата
        tvTotalResult.setText("YOU GOT " + totalPoints + " POINTS!");

        //Кнопка перезапуска
        btnRestart.setOnClickListener(v -> {
            //AppInTop AD
            if (AdToApp.isAvailableAd("interstitial")) {
                Log.d("myLogs", "INTERSTITIAL Loaded");
                AdToApp.showInterstitialAd();
                // Set right after the ad is requested, so onInterstitialClosed restarts the round
                // when the ad closes.
                redir = "playAgain";
            } else {
                Log.d("myLogs", "The interstitial wasn't loaded yet.");
                // With no ad ready, the round restarts at once by finishing and relaunching this
                // activity's intent.
                finish();
                startActivity(getIntent());
            }
        });

        //Кнопка в главное меню
        btnMainMenu.setOnClickListener(v -> finish());

        //Если пришла ссылка на редирект
        if (!redirButtonText.equals("")) {
            // This button appears only when the server sent a non-empty label.
            redirect2Button.setVisibility(View.VISIBLE);
            redirect2Button.setText(redirButtonText);

            //Если нажали на кнопку редиректа
            redirect2Button.setOnClickListener(v -> {

                //AppInTop AD
                if (AdToApp.isAvailableAd("interstitial")) {
                    AdToApp.showInterstitialAd();
                    Log.d("myLogs", "INTERSTITIAL Loaded");
                    redir = "redir2";
                } else {
                    Log.d("myLogs", "The interstitial wasn't loaded yet.");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirUrl)).addCategory(Intent.CATEGORY_BROWSABLE));
                }
            });
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // Closing this dialog in any way finishes the activity.
                finish();
            }
        });

    }

    //Блокировать кнопку "Назад" на телефоне
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so it cannot leave the round; other keys return false and are
        // left unhandled here.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            return true;
        }
        return false;
    }

    //HOCKEYAPP
    @Override
    protected void onResume() {
        super.onResume();
        // The crash manager is registered again on each resume.
        checkForCrashes();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The update manager is released on pause and on destroy, and crash registration runs
        // again after that.
        unregisterManagers();
        checkForCrashes();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("myLogs", "GameActivity Destroy");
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
}
