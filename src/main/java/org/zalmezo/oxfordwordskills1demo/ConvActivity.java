package org.zalmezo.oxfordwordskills1demo;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.dictation.AudioDrill;
import app.dictation.ConversationAdapter;
import app.dictation.QuestionStore;

import date.DateFormatter;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Conversation drill in three steps: listen to the whole dialogue (stage 0), practise each line
 * alone (stages 1..n), then pick a role and record the simulation (stage n+1).
 */
public class ConvActivity extends AppCompatActivity {

    //percentage of right answers should be more than this value to store the result
    public static final int min_passing_score = 25;

    public TextView titleText;
    public ImageButton playButton, recordButton, stopButton;
    public RadioButton roleOneRadio;
    public RadioGroup choiceGroup;
    public AudioDrill audioController = null;
    public ScrollView textScrollView;
    public int stage = 0; // 0 = listen, 1..n = practice line n, n+1 = select role and simulation test
    public ListView conversationListView;
    public CountDownTimer backTimer = null;
    public boolean exitPromptAllowed = true;

    public final List<String> conversationLines = new ArrayList<>();
    public final List<String> translationLines = new ArrayList<>();
    /**
     * One flag per conversation line, set when a recording is started for that line; onDestroy
     * turns these flags into the score.
     */
    public final List<Boolean> lineChecked = new ArrayList<>();
    /**
     * Stays -1 in stage 0 and in the role stage; otherwise it is the index of the line shown.
     */
    public int currentIndex = -1;
    public String roleNameA = "A", roleNameB = "B";

    public int lessonIndex=0, partIndex=0;

    //record the start time and the current time and calculate the difference in onDestroy()
    public final Date startTime = Calendar.getInstance().getTime();

