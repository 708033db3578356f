/*
 * Shows a flash-card album read from an asset file, then quizzes the learner on it and saves a
 * score record when the activity is destroyed. Each asset line gives a word, an image name and an
 * audio name, which fill parallel lists along with a false answer flag. Views are bound only after
 * the record-audio permission request returns, or at once if no request is made. Forward and back
 * step through the cards; passing the last card switches to a quiz pass where three choices are
 * offered and markAnswer stores each result. Leaving takes two exit requests within five seconds.
 */
package org.zalmezo.oxfordwordskills1demo;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import app.dictation.AudioDrill;
import app.dictation.QuestionStore;
import date.DateFormatter;

public class AlbumActivity extends AppCompatActivity {

    /**
     * Stays null until setupViews runs, so onDestroy checks it before stopping playback.
     */
    public AudioDrill audioController = null;

    public ImageView albumImage;
    public RadioGroup optionGroup;
    public TextView titleView;
    public ImageButton playButton;
    public ImageButton recordButton;
    public ImageButton stopButton;
    public RadioButton choiceButton1;
    public RadioButton choiceButton2;
    public RadioButton choiceButton3;

    /**
     * False during the study pass, where the word is shown and its audio plays; true during the
     * quiz pass, where the word is hidden and choices appear.
     */
    public boolean quizMode = false;
    public int currentIndex = 0;
    public CountDownTimer exitTimer = null;
    /**
     * True means the next exit request only shows a hint; it is false for the five-second window
     * in which a second request finishes the activity.
     */
    public boolean exitPromptReady = true;
    /**
     * Filled together per asset line, so index i of words, images, audios and answerResults refers
     * to the same card.
     */
    public final List<String> words = new ArrayList<>();
    public final List<String> audios = new ArrayList<>();
    public final List<String> images = new ArrayList<>();

    /**
     * One slot per parsed card, starting false, so cards never answered count as wrong.
     */
    public final List<Boolean> answerResults = new ArrayList<>();
    public int lessonIndex = 0;
    public int partIndex = 0;

    /**
     * Taken when the activity object is built; onDestroy subtracts it to get whole seconds spent.
     */
    public final Date startTime =  Calendar.getInstance().getTime();

    /**
     * Compares the chosen button's text with the current card's word, colors the button with one
     * color for a match and another for a miss, and overwrites that card's result, so the last
     * pick on a card is what counts.
     */
    public static void markAnswer(AlbumActivity activity, RadioButton button) {
        if (button.getText().equals(activity.words.get(activity.currentIndex))) {
            button.setBackgroundColor(0xFF689F38);
            activity.answerResults.set(activity.currentIndex, true);
        } else {
            button.setBackgroundColor(0xFFE64A19);
            activity.answerResults.set(activity.currentIndex, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);

        // Request code 100; before Android M, or with the permission already granted, views are
        // set up at once, otherwise onRequestPermissionsResult does it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 100);
        } else {
            setupViews();
        }
    }

    public final void setupViews() {
        this.albumImage = (ImageView) this.findViewById(R.id.Album_ImageView);
        this.optionGroup = this.findViewById(R.id.album_rg);
        this.titleView = this.findViewById(R.id.AlbumTitle);
        this.playButton = this.findViewById(R.id.AlbumPlay);
        this.recordButton = this.findViewById(R.id.AlbumRecord);
        this.stopButton = this.findViewById(R.id.AlbumStop);

        this.choiceButton1 = this.findViewById(R.id.album_rb1);
        this.choiceButton2 = this.findViewById(R.id.album_rb2);
        this.choiceButton3 = this.findViewById(R.id.album_rb3);

        // Both default to -1 when the extras are absent and are passed unchanged to saveRecording.
        this.lessonIndex = this.getIntent().getIntExtra("SelectedLesson", -1);
        this.partIndex = this.getIntent().getIntExtra("SelectedPart", -1);


        String inputDataFileName = getIntent().getStringExtra("param");
        // Any failure opening or reading the asset is swallowed, and the cards parsed before it
        // stay in the lists.
        try {
            BufferedReader reader;
            InputStream inputStream = getAssets().open("Classroom/" + inputDataFileName);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
            } else {
                reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            }
            while (true) {
                String line = reader.readLine();
                if (line == null) break;
                // The byte order mark is removed anywhere in the line before splitting, so it
                // cannot end up inside the first cell.
                line = line.replace(String.valueOf('\uFEFF'), "");
                // A line "cat;cat.png;cat.mp3" yields word "cat", image "cat.png" and audio
                // "cat.mp3"; a line with no separator ends reading entirely rather than skipping
                // that line.
                int pos = line.indexOf(';');
                if (pos < 0) break;

                String cell = line.substring(0, pos);
                // A first cell of zero or one character is stored as an empty word, so
                // "a;x.png;x.mp3" gives "".
                if (cell.length() > 1) {
                    this.words.add(cell);
                } else {
                    this.words.add("");
                }
                line = line.substring(pos + 1);
                pos = line.indexOf(';');
                if (pos < 0) break;
                // Everything after the second separator, including any further separators, becomes
                // the audio name.
                this.images.add(line.substring(0, pos));
                line = line.substring(pos + 1);
                if (line != null) {
                    this.audios.add(line);
                } else {
                    this.audios.add("");
                }
                this.answerResults.add(false);
            }
            reader.close();
        } catch (Exception ignored) {
        }

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioController.playAt(currentIndex);
            }
        });

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press while already recording is ignored.
                if (!audioController.recording) audioController.startRecording(currentIndex, false);
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioController.stopAll();
            }
        });

        ((ImageButton) this.findViewById(R.id.AlbumBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the first card of the quiz pass, back returns to the last card of the study
                // pass with the word shown again; at the first study card it does nothing.
                if (currentIndex > 0) {
                    currentIndex--;
                } else {
                    if (quizMode) {
                        quizMode = false;
                        currentIndex = images.size() - 1;
                    } else {
                        return;
                    }
                }
                showCurrent();
            }
        });

        ((ImageButton) this.findViewById(R.id.AlbumForward)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the last card, the quiz is only entered when there are more than three words,
                // enough for two other words to serve as wrong choices; otherwise, or at the end
                // of the quiz, the exit prompt runs.
                if (currentIndex + 1 < images.size()) {
                    currentIndex++;
                } else {
                    if (quizMode || words.size() <= 3) {
                        handleExit();
                        return;
                    }
                    Toast showMsg = Toast.makeText(getBaseContext(),
                            "در آزمون فلش کارت شرکت نموده و عبارتهای آموخته شده را تمرین کنید.",
                            Toast.LENGTH_SHORT);
                    showMsg.setGravity(Gravity.CENTER, 0, 0);
                    showMsg.show();
                    quizMode = true;
                    currentIndex = 0;
                }

                showCurrent();
            }
        });

        this.choiceButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each choice listener unchecks and uncolors the other two by hand before checking
                // itself and marking the answer.
                choiceButton2.setChecked(false);
                choiceButton3.setChecked(false);
                choiceButton2.setBackgroundColor(Color.TRANSPARENT);
                choiceButton3.setBackgroundColor(Color.TRANSPARENT);
                choiceButton1.setChecked(true);
                markAnswer(AlbumActivity.this, choiceButton1);
            }
        });

        this.choiceButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceButton1.setChecked(false);
                choiceButton3.setChecked(false);
                choiceButton1.setBackgroundColor(Color.TRANSPARENT);
                choiceButton3.setBackgroundColor(Color.TRANSPARENT);
                choiceButton2.setChecked(true);
                markAnswer(AlbumActivity.this, choiceButton2);
            }
        });

        this.choiceButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceButton1.setChecked(false);
                choiceButton2.setChecked(false);
                choiceButton1.setBackgroundColor(Color.TRANSPARENT);
                choiceButton2.setBackgroundColor(Color.TRANSPARENT);
                choiceButton3.setChecked(true);
                markAnswer(AlbumActivity.this, choiceButton3);
            }
        });

        // Built after the asset lists are filled and before showCurrent, which calls stopAll on
        // it.
        audioController = new AudioDrill(this, audios);
        currentIndex = 0;
        showCurrent();
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    @Override
    public void onDestroy() {
        // The record holds a label, the formatted current date and the seconds spent; the right
        // and wrong counts are added and it is saved only when the score passes.
        QuestionStore questionStore = new QuestionStore(this.getApplicationContext());
        Date end = Calendar.getInstance().getTime();
        long spendTime = (end.getTime() - startTime.getTime()) / 1000;
        ArrayList<String> record = new ArrayList<>();
        record.add("فلش کارت");
        record.add((new DateFormatter(1)).format(Calendar.getInstance(), " "));
        record.add(String.valueOf(spendTime));
        int rightCount = 0;
        for (int i = 0; i < this.answerResults.size(); i++) {
            if (this.answerResults.get(i)) rightCount++;
        }
        int wrongCount = this.answerResults.size() - rightCount;
        // Integer percentage, so 7 right of 10 gives 70 and 2 of 3 gives 66; no cards gives 0
        // instead of dividing by zero. The score must be strictly above the threshold.
        int rate = this.answerResults.isEmpty() ? 0 : ((rightCount * 100) / (this.answerResults.size()));
        if (rate > ConvActivity.min_passing_score) {
            record.add(String.valueOf(rightCount));
            record.add(String.valueOf(wrongCount));
            questionStore.saveRecording(this.lessonIndex, this.partIndex, record);
        }
        // audioController is still null if setupViews never ran, as when the activity closes
        // while the permission dialog is open.
        if (audioController != null) {
            audioController.stopAll();
            audioController.player.release();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs whether or not the permission was granted.
        setupViews();
    }

    /**
     * The first call shows the hint and opens a five-second window; a second call inside it
     * cancels the timer and hint and finishes; when the timer ends, the next call starts over with
     * the hint.
     */
    public final void handleExit() {
        final Toast hint = Toast.makeText(getBaseContext(),
                "جهت خروج گزینه بازگشت را مجددا انتخاب نمایید.",
                Toast.LENGTH_SHORT);
        if (exitPromptReady) {
            hint.show();
            exitTimer = new CountDownTimer(5000, 5000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    hint.show();
                }
                @Override
                public void onFinish() {
                    exitPromptReady = true;
                }
            };
            exitTimer.start();
            exitPromptReady = false;
        } else  {
            if (exitTimer != null) {
                exitTimer.cancel();
                hint.cancel();
                exitTimer = null;
            }
            finish();
        }
    }

    public final void showCurrent() {
        // Audio is stopped and the record path cleared before the range check, so an out-of-range
        // index still silences the previous card.
        audioController.stopAll();
        audioController.recordPath = "";
        stopButton.setVisibility(View.GONE);
        if (currentIndex >= images.size() || currentIndex < 0) return;
        try {
            String imageFileName = images.get(currentIndex);
            InputStream inputStream = getAssets().open("Classroom/" + imageFileName);
            Bitmap bm = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            albumImage.setImageBitmap(bm);
        } catch (Exception ignored) {
            // A card whose image cannot be opened shows none, not the previous card's.
            albumImage.setImageDrawable(null);
        }
        try {
            // With currentIndex 2 and ten words the prefix is "[3/10]  ".
            String prefix = "[" + (currentIndex+1) + "/" + words.size() + "]  ";
            String message = (!quizMode) ? (prefix + words.get(currentIndex)) : (prefix + "?");
            titleView.setText(message);
            // A card with an empty audio name hides all three audio buttons.
            if (audios.get(currentIndex).equals("")) {
                playButton.setVisibility(View.GONE);
                recordButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
                recordButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.VISIBLE);
            }
            if (!quizMode) {
                optionGroup.setVisibility(View.GONE);
                // Firing the play button's click runs its listener, so each study card plays its
                // audio when shown.
                playButton.performClick();
            } else {
                optionGroup.clearCheck();
                this.choiceButton1.setBackgroundColor(Color.TRANSPARENT);
                this.choiceButton2.setBackgroundColor(Color.TRANSPARENT);
                this.choiceButton3.setBackgroundColor(Color.TRANSPARENT);
                optionGroup.setVisibility(View.VISIBLE);
                // Any exception from here on is swallowed, leaving the title and choices as they
                // were.
                List<Integer> choices = new ArrayList<>(3);
                Random random = new Random();
                // Picks which of the three buttons gets the right word: with ten words,
                // currentIndex 4 and a random 7, (7 + 4) % 3 = 2, the third button.
                int correct = (random.nextInt(words.size()) + currentIndex) % 3;
                while (choices.size() < 2) {
                    // Draws two distinct wrong-choice indices different from the current card; the
                    // loop ends only because the quiz needs more than three words.
                    int newOpt = (random.nextInt(words.size()) + currentIndex) % words.size();
                    if ((newOpt != currentIndex) && (!choices.contains(newOpt))) {
                        choices.add(newOpt);
                    }
                }
                // Inserting at position 0, 1 or 2 shifts the two wrong choices, so the list always
                // ends with exactly three entries.
                choices.add(correct, currentIndex);
                choiceButton1.setText(words.get(choices.get(0)));
                choiceButton2.setText(words.get(choices.get(1)));
                choiceButton3.setText(words.get(choices.get(2)));
            }

        } catch (Exception ignored) {
        }
    }
}