    /**
     * Initializes the activity, requests RECORD_AUDIO permission when needed
     * and loads the conversation once permission has been resolved.
     *
     * @param savedInstanceState Android state bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conv);

        // Request RECORD_AUDIO permission if needed (Android 6+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If permission is still missing, setup waits for onRequestPermissionsResult, which
            // loads the conversation whether or not access was granted.
            if (ContextCompat.checkSelfPermission(ConvActivity.this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 100);
                // Nothing is wired up yet, so audioController stays null until loadConversation
                // runs.
                return;
            }
        }
        loadConversation();
    }

    /**
     * Loads and sets up the conversation, called once the permission check or request is done.
     */
    public final void loadConversation() {

        // Find all the UI elements
        conversationListView = (ListView) findViewById(R.id.conversation_ListView);
        choiceGroup = (RadioGroup) findViewById(R.id.conv_rg);
        titleText = (TextView) findViewById(R.id.ConvTitle);
        playButton = (ImageButton) findViewById(R.id.ConvPlay);
        recordButton = (ImageButton) findViewById(R.id.ConvRecord);
        stopButton = (ImageButton) findViewById(R.id.ConvStop);
        roleOneRadio = (RadioButton) findViewById(R.id.conv_rb1);
        RadioButton roleBRadio = (RadioButton) findViewById(R.id.conv_rb2);
        textScrollView = (ScrollView) findViewById(R.id.ConvTextBar);

        // Get parameters
        lessonIndex = getIntent().getIntExtra("SelectedLesson", -1);
        partIndex = getIntent().getIntExtra("SelectedPart", -1);
        String convFileName = getIntent().getStringExtra("param");

        // Load the conversation lines and the translation into memory
        // and a list of audio file names to pass to audio player
        InputStream fis = null;
        String path;
        List<String> audioFileNames = new ArrayList<>();
        try {
            fis = getAssets().open("Classroom/" + convFileName);
            BufferedReader in = new BufferedReader(new InputStreamReader(fis, Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? Charset.forName("UTF-8") : StandardCharsets.UTF_8));

            // get and set the file path
            path = in.readLine().replace("\ufeff", "");
            // The first line is a base path with an optional "_N" start number. For "conv/l3_5"
            // the files are "conv/l3_5.mp3", "conv/l3_6.mp3", and so on. A non-numeric suffix
            // throws before path is cut, so the whole line stays the path and numbering starts at
            // 1.
            int lastUnderlineIndex = path.lastIndexOf('_');
            int fileNumber = 1;
            try {
                if(lastUnderlineIndex > 0) {
                    //number
                    fileNumber = Integer.parseInt(path.substring(lastUnderlineIndex + 1));
                    //path
                    path = path.substring(0, lastUnderlineIndex);
                }
            } catch (Exception ignored) {}

            // Read role names
            String roleLine = in.readLine();
            // The second line holds the two role names as "A;B". Without a ';' after the first
            // character, the names stay "A" and "B", as the radio buttons' layout text.
            int separatorIndex = roleLine.indexOf(';');
            if (separatorIndex > 0) {
                roleNameA = roleLine.substring(0, separatorIndex);
                roleNameB = roleLine.substring(separatorIndex + 1);
                // Identical names would make the two speakers indistinguishable, so generic labels
                // are used.
                if (roleNameA.equals(roleNameB)) {
                    roleNameA = "A";
                    roleNameB = "B";
                }
                roleOneRadio.setText(roleNameA);
                roleBRadio.setText(roleNameB);
            }

            // Read conversation, line by line and split
            // each line into conversation lines and translation lines

            String oneLine;
            // The rest of the file alternates a dialogue line and its translation. A trailing
            // dialogue line gets an empty translation. The four lists grow together, so one index
            // addresses a line, its translation, its flag and its audio file.
            while ((oneLine = in.readLine()) != null) {
                conversationLines.add(oneLine);
                String translation = in.readLine();
                if (translation == null)
                    translation = "";
                translationLines.add(translation);
                lineChecked.add(false);
                audioFileNames.add(path + "_" + fileNumber + ".mp3");
                fileNumber += 1;
            }

            // Setup the conversation view
            conversationListView.setAdapter(new ConversationAdapter(this,
                    conversationLines, translationLines, roleNameA, roleNameB));
            conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position < 0) return;
                    // A tap during recording neither interrupts the recording nor leaves the row
                    // selected.
                    if (audioController.recording) {
                        conversationListView.setItemChecked(position, false);
                        return;
                    }
                    audioController.stopAll();
                    audioController.playAt(position);
                }
            });

            // Play button click listener
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    audioController.playAt(currentIndex);
                }
            });

            // Record button click listener
            recordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!audioController.recording) {
                        // A line counts as practised as soon as recording starts, not when it
                        // ends. In the role stage currentIndex is -1, so no line is marked.
                        audioController.startRecording(currentIndex, roleOneRadio.isChecked());
                        if (currentIndex >= 0)
                            lineChecked.set(currentIndex, true);
                    }
                }
            });

            // Stop button click listener
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    audioController.stopAll();
                }
            });
            stopButton.setVisibility(View.GONE);

            // Back (previous) button click listener
            ImageButton backButton = (ImageButton) findViewById(R.id.ConvBack);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    audioController.stopAll();
                    // Stage 0 is the lower bound; back does nothing there except stop audio.
                    if (stage - 1 >= 0) {
                        stage -= 1;
                        // After stepping back from the role stage, the view lands on the last
                        // practice line.
                        if (stage == conversationLines.size()) {
                            Toast toast = Toast.makeText(getBaseContext(), "متن مکالمه را بصورت تفکیلی گوش داده و تمرین کنید.", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else if (stage == conversationLines.size() + 1) {
                            Toast toast = Toast.makeText(getBaseContext(), "با انتخاب یکی از نقشها، در آزمون شبیه ساز مکالمه شرکت نمایید.", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        updateStageView();
                    }
                }
            });

            // Next (forward) button click listener
            ImageButton nextButton = (ImageButton) findViewById(R.id.ConvForward);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    audioController.stopAll();
                    // Forward from the role stage starts the two-press exit instead of advancing.
                    if (stage + 1 <= conversationLines.size() + 1) {
                        stage += 1;
                        if (stage == 1) {
                            Toast toast = Toast.makeText(getBaseContext(), "متن مکالمه را بصورت تفکیلی گوش داده و تمرین کنید.", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else if (stage == conversationLines.size() + 1) {
                            Toast toast = Toast.makeText(getBaseContext(), "با انتخاب یکی از نقشها، در آزمون شبیه ساز مکالمه شرکت نمایید.", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        updateStageView();
                    } else {
                        handleExit();
                    }
                }
            });

            // pass all audio file names to the player
            audioController = new AudioDrill(this, audioFileNames);

            // Initialize and display first stage
            stage = 0;
            updateStageView();
        } catch (Exception e) {
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Updates the view according to the current stage of the conversation.
     */
    public final void updateStageView() {
        // Every stage change discards the previous recording path.
        audioController.recordPath = "";

        if (stage == 0 || stage == conversationLines.size() + 1) {
            if (stage == 0) {
                titleText.setText("مرحله 1:\nحداقل دو بار فایل صوتی را با دقت گوش کنید. پس از خاتمه، به مرحله بعد مراجعه نمایید.");
                recordButton.setVisibility(View.GONE);
                choiceGroup.setVisibility(View.GONE);
            } else {
                titleText.setText("مرحله 3:\nنقش خود را در مکالمه انتخاب کنید. گزینه ضبط را کلیک و در آزمون شبیه ساز مکالمه شرکت نمایید.");
                recordButton.setVisibility(View.VISIBLE);
                choiceGroup.setVisibility(View.VISIBLE);
            }
            // Play and record pass -1 to the player in these two stages.
            currentIndex = -1;
            conversationListView.setVisibility(View.VISIBLE);
            textScrollView.setVisibility(View.GONE);
        } else if (stage > 0 && stage < conversationLines.size() + 1) {
            titleText.setText("مرحله 2:\n" +
                    "متن نمایش داده شده از مکالمه را با دقت گوش کنید." +
                    " با انتخاب گزینه ضبط می توانید عبارت مورد نظر را در مدت زمان پیش بینی شده، بیان کنید." +
                    " پس از خاتمه، به مرحله بعد مراجعه نمایید.");
            recordButton.setVisibility(View.VISIBLE);
            choiceGroup.setVisibility(View.GONE);
            textScrollView.setVisibility(View.VISIBLE);
            conversationListView.setVisibility(View.GONE);
            TextView enText = (TextView) findViewById(R.id.ConvTextEn);
            TextView faText = (TextView) findViewById(R.id.ConvTextFa);
            int checkedStage = stage - 1;
            String txt = "[" + stage + "/" + conversationLines.size() + "]\n\n";
            txt = txt + (((checkedStage % 2) == 0) ? roleNameA : roleNameB) + ":  ";
            txt = txt + conversationLines.get(checkedStage);
            enText.setText(txt);
            faText.setText(translationLines.get(checkedStage));
            currentIndex = checkedStage;
        }
    }

    /**
     * Stops any media that is being played.
     */
    @Override
    public void onPause() {
        // onPause can run while the permission dialog is open, before the player exists.
        if (audioController != null)
            audioController.stopAll();
        super.onPause();
    }

    /**
     * Saves the drill result when enough lines were recorded and stops the player.
     */
    @Override
    public void onDestroy() {

        String testType = "شبیه ساز مکالمه";
        QuestionStore QS = new QuestionStore(getApplicationContext());
        Date endTime = Calendar.getInstance().getTime();

        //duration of drill in seconds
        long totalScore, elapsed_time = (endTime.getTime() - startTime.getTime()) / 1000;

        //build up the question data
        ArrayList<String> recData = new ArrayList<>();

        //build up the record
        recData.add(testType);
        // Record layout: test type, formatted date, seconds elapsed, then right and wrong counts
        // when saved.
        recData.add(new DateFormatter(1).format(Calendar.getInstance(), " "));
        recData.add(String.valueOf(elapsed_time));
        int correct_answers = 0, wrong_answers;
        for (int i = 0; i < lineChecked.size(); i++)
            if (lineChecked.get(i)) {
                correct_answers += 1;
            }
        wrong_answers = lineChecked.size() - correct_answers;
        // Integer percentage, truncated. 3 of 10 gives 30 and is saved; 2 of 8 gives exactly 25
        // and is not, because the check is strict. No lines gives 0 instead of dividing by zero.
        totalScore = lineChecked.isEmpty() ? 0 : correct_answers * 100 / lineChecked.size();
        //add only if the user succeeded more that the threshold
        if (totalScore > min_passing_score) {
            recData.add(String.valueOf(correct_answers)); //right
            recData.add(String.valueOf(wrong_answers)); //wrong
            QS.saveRecording(lessonIndex, partIndex, recData);
        }

        // stop the player
        if (audioController != null) {
            audioController.stopAll();
            audioController.player.release();
        }
        super.onDestroy(); // destroys the activity
    }

    /**
     * Handles the result of asking for permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode does not have any significance to us.
        loadConversation();
    }

    /**
     * Handles pressing the back button by exiting after a confirmation.
     */
    @Override
    public void onBackPressed() {
        handleExit();
    }

    /**
     * Simulates pressing the back button with show-message-first behaviour.
     */
    public final void handleExit() {
        // simulate the regular back-press handling
        // with first toast-first behaviour.
        final Toast toast = Toast.makeText(getBaseContext(), "جهت خروج گزینه بازگشت را مجددا انتخاب نمایید.", Toast.LENGTH_SHORT);
        // The first press shows the prompt and opens a 5-second window. A second press inside that
        // window finishes the activity.
        if (exitPromptAllowed) {
            toast.show();
            // Interval equals the duration, so the window closes after one period.
            backTimer = new CountDownTimer(5000, 5000 /*tick interval to run only once*/) {
                @Override
                public void onTick(long millisUntilFinished) {
                    toast.show();
                }

                @Override
                public void onFinish() {
                    // The window has expired, so the next press prompts again.
                    exitPromptAllowed = true;
                }
            };
            backTimer.start();
            exitPromptAllowed = false;
        } else {

            // destroy the toast
            if (backTimer != null) {
                backTimer.cancel();
                toast.cancel();
                backTimer = null;
            }
            finish();
        }
    }
}
