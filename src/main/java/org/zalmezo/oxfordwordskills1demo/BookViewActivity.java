/*
 * Shows one course lesson as a series of parts chosen from a side list, and renders each part as
 * HTML in a WebView. A part can be a page image with positioned hotspot buttons, a bundled HTML
 * page, a help page or a study report. Links tapped inside these pages come back through
 * ViewerWebClient to handleUrl. handleUrl sends custom-scheme actions to a MediaPlayer bar, a
 * popup WebView, speech recognition or other activities, and sends web links to an external
 * browser. The parallel lists codes, values and titles from the launching intent drive openItem,
 * while playState keeps the player bar, seek bar and progressRunnable in step. Back closes the
 * popup first, then the player, then steps back in classroom history, and finally needs a second
 * press within five seconds to finish.
 */
package org.zalmezo.oxfordwordskills1demo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import date.DateFormatter;
import widgets.SnackbarActionListener;

import app.dictation.ClassroomRunnable;
import app.dictation.LessonAdapter2;
import app.dictation.QuestionStore;

/**
 * The static helpers scheduleProgress and handleUrl take the activity as an argument and read and
 * write its public fields directly, so these fields are shared state rather than private details.
 */
public class BookViewActivity extends AppCompatActivity {
    /**
     * The callback that RecyclerLongPressListener sends a long press or tap on a part to.
     */
    public interface ItemLongClickHandler {
        void onItemLongClick(View view, int position);
    }

    public static final int DUMMY_INDEX = 0;
    public SeekBar progressBar;
    public TextView durationView;
    public ConstraintLayout mediaPlayerLayout;
    public ImageButton playButton;
    /**
     * Every path that starts, pauses or resets mediaPlayer updates this value as well, and
     * scheduleProgress, onPause, onBackPressed and openItem read it to decide what to do.
     */
    public int playState = 3;// 1: playing, 2: paused, 3: stopped or not ready
    public MediaPlayer mediaPlayer = null;
    /**
     * A millisecond position that the prepared listener applies once before start and then clears;
     * zero means playback starts from the beginning.
     */
    public int pendingSeek = 0;
    /**
     * A main-thread handler that runs progressRunnable every 100 ms. Its callbacks are removed
     * whenever playback pauses or stops, or the user starts dragging the seek bar.
     */
    public Handler handler = null;
    public CountDownTimer countDownTimer = null;
    /**
     * True means the next confirmExit only warns and opens a five second window. During that
     * window it is false, and another confirmExit finishes the activity.
     */
    public boolean exitArmed = true;
    /**
     * mediaFile is the asset name under Classroom/ that prepareMedia opens, set by the play/ link
     * branch. classTitle comes from the intent and is printed in the report heading.
     */
    public String mediaFile = "", classTitle = "";
    /**
     * Parallel lists indexed by part position: codes[i] is a viewer tag such as <bookviewer>,
     * values[i] is that part's argument, and titles[i] is its caption in the report.
     */
    public ArrayList<String> codes, values, titles;
    /**
     * The main view for the open part; goBackOrExit uses its URL and history.
     */
    public CustomWebView lessonWebView;
    /**
     * The popup view inside alertDialog, sized by setAlertHeight for video, page and image links.
     */
    public CustomWebView alertWebView;
    public ConstraintLayout alertDialog;
    public RecyclerView lessonsGridView;
    /**
     * Both start at -1. openItem sets selectedPart to the opened index, and selectedLesson comes
     * from the intent. Both are forwarded to AlbumActivity and ConvActivity, and selectedLesson
     * also gates the visited-date record.
     */
    public int selectedLesson = -1, selectedPart = -1;


    /**
     * Sets up the two WebViews, the popup, the player bar, the list and the buttons, then opens
     * part 0. The player and views are created before the intent check, so stopMedia and release
     * in onDestroy still find them after an early finish.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_view);

        lessonWebView = (CustomWebView) findViewById(R.id.lessons_webView);
        // Both WebViews use the same settings: JavaScript, pinch zoom without on-screen controls,
        // overview mode and UTF-8 default text. Each has its own ViewerWebClient, so links in
        // either view go through handleUrl.
        lessonWebView.getSettings().setUseWideViewPort(false);
        lessonWebView.getSettings().setDisplayZoomControls(false);
        lessonWebView.getSettings().setBuiltInZoomControls(true);
        lessonWebView.getSettings().setJavaScriptEnabled(true);
        lessonWebView.getSettings().setLoadWithOverviewMode(true);
        lessonWebView.getSettings().setSupportZoom(true);
        lessonWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        lessonWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        lessonWebView.setScrollbarFadingEnabled(false);
        lessonWebView.setWebViewClient(new ViewerWebClient());

        alertWebView = (CustomWebView) findViewById(R.id.alert_webView);
        alertWebView.getSettings().setUseWideViewPort(false);
        alertWebView.getSettings().setDisplayZoomControls(false);
        alertWebView.getSettings().setBuiltInZoomControls(true);
        alertWebView.getSettings().setJavaScriptEnabled(true);
        alertWebView.getSettings().setLoadWithOverviewMode(true);
        alertWebView.getSettings().setSupportZoom(true);
        alertWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        alertWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        alertWebView.setScrollbarFadingEnabled(false);
        alertWebView.setWebViewClient(new ViewerWebClient());

        alertDialog = findViewById(R.id.AlertDialog);
        // The popup starts hidden. handleUrl shows it, and its close button, Back, or opening
        // another part hides it again.
        alertDialog.setVisibility(View.GONE);
        ((ImageButton) findViewById(R.id.btnDialogClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.setVisibility(View.GONE);
            }
        });

        mediaPlayerLayout = findViewById(R.id.book_mediaplayer);
        // INVISIBLE rather than GONE keeps the bar's height and top position in layout, and
        // setAlertHeight measures both to size the popup.
        mediaPlayerLayout.setVisibility(View.INVISIBLE);

        mediaPlayer = new MediaPlayer();
        handler = new Handler();

        mediaPlayer.setScreenOnWhilePlaying(true);
        // When a track ends, everything is reset through stopMedia, so the next tap on play takes
        // the stopped branch and prepares the same file again.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                stopMedia();
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // Runs once prepareMedia has prepared the player. It applies any pending seek,
                // starts audio, switches the button and state to playing, starts progress polling
                // and only then shows the bar.
                if (pendingSeek > 0) {
                    mediaPlayer.seekTo(pendingSeek);
                    pendingSeek = 0;
                }
                mediaPlayer.start();

                progressBar.setEnabled(true);
                playButton.setImageResource(R.drawable.baseline_pause_white_48);
                playState = 1;
                scheduleProgress(BookViewActivity.this);
                mediaPlayerLayout.setVisibility(View.VISIBLE);
            }
        });
        durationView = (TextView) findViewById(R.id.songDuration);

        final ImageButton closeButton = (ImageButton) findViewById(R.id.btnClose);
        // Closing the bar resets the player fully, so pressing play again later prepares the file
        // from the start.
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                stopMedia();
                mediaPlayerLayout.setVisibility(View.INVISIBLE);
            }
        });
        playButton = (ImageButton) findViewById(R.id.btnPlay);
        progressBar = (SeekBar) findViewById(R.id.songProgressBar);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
                // remove message Handler from updating progress bar
                handler.removeCallbacks(progressRunnable);
            }

            // Polling stays off until the new position is set, then scheduleProgress restarts it,
            // but only if the player is still playing.
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(progressRunnable);
                int totalDuration = mediaPlayer.getDuration();
                // Progress is a percentage and the target is worked out in whole seconds. For
                // example, progress 50 on a 200000 ms track gives 0.5 × 200 = 100 s and
                // seekTo(100000), so sub-second precision is lost.
                int currentPosition = (int) ((((double) seekBar.getProgress()) / 100) * (totalDuration / 1000));

                // forward or backward to certain seconds
                mediaPlayer.seekTo(currentPosition * 1000);
                scheduleProgress(BookViewActivity.this);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        // The single play button cycles through the three playState values: playing pauses and
        // stops polling, paused resumes and restarts polling, and stopped re-prepares the current
        // file.
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (playState == 1) {
                    // media player is Playing
                    mediaPlayer.pause();
                    playState = 2;
                    playButton.setImageResource(R.drawable.baseline_play_arrow_white_48);
                    handler.removeCallbacks(progressRunnable);
                } else if (playState == 2) {
                    // media play is Paused
                    mediaPlayer.start();
                    progressBar.setEnabled(true);
                    playButton.setImageResource(R.drawable.baseline_pause_white_48);
                    playState = 1;
                    scheduleProgress(BookViewActivity.this);
                } else {
                    // The player is returned to its idle state before prepareMedia, because
                    // setDataSource needs a reset player. Playback then begins in the prepared
                    // listener.
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    prepareMedia();
                }
            }
        });

        // Read Lesson Data in codes and values array lists
        codes = getIntent().getStringArrayListExtra("cCode");
        values = getIntent().getStringArrayListExtra("cValue");
        titles = getIntent().getStringArrayListExtra("cTitle");
        // Without all three lists no part can be opened, so a message is shown and the activity
        // closes before the list and buttons are wired.
        if (codes == null || values == null || titles == null) {
            Toast.makeText(BookViewActivity.this, "لطفا نرم افزار دوره آموزشی را بصورت كامل در سیستم خود نصب نمایید.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        try {
            // If SelectedLesson is absent the value stays -1, which later stops openItem from
            // recording a visit date.
            selectedLesson = getIntent().getIntExtra("SelectedLesson", -1);
            classTitle = getIntent().getStringExtra("cClassTitle");
        } catch (Exception ex) {
        }

        lessonsGridView = (RecyclerView) findViewById(R.id.lessons_gridView);
        lessonsGridView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(this.getApplicationContext()));
        lessonsGridView.setItemAnimator(new DefaultItemAnimator());
        LessonAdapter2 ladapter = new LessonAdapter2(codes.size());
        lessonsGridView.setAdapter(ladapter);

        // A press on a row opens that part and then scrolls the list toward the row before it. Row
        // 0 opens without scrolling, and negative positions are ignored.
        lessonsGridView.addOnItemTouchListener(new RecyclerLongPressListener(this.getApplicationContext(), lessonsGridView, new RecyclerLongPressListener.ItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                if (position < 0) return;
                openItem(position);
                if (position >= 1) {
                    try {
                        lessonsGridView.smoothScrollToPosition(position - 1);
                    } catch (Exception ex) {
                    }
                }
            }
        }));
        // The first button asks to exit straight away. The second one, shown by showClassroom,
        // steps back through classroom history first.
        ExtendedFloatingActionButton fab = (ExtendedFloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExit();
            }
        });
        ExtendedFloatingActionButton fab2 = (ExtendedFloatingActionButton) findViewById(R.id.fab2);
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackOrExit();
            }
        });

        // A course with a single part skips the lesson list by switching to the classroom layout
        // before opening it.
        if (codes.size() == 1) showClassroom();
        openItem(0);
    }

    /**
     * Back is handled in layers. A visible popup is closed first; otherwise an active or paused
     * player is stopped and hidden; only when the player is stopped does it go back in history or
     * ask to exit.
     */
    @Override
    public void onBackPressed() {
        if (alertDialog.getVisibility() == View.VISIBLE) {
            alertDialog.setVisibility(View.GONE);
        } else {
            if (playState == 3) {
                goBackOrExit();
            } else {
                // MediaPlayer is Playing or Paused
                stopMedia();
                mediaPlayerLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * stopMedia resets the player before release frees it, and mediaPlayer must not be used after
     * this point.
     */
    @Override
    public void onDestroy() {
        stopMedia();
        mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Only a playing player is paused here. The button is switched to the play icon, so coming
     * back needs one tap through the paused branch, and the exception guard covers views that were
     * never bound.
     */
    @Override
    public void onPause() {
        try {
            if (playState == 1) {
                playButton.setImageResource(R.drawable.baseline_play_arrow_white_48);
                mediaPlayer.pause();
                playState = 2;
            }
        } catch (Exception ex) {
        }
        super.onPause();
    }

    /**
     * Posts a single progressRunnable after 100 ms, and only while playing. The runnable then
     * reposts itself, so each caller removes earlier callbacks first to keep to one update chain.
     */
    public static void scheduleProgress(final BookViewActivity activity) {
        if (activity.playState == 1) {
            // Make sure you update Seekbar on UI thread
            activity.handler.postDelayed(activity.progressRunnable, 100);

        }
    }

    /**
     * Copies the player position into the seek bar and time label, then schedules itself again.
     * Only handler.removeCallbacks stops the chain, which pause, stop and seek-bar dragging all
     * do.
     */
    public final Runnable progressRunnable = new Runnable() {
        @SuppressLint("DefaultLocale")
        @Override
        public void run() {

            long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();

            // Percent played on a 0 to 100 scale; for example, 125000 of 250000 ms gives 50.
            int progress = (int) (currentDuration * 100 / totalDuration);

            // Updating progress bar
            progressBar.setProgress(progress);
            // Shows minutes and the seconds left over, so 125000 ms gives 2 and 125 − 120 = 5,
            // displayed as 02:05.
            durationView.setText(String.format(Locale.ENGLISH, "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(currentDuration),
                    TimeUnit.MILLISECONDS.toSeconds(currentDuration) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentDuration))
            ));

            // Run again after 100 milliseconds
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Opens Classroom/<mediaFile> from the packaged assets as a descriptor with its offset and
     * length, which is how MediaPlayer reads a file stored inside the APK. prepare() blocks, and
     * callers reset the player beforehand.
     */
    public final void prepareMedia() {
        try {
            AssetFileDescriptor afd = getAssets().openFd("Classroom/" + mediaFile);
            long startOffset = afd.getStartOffset();
            long length = afd.getLength();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), startOffset, length);
            afd.close();
            mediaPlayer.prepare();
        } catch (Exception ex) {
            // Any failure, such as a missing asset or the wrong player state, leaves the stopped
            // state, so the next play tap resets and tries again.
            playState = 3;
        }
    }

    /**
     * Puts the seek bar, button, time label and player back into the stopped state. Progress
     * callbacks are removed before stop and reset, since the runnable reads duration and position
     * from the player, and the guard ignores errors when the player is already idle.
     */
    public final void stopMedia() {
        try {
            progressBar.setProgress(0);
            progressBar.setEnabled(false);
            if (playState == 1) {
                // Make sure you update Seekbar on UI thread
                handler.postDelayed(progressRunnable, 100);
            }
            playButton.setImageResource(R.drawable.baseline_play_arrow_white_48);
            handler.removeCallbacks(progressRunnable);
            durationView.setText("");
            mediaPlayer.stop();
            mediaPlayer.reset();
            playState = 3;
        } catch (Exception ex) {
        }
    }

    /**
     * Sends every navigation in either WebView through handleUrl; returning true tells the WebView
     * not to load the link itself.
     */
    public class ViewerWebClient extends WebViewClient {
        /**
         * The request-based overload serves API 24 and later, the string overload serves older
         * systems, and the two behave the same. An exception makes both return true, so a link
         * that fails in handleUrl is dropped rather than loaded.
         */
        @Override
        @TargetApi(24)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            try {
                return handleUrl(BookViewActivity.this, request.getUrl().toString().trim()) || super.shouldOverrideUrlLoading(view, request);
            } catch (Exception ex) {
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                return handleUrl(BookViewActivity.this, url.trim()) || super.shouldOverrideUrlLoading(view, url);
            } catch (Exception ex) {
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            try {
                // On Lollipop and later the URL comes from the request, and on older systems from
                // the view. Only errors on in-app classroom pages start the warning and exit
                // confirmation; other errors get the default handling.
                String url = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? req.getUrl().toString() : view.getUrl();
                if (url.trim().toLowerCase().contains("/inapp")) {
                    // Online classroom failed to load: warn and start the exit confirmation
                    Toast toast = Toast.makeText(BookViewActivity.this.getBaseContext(), "خطا در ورود به آموزشگاه مجازی\nاتصال به شبکه اینترنت را بررسی نمایید.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    view.stopLoading();
                    confirmExit();
                } else {
                    super.onReceivedError(view, req, rerr);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * The central link router. It returns true when the link was acted on or deliberately ignored,
     * and false when the WebView should load it.
     */
    public static boolean handleUrl(BookViewActivity activity, String url) {
        // Any URL that contains an https address opens externally unchanged. An http address is
        // lowercased and gets tracking parameters, except for in-app classroom pages, which fall
        // through to return false and load inside the WebView.
        if (url.contains("https://")) {
            activity.openExternalUrl(url, false);
            return true;
        } else if (url.contains("http://")) {
            url = url.toLowerCase();
            if (!url.contains("/inapp")) {
                activity.openExternalUrl(url, true);
                return true;
            }
        } else if (url.contains("zalmezo://")) {

            // Everything up to and including the 10-character custom scheme prefix is dropped, so
            // "x/<scheme>://play/a.mp3" leaves "play/a.mp3".
            url = url.substring(url.indexOf("zalmezo://") + 10);
            // An empty remainder and go/nextpage are consumed without doing anything.
            if ((url == null) || (url.equals("")) || url.startsWith("go/nextpage")) {
                return true;
            } else if (url.startsWith("go/enterclassroom")) {
                // Entering the classroom shows the loading page first, and ClassroomRunnable takes
                // over 500 ms later with this activity.
                activity.showClassroom();
                try
                {
                    activity.loadLoadingPage();
                    new Handler().postDelayed(new ClassroomRunnable(activity), 500);
                }
                catch(Exception ex)
                {
                }
            } else if (url.startsWith("go/exitclassroom")) {
                activity.goBackOrExit();
            } else if (url.startsWith("go/pronunciation/")) {
                // The 17-character prefix go/pronunciation/ is removed along with every slash and
                // backslash, leaving the audio file name.
                url = url.substring(17).replace("\\", "").replace("/", "");
                try {
                    // Builds the expected phrase from the file name. For example,
                    // td_ice_cream2_uk.mp3 becomes td_ice_cream2, then ice_cream2, then ice_cream,
                    // then ice cream; only the digits 0 to 3 are removed.
                    activity.pronunciationText = url.replace("_uk.mp3", "").replace("_us.mp3", "").replace("td_", "").replace("0", "").replace("1", "").replace("2", "").replace("3", "").replace("_", " ").trim();
                    // Asks the recognizer for one English result. The result arrives in
                    // onActivityResult under speechRequestCode and is compared there with
                    // pronunciationText.
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Please start speaking");
                    intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en");
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en");
                    intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getPackageName());
                    activity.startActivityForResult(intent, activity.speechRequestCode);
                } catch (Exception ex) {
                    // Any failure to start recognition, such as no activity handling the intent,
                    // shows the recognition error instead.
                    Toast.makeText(activity.getBaseContext(), activity.getResources().getText(R.string.recognition_error), Toast.LENGTH_SHORT).show();
                }
            } else if (url.startsWith("download/")) {
                // Download links are not served here; the link is consumed with a centered
                // message.
                url = url.substring(9).replace("\\", "").replace("/", "");

                Toast toast = Toast.makeText(activity.getBaseContext(), "دانلود فایلهای تمرین تنها در نسخه کامپیوتر امکانپذیر می باشد.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (url.startsWith("play/")) {
                // play/ is removed and every slash and backslash dropped, so play/sub/a.mp3
                // becomes suba.mp3. The extension then picks the action.
                url = url.substring(5).replace("\\", "").replace("/", "");
                if (url.endsWith(".mp3")) {
                    // Any current playback is stopped and the player reset before the new file is
                    // set and prepared; playback starts in the prepared listener.
                    if (activity.mediaPlayer.isPlaying()) {
                        activity.mediaPlayer.stop();
                    }
                    activity.mediaPlayer.reset();
                    activity.mediaFile = url;
                    activity.prepareMedia();
                } else if (url.endsWith(".wmv") || url.endsWith(".mp4")) {

                    // Video needs an active network. Offline, a message is shown and the link
                    // consumed. Online, the popup shows a small page whose link, when tapped,
                    // comes back through the http branch and opens externally with tracking
                    // parameters.
                    boolean isOnline = false;
                    try {
                        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo netInfo = cm.getActiveNetworkInfo();
                        if (netInfo != null && netInfo.isConnected()) {
                            isOnline = true;
                        }
                    } catch (Exception ex) {
                        isOnline = false;
                    }
                    if (!isOnline) {
                        Toast toast = Toast.makeText(activity.getBaseContext(), "خطا در اتصال به اینترنت\nپخش فایل ویدیویی در نسخه اندروید فقط بصورت آنلاین امکانپذیر می باشد.", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return true;
                    }
                    String videoUrl = "http://www.lessonhub.example/Viewer/?media=" + url;
                    String htmlPage = activity.htmlHeader() + "<div class=\"DivBorder p-fa\" style=\"margin-top: .5em;\">" +
                            "<p>جهت مشاهده ویدیوی این بخش بصورت آنلاین، گزینه «پخش آنلاین» را انتخاب نمایید:</p>" +
                            "<div style=\"font-size: medium; text-align: center;\"><a class=\"DivBtn\" href=\"" + videoUrl + "\">پخش آنلاین</a></div>" +
                            "<br /><hr /><p style=\"font-size: small;\">نمایش فایلهای ویدیویی، تنها در <strong>نسخه ویندوز</strong> بصورت آفلاین امکانپذیر می باشد.</p>" +
                            "</div></body></html>";
                    // 220 dp is converted with dpToPx and then clamped by setAlertHeight.
                    activity.setAlertHeight(activity.dpToPx(220));
                    activity.alertWebView.loadDataWithBaseURL("file:///android_asset/Data/res/", htmlPage, "text/html", "UTF-8", null);
                    activity.alertDialog.setVisibility(View.VISIBLE);
                } else if ((url.endsWith(".htm") || url.endsWith(".jpg"))) {
                    if (url.endsWith(".htm")) {
                        // An HTML page gets the largest popup height setAlertHeight allows.
                        activity.setAlertHeight(-1);
                        activity.alertWebView.loadUrl("file:///android_asset/Classroom/" + url);
                    } else {
                        try {
                            Bitmap img = BitmapFactory.decodeStream(activity.getAssets().open("Classroom/" + url));
                            DisplayMetrics dm = new DisplayMetrics();
                            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                            // The image width is in CSS px. With 1080 px width, scaledDensity 3
                            // and dpToPx(10) = 30, that gives (1080 − 30) / 3 = 350, and a 700 ×
                            // 1000 image then gets height 350 / 700 × 1000 = 500 as the popup
                            // height.
                            int imgWidth = (int) ((dm.widthPixels - activity.dpToPx(10)) / dm.scaledDensity);
                            int imgHeight = (int) (((float) imgWidth / img.getWidth()) * img.getHeight());
                            activity.setAlertHeight(imgHeight);

                            String imageElement = "<img src=\"" + url + "\" alt=\"\" style=\"position: absolute; left: " + 0 + "px; top: " + 0 + "px; margin: " + 0 + "px; padding: " + 0 + "px; width: " + imgWidth + "px;\" />";
                            String html = "<html><body style=\"background-color: #ffffff; margin: 0px; padding: 0px; width: 100%;\">"
                                    + "<div style=\"position: absolute; left: " + 0 + "px; top: " +
                                    0 + "px; margin: " + 0 + "px; padding: " + 0 + "px;\">" + imageElement + "</div>"
                                    + "</body></html>";
                            activity.alertWebView.loadDataWithBaseURL("file:///android_asset/Classroom/", html, "text/html", "UTF-8", null);
                        } catch (Exception ex) {
                            // If the image can't be opened or decoded, the name is loaded as a URL
                            // instead, at full popup height.
                            activity.setAlertHeight(-1);
                            activity.alertWebView.loadUrl(url);
                        }
                    }
                    // Each newly shown popup starts scrolled to the top.
                    activity.alertWebView.scrollTo(0, 0);
                    activity.alertDialog.setVisibility(View.VISIBLE);
                } else if (url.endsWith(".m3u")) {
                    // Playlist links are only announced with a message and consumed.
                    Toast toast = Toast.makeText(activity.getBaseContext(), "پخش و مقایسه فایل صوتی تلفظ تنها در نسخه کامپیوتر امکانپذیر می باشد.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (url.endsWith(".m3x")) {
                    // Album links open AlbumActivity with the file name and the current lesson and
                    // part selections.
                    int lastIndex = url.lastIndexOf("Classroom/");
                    if (lastIndex > 0) url = url.substring(lastIndex, url.length());
                    Intent intent = new Intent(activity, AlbumActivity.class);
                    intent.putExtra("param", url);
                    intent.putExtra("SelectedLesson", activity.selectedLesson);
                    intent.putExtra("SelectedPart", activity.selectedPart);
                    activity.startActivity(intent);
                } else if (url.endsWith(".txt")) {
                    // Text links open ConvActivity in the same way, with the same selections.
                    int lastIndex = url.lastIndexOf("Classroom/");
                    if (lastIndex > 0) url = url.substring(lastIndex, url.length());
                    Intent intent = new Intent(activity, ConvActivity.class);
                    intent.putExtra("param", url);
                    intent.putExtra("SelectedLesson", activity.selectedLesson);
                    intent.putExtra("SelectedPart", activity.selectedPart);
                    activity.startActivity(intent);
                }
            } else {
                // Unknown custom-scheme actions are left to the WebView.
                return false;
            }
            // Every custom-scheme action that reaches here, including the ones that only show a
            // message, reports the link as consumed.
            return true;
        }
        // In-app pages and unknown links are left to the WebView
        return false;
    }

    /**
     * Steps back only on an in-app classroom page whose URL has a clx= parameter and that has back
     * history. Any other page, or no page, goes to confirmExit.
     */
    public final void goBackOrExit() {
        String url = lessonWebView.getUrl();
        boolean lastPage = true;
        if (url != null) {
            url = url.toLowerCase();
            if (url.contains("/inapp") && url.contains("clx=")) {
                if (lessonWebView.canGoBack()) {
                    lessonWebView.goBack();
                    lastPage = false;
                }
            }
        }
        if (lastPage) confirmExit();
    }

    /**
     * Hands the URL to whatever activity handles ACTION_VIEW. A failure to start is ignored and
     * the result is always true, so handleUrl treats the link as consumed either way.
     */
    public final boolean openExternalUrl(String url, boolean addUtm) {
        try {
            Uri uri = Uri.parse(addUtm ? appendUtmParams(url) : url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception ex) {
        }
        return true;
    }

    /**
     * Adds source, medium, campaign and version tracking parameters. The medium is the app name
     * with spaces removed, or a fixed word if that can't be read, and the version is the
     * versionCode, or 0 if unavailable.
     */
    public final String appendUtmParams(String url) {
        try {
            String attr = "?";
            attr += "utm_source=android&utm_medium=";
            try {
                attr += getResources().getString(R.string.app_name).replace(" ", "").trim();
            } catch (Exception ex) {
                attr += "elearning";
            }
            attr += "&utm_campaign=android_application&utm_version=";
            try {
                attr += getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (Exception ex2) {
                attr += "0";
            }
            // If the URL already has a query, the parameters are joined with &. Otherwise a slash
            // is ensured before ?, so a URL ending in /page becomes
            // .../page/?utm_source=android&utm_medium=... .
            if (url.contains("?")) {
                attr = "&" + attr.substring(1);
                url = url + attr;
            } else {
                if (!url.endsWith("/")) url = url + "/";
                url = url + attr;
            }
        } catch (Exception ex) {
        }
        return url;
    }

    /**
     * Opens the part at index: out-of-range indexes are ignored. Otherwise playback stops, the
     * popup and player are hidden, and the code tag picks how values[index] is shown in
     * lessonWebView.
     */
    public final void openItem(int index) {
        if ((index < 0) || (index >= codes.size())) return;
        selectedPart = index;
        if (playState != 3) stopMedia();
        mediaPlayerLayout.setVisibility(View.INVISIBLE);
        alertDialog.setVisibility(View.GONE);

        // values[index] is a base name: <name>.jpg is the page image and <name>.med is the hotspot
        // file, both under Classroom/.
        if (codes.get(index).equals("<bookviewer>")) {
            String filename = values.get(index);
            String txtFilename = filename + ".med";
            try {
                //Load image in view
                Bitmap img = BitmapFactory.decodeStream(getAssets().open("Classroom/" + filename + ".jpg"));
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // The image is drawn at the screen width in CSS px, and cRatio maps image pixels
                // onto that width. For example, 1080 px at scaledDensity 3 gives 360, and a 1200
                // px image gives cRatio 0.3.
                int imgWidth = (int) (dm.widthPixels / dm.scaledDensity);
                float cRatio = (float) imgWidth / img.getWidth();
                //Read background color
                int red = 255, green = 255, blue = 255;
                String bgColor = "#ffffff";
                try {
                    // readBackgroundColor returns r;g;b, so 255;204;0 becomes #ffcc00. Fewer than
                    // three fields or a parse error keeps white.
                    String[] parts = readBackgroundColor(txtFilename).split(";");
                    if (parts.length > 2) {
                        red = Integer.parseInt(parts[0]);
                        green = Integer.parseInt(parts[1]);
                        blue = Integer.parseInt(parts[2]);
                        bgColor = String.format(Locale.ENGLISH, "#%02x%02x%02x", red, green, blue);
                    }
                } catch (Exception ex) {
                }

                //Build the page HTML with its hotspot buttons and load it in lessonWebView
                String imageElement = "<img src=\"" + filename + ".jpg\" alt=\"\" style=\"position: absolute; left: " + 0 + "px; top: " + 0 + "px; margin: 0px 0px 0px 0px; padding: " + 0 + "px; width: " + imgWidth + "px;\" />";
                // The hotspot links sit absolutely inside the same div as the image, so their
                // scaled coordinates line up with it, and the same color fills both the page body
                // and the layout behind the view.
                String html = "<html><body style=\"background-color: " + bgColor + "; margin: 0px; padding: 0px; width: 100%;\">"
                        + "<div style=\"position: absolute; left: " + 0 + "px; top: " + 0 + "px; margin: " + 0 + "px; padding: " + 0 + "px;\">" + imageElement
                        + buildOverlayHtml(txtFilename, cRatio, img.getWidth()) + "</div></body></html>";
                // Using Classroom/ as the base URL lets the relative image name resolve to the
                // packaged asset.
                lessonWebView.loadDataWithBaseURL("file:///android_asset/Classroom/", html, "text/html", "UTF-8", null);

                ConstraintLayout mainLayout = (ConstraintLayout) findViewById(R.id.book_view_layout);
                mainLayout.setBackgroundColor(Color.rgb(red, green, blue));
            } catch (Exception ex) {
            }
        } else if (codes.get(index).equals("<htmlviewer>") || codes.get(index).equals("<htmlviewer2>")) {

            // Both HTML tags load Classroom/<value>.htm on a light gray background.
            loadHtmlPage(values.get(index));
        } else if (codes.get(index).equals("<runclassroom>")) {

            // Runs the same loading-page then ClassroomRunnable sequence as the go/enterclassroom
            // link.
            showClassroom();
            try
            {
                loadLoadingPage();
                new Handler().postDelayed(new ClassroomRunnable(this), 500);
            }
            catch(Exception ex)
            {
            }
        } else if (codes.get(index).equals("<runhelp>")) {

            showClassroom();
            // The help page is built from the shared header and logo, the text of a bundled asset,
            // an about block and the shared footer.
            String html = htmlHeader() + "<div style=\"text-align: center; width: 100%; padding: 24px 0 0 0;\">" +
                    "<img src=\"ABF71D40.png\" style=\"width: 250px; height: auto;\" alt=\"LessonHub\" />" +
                    "</div><div style=\"text-align: justify;\">";
            try {
                InputStream is = getAssets().open("Data/res/ABE71D14.png");
                BufferedReader br = new BufferedReader(new InputStreamReader(is, getCharset()));
                // A leading byte-order mark is dropped from the first line. An empty asset makes
                // readLine return null, the replace call throws, and the catch keeps the page
                // without that text.
                String line = br.readLine().replace(String.valueOf('\uFEFF'), "");
                while (line != null) {
                    html += line;
                    line = br.readLine();
                }
                br.close();
                is.close();
            } catch (Exception ex) {
            }
            html += "<div class=\"DivLogoFa\"><img src=\"ABF71D23.png\" /><span>درباره ...</span></div>" +
                    " <div class=\"DivBorder p-fa\"><p style=\"margin-top: 0;\">" +
                    "كلیه حقوق مادی و معنوی این اثر با استناد به ماده 8 قانون حمایت از پدیدآورندگان نرم افزارهای رایانه ای مصوب مجلس شورای اسلامی و آیین نامه اجرایی قانون مذكور ، محفوظ بوده و هرگونه تكثیر و توزیع آن بدون اخذ مجوز كتبی ناشر پیگرد قانونی دارد." +
                    "</p><p>" +
                    "نشانی سایت اینترنتی:<br/> www.lessonhub.example" +
                    "<br />" +
                    "نشانی پست الكترونیك:<br/> info@lessonhub.example" +
                    "</p></div></div>";
            html += footerHtml();
            html += "</body></html>";
            try {
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
                // Images marked WideImage are capped at 90% of the screen width in CSS px,
                // computed in tenths: 360 / 10 × 9 = 324.
                int imgWidth = (((int) (dm.widthPixels / dm.scaledDensity)) / 10) * 9;
                html = html.replace("class=\"WideImage\"", "style=\"max-width:" + imgWidth + "px;\"");
            } catch (Exception ex1) {
            }
            lessonWebView.loadDataWithBaseURL("file:///android_asset/Data/res/", html, "text/html", "UTF-8", null);
        } else if (codes.get(index).equals("<runreport>")) {
            // The report has a heading with the class title and today's date, a table of part
            // titles against their values, and then a table of stored test records.
            showClassroom();

            String html = htmlHeader() + "<div class=\"p-fa\" style=\"font-size: medium; margin-top: 1em;\">" +
                    "<p style=\"margin: .2em .5em .2em .5em;\">گزارش دوره آموزشی " + classTitle + "</p>" +
                    "<p style=\"margin: .2em .5em .2em .5em;\">تاریخ : ";
            Calendar cal = Calendar.getInstance();
            html += (new DateFormatter(1)).format(cal, " ") + " </p>";

            html += "<div class=\"DivLogoFa\"><img src=\"ABF71D51.png\" /><span>گزارش مطالعه درسهای دوره آموزشی</span></div>" +
                    "<div class=\"DivBorder p-fa\">" +
                    "<table border=\"1\" style=\"width:100%; border-collapse: collapse; \">";

            for (int i = 0; i < titles.size(); i++) {
                // Rows whose title equals this fixed caption are left out, and a | in a title
                // becomes a line break.
                if (titles.get(i).equals("سایر درسها")) continue;
                html += "<tr><td style=\"text-align: center; color: #FFFFFF; background-color: #2196F3; padding: .2em .5em .2em .5em; font-size: small;\">" +
                        titles.get(i).replace("|", "<br />") + "</td>" +
                        "<td style=\"padding: .2em .5em .2em .5em; white-space: nowrap;\">" +
                        values.get(i) + "</td></tr>";
            }
            html += "</table>";

            html += "</div>";

            html += "<div class=\"DivLogoFa\"><img src=\"ABF71D51.png\" /><span>گزارش ارزشیابی درسهای دوره آموزشی</span></div>" +
                    "<div class=\"DivBorder p-fa\">";

            int totalScore = 0, counter = 0;
            QuestionStore store = new QuestionStore(getApplicationContext());
            try {
                html += "<table border=\"1\" style=\"width:100%; border-collapse: collapse; font-size: small; direction: rtl;\">";
                // Checks every lesson i and entry j in the range 0 to 99. titles.get(i) supplies
                // the lesson caption for each row that is found.
                for (int i = 0; i < 100; i++) {
                    for (int j = 0; j < 100; j++) {
                        // Any failing record ends the table
                        List<String> record = store.loadRecording(i, j);
                        // Only records with exactly five fields count: key, date, answer time,
                        // correct count and incorrect count.
                        if (record.size() != 5) continue;
                        String dKey = record.get(0);
                        String dTime = record.get(1);
                        String pTime = record.get(2);
                        int cAns = Integer.parseInt(record.get(3));
                        int iAns = Integer.parseInt(record.get(4));
                        html += "<tr><td style=\"text-align: center; color: #FFFFFF; background-color: #00ACC1;padding: .2em;\">";
                        html += titles.get(i).replace("|", "<br />") + "<hr />";
                        html += "[" + dKey.replace("|", "-") + "]";
                        html += "</td><td style=\"text-align: right;padding: .2em; white-space: nowrap;\">";
                        html += "تاریخ: " + dTime + "<br />";
                        html += "مدت پاسخگویی: " + pTime + " ثانیه <br />";
                        html += "پاسخهای صحیح: " + cAns + " از " + (cAns + iAns) + "<br />";
                        // The score is the integer percent correct, so 7 correct and 3 incorrect
                        // give 700 / 10 = 70. Zero answers score 0 instead of dividing by zero.
                        int score = ((cAns + iAns) == 0) ? 0 : ((100 * cAns) / (cAns + iAns));
                        html += "امتیاز کسب شده: " + score + " % ";
                        counter += 1;
                        totalScore += score;
                        html += "</td></tr>";
                    }
                }
                html += "</table>";
            } catch (Exception ex) {
            }
            // counter is zero when no record was found or the loop ended early, and then a note
            // replaces the summary.
            if (counter < 1) {
                html += "<p style=\"text-align: right; color: #00838F;\">شما هنوز در ارزشیابی آفلاین درسها شرکت نکرده اید و یا دوره آموزشی شما فاقد تمرینات ارزشیابی آفلاین می باشد.</p>";
            }
            html += "</div>";

            if (counter > 0) {
                html += "<div style=\"text-align: center; color: #FFFF8D; background-color: #00695C; font-weight: bold; padding: .5em 1em .5em 1em;\">جمع امتیازات کسب شده: ";
                // The summary is the integer mean of the row scores, so 70 and 85 give 155 / 2 =
                // 77. The counter > 0 check keeps the divisor non-zero.
                int avg = totalScore / counter;
                html += avg + " % </div>";
            }
            html += "</div>";
            html += footerHtml();
            html += "</body></html>";
            lessonWebView.loadDataWithBaseURL("file:///android_asset/Data/res/", html, "text/html", "UTF-8", null);
        }

        // Opening the last part of a lesson launched with a SelectedLesson stores a check mark and
        // today's date under VisitedData[n] in the app's private preferences, replacing any
        // earlier entry.
        if ((index == (codes.size() - 1)) && (selectedLesson >= 0)) {
            String newDate = "✓ " + (new DateFormatter(1)).format(Calendar.getInstance(), " ");
            Context context = getApplicationContext();
            try {
                SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(),
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("VisitedData[" + String.valueOf(selectedLesson) + "]", newDate);
                editor.apply();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Builds four linked logos sized to one sixth of the screen width in CSS px, capped at 96,
     * with gaps a quarter of that width. For example, 360 gives 60 and 15, and 720 gives 96 and
     * 24; if the metrics fail, only a line break comes before the version block.
     */
    public final String footerHtml() {
        String footer = "<br />";
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            int logoWidth = (int) ((dm.widthPixels / dm.scaledDensity) / 6.0f);
            if (logoWidth > 96) logoWidth = 96;
            int marginWidth = logoWidth / 4;
            footer = "<br /><div style=\"text-align: center; margin-top: 1em; padding-top: 1em; direction: ltr; " +
                    " border-top: 1px #dbdbdb solid; white-space: nowrap; overflow-x: hidden;\">";
            footer += "<a href=\"http://www.lessonhub.example\">";
            footer += "<img alt=\"\" src=\"ABF71D41.png\" style=\"margin-right: " + marginWidth + "px; width: " + logoWidth + "px; height: auto;\" /></a>";
            footer += "<a href=\"http://www.lessonhub.example/eTest\">";
            footer += "<img alt=\"\" src=\"ABF71D42.png\" style=\"margin-right: " + marginWidth + "px; width: " + logoWidth + "px; height: auto;\" /></a>";
            footer += "<a href=\"http://www.lessonhub.example/TChannel\">";
            footer += "<img alt=\"\" src=\"ABF71D43.png\" style=\"margin-right: " + marginWidth + "px; width: " + logoWidth + "px; height: auto;\" /></a>";
            footer += "<a href=\"http://www.lessonhub.example/Course\">";
            footer += "<img alt=\"\" src=\"ABF71D44.png\" style=\"width: " + logoWidth + "px; height: auto;\" /></a>";

            footer += "</div>";
        } catch (Exception ex) {
        }
        footer += "<div style=\"font-size: x-small; margin: 1em .5em 0 .5em; border-top: 1px #dbdbdb solid; border-bottom: 1px #dbdbdb solid; padding: .5em; color: #757575; min-height: 48px;\"><img alt=\"\" src=\"ABF71D10.png\" style=\"float: left; margin-right: 1em; width: 48px; height: auto;\" /><p style=\"padding: 0 1em 0 1em;\"><span style=\"font-size: small;\">LessonHub ver ";
        try {
            // Shows the package versionCode, or 0 if it can't be read.
            footer += getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception ex2) {
            footer += "0";
        }
        footer += "</span><br />All rights reserved, Copyright © Jane Doe 2001-2021.</p></div>";
        return footer;
    }

    /**
     * Uses the horizontal physical dpi rather than the density bucket, so with xdpi 320, 10 dp
     * gives round(10 × 2) = 20 px.
     */
    public final int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * A negative argument means "as tall as allowed". The result is kept between three bar heights
     * and the bar's top minus two bar heights, and it reads mediaPlayerLayout, so it relies on
     * that bar having been laid out.
     */
    public final void setAlertHeight(int preferedHeight) {
        try {
            //preferedHeight < 0 -> as large as possible
            int lessonsMin = (mediaPlayerLayout.getHeight() * 3); //At least three times the player bar height
            int lessonsMax = mediaPlayerLayout.getTop() - ((lessonsMin * 2) / 3); //Stay above the player bar
            if (preferedHeight < 0) preferedHeight = lessonsMax;
            final ViewGroup.LayoutParams layoutParams = alertWebView.getLayoutParams();
            // For example, a 60 px bar with its top at 1500 gives a minimum of 180 and a maximum
            // of 1500 − 120 = 1380. An argument of −1 then gives 1380 and 100 gives 180; if the
            // maximum falls below the minimum, min() makes the maximum win.
            layoutParams.height = Math.min(lessonsMax, Math.max(lessonsMin, preferedHeight));
            alertWebView.setLayoutParams(layoutParams);
        } catch (Exception ex) {
        }
    }

    /**
     * Handles only RESULT_OK. The first recognized phrase is shown in a top snackbar, marked as
     * matching or not against pronunciationText; missing or empty results, and any error, show the
     * recognition error toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            try {
                ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if ((results != null) && !results.isEmpty()) {
                    String matchedWord = results.get(0);

                    if (requestCode == speechRequestCode) {
                        // 4000 is a custom display time in milliseconds, and the message is HTML
                        // built by markAnswerMatch.
                        final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), Html.fromHtml(markAnswerMatch(matchedWord, pronunciationText)), 4000);
                        try {
                            ColorStateList colorStateList = ColorStateList.valueOf(Color.DKGRAY);
                            snackbar.getView().setBackgroundTintList(colorStateList);
                            ((SnackbarContentLayout)((ViewGroup)snackbar.getView()).getChildAt(0)).getMessageView().setTextColor(Color.WHITE);
                            ((SnackbarContentLayout)((ViewGroup)snackbar.getView()).getChildAt(0)).getActionView().setTextColor(Color.LTGRAY);
                            snackbar.setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE);
                            View snackbarView = snackbar.getView();
                            // Moves the snackbar to the top, 100 dp down, by changing its
                            // FrameLayout gravity. If any styling step throws, the catch skips the
                            // remaining steps and keeps the defaults.
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)snackbarView.getLayoutParams();
                            params.gravity = Gravity.TOP;
                            params.topMargin = dpToPx(100);
                            snackbarView.setLayoutParams(params);
                        } catch (Exception ex) {
                        }
                        String actionText = "CLOSE";
                        View.OnClickListener ac = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                snackbar.dismiss();
                            }
                        };
                        TextView actionView = ((SnackbarContentLayout)((ViewGroup)snackbar.getView()).getChildAt(0)).getActionView();
                        // A non-empty action text shows an action that dismisses the snackbar
                        // through SnackbarActionListener; an empty one hides the action view and
                        // clears its listener.
                        if (TextUtils.isEmpty(actionText)) {
                            actionView.setVisibility(View.GONE);
                            actionView.setOnClickListener(null);
                        } else {
                            actionView.setVisibility(View.VISIBLE);
                            actionView.setText(actionText);
                            actionView.setOnClickListener(new SnackbarActionListener(snackbar, ac));
                        }
                        snackbar.show();
                    }
                } else {
                    Toast.makeText(this, getResources().getText(R.string.recognition_error), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Toast.makeText(this, getResources().getText(R.string.recognition_error), Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The request code shared by the pronunciation intent in handleUrl and the check in
     * onActivityResult.
     */
    public int speechRequestCode = 2;

    /**
     * Compares the two texts after lowercasing and removing hyphens, slashes, commas, apostrophes
     * and spaces, so "Ice-cream" and "ice cream" both become icecream and match. A null argument
     * falls to the mismatch label.
     */
    public final String markAnswerMatch(String answer, String question) {
        try {
            String firstText = answer.toLowerCase().replace("-", "").replace("/", "").replace(",", "").replace("'", "").replace(" ", "");
            String secondText = question.toLowerCase().replace("-", "").replace("/", "").replace(",", "").replace("'", "").replace(" ", "");
            if (secondText.equals(firstText)) {
                return answer + "<br><small><font color='#81C784'>[تطابق کامل]</font></small>";
            }
        } catch (Exception ex) {
        }
        return answer + "<br><small><font color='#FF8A65'>[عدم تطابق]</font></small>";
    }

    /**
     * The expected phrase, set by the pronunciation link before the recognizer starts and compared
     * with the result in onActivityResult.
     */
    public String pronunciationText = "";

    /**
     * The first call warns and disarms, and a second call within five seconds finishes the
     * activity.
     */
    public final void confirmExit() {
        final Toast toast = Toast.makeText(getBaseContext(), "جهت خروج گزینه بازگشت را مجددا انتخاب نمایید.", Toast.LENGTH_SHORT);
        if (exitArmed) {
            toast.show();
            // The timer's onTick shows the warning again, and onFinish re-arms after five seconds,
            // so the second press has to come within that window.
            countDownTimer = new CountDownTimer(5000, 5000) {
                public void onTick(long millisUntilFinished) {
                    toast.show();
                }

                public void onFinish() {
                    exitArmed = true;
                }
            };
            countDownTimer.start();
            exitArmed = false;
        } else {
            // On the second press the timer and toast are cancelled so neither outlives the
            // activity, then the activity finishes.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                toast.cancel();
                countDownTimer = null;
            }
            finish();
        }
    }

    /**
     * A placeholder shown while ClassroomRunnable is pending. Like the other generated pages it
     * loads with Data/res/ as its base, so the header stylesheet and logo resolve.
     */
    public final void loadLoadingPage() {
        String html = htmlHeader() + "<div style=\"text-align: center; width: 100%; padding: 48px 0 24px 0;\">" +
                "<img src=\"ABF71D40.png\" style=\"width: 250px; height: auto;\" alt=\"LessonHub\" />" +
                "</div>" + "<p class=\"p-fa-bold\" style=\"text-align: center; font-size: medium; color: #424242;\">در حال خواندن اطلاعات آموزشگاه مجازی</p>" +
                "<p class=\"p-fa\" style=\"text-align: center; font-size: large; color: #616161;\">لطفا کمی صبر کنید...</p>" +
                "</body></html>";
        lessonWebView.loadDataWithBaseURL("file:///android_asset/Data/res/", html, "text/html", "UTF-8", null);
    }

    public final void loadHtmlPage(String file) {
        lessonWebView.loadUrl("file:///android_asset/Classroom/" + file + ".htm");
        try {
            ConstraintLayout mainLayout = (ConstraintLayout) findViewById(R.id.book_view_layout);
            mainLayout.setBackgroundColor(Color.rgb(245, 245, 245));
        } catch (Exception ex) {
        }
    }

    /**
     * Hides the lesson list panel and shows the second back button, which goes through
     * goBackOrExit.
     */
    public final void showClassroom() {
        findViewById(R.id.lessons_gridView_border).setVisibility(View.GONE);
        findViewById(R.id.fab2).setVisibility(View.VISIBLE);
    }

    /**
     * Opens a UTF-8 page and its body with the shared stylesheet. Callers append content and close
     * it with </body></html>, loading it with base Data/res/ so the relative stylesheet resolves.
     */
    public final String htmlHeader() {
        String html = "<!DOCTYPE html> <html xmlns=\"http://www.w3.org/1999/xhtml\"> ";
        html += "<head> ";
        html += "<meta charset=\"utf-8\" /> ";
        html += "<title>LessonHub</title>";
        html += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />";
        html += "<meta http-equiv=\"Content-Language\" content=\"fa\" />";
        html += "<link rel=\"stylesheet\" type=\"text/css\" href=\"ABF71D15.css\" media=\"all\"/>";
        html += "</head> <body> ";
        return html;
    }

    /**
     * Both branches return UTF-8; the constant is used only on API levels that provide it.
     */
    public Charset getCharset() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return Charset.forName("UTF-8");
        }
        return StandardCharsets.UTF_8;
    }

    /**
     * Reads the hotspot file and joins the link markup for each record; a missing or unreadable
     * file gives an empty overlay. The margin argument is the image's pixel width and becomes
     * buildButtonHtml's bound for left.
     */
    public final String buildOverlayHtml(String hotSpotFile, float cRatio, int margin) {
        String overlayHtml = "";
        try {
            InputStream is = getAssets().open("Classroom/" + hotSpotFile);
            if (is != null) {
                BufferedReader br = new BufferedReader(new InputStreamReader(is, getCharset()));

                String line = br.readLine();
                while (line != null) {

                    // Records are three lines: type, caption and coordinates x;y. A byte-order
                    // mark is stripped from the type, a type shorter than two characters ends the
                    // scan, and an incomplete last record is dropped.
                    String type = line.replace(String.valueOf('\uFEFF'), "");
                    if (type.length() < 2) break;
                    line = br.readLine();
                    if (line == null) break;
                    String caption = line;
                    line = br.readLine();
                    if (line==null) break;
                    String[] hotSpotCoOrdinate = line.split(";");

                    // Record types that buildButtonHtml does not list, such as <background>, add
                    // nothing.
                    overlayHtml += buildButtonHtml(type, caption, hotSpotCoOrdinate, cRatio, margin);

                    line = br.readLine();
                }
                br.close();
                is.close();
            }
        } catch (Exception ex) {
        }
        return overlayHtml;
    }

    /**
     * Turns one hotspot record into an absolutely positioned link with an icon, with position and
     * size given in image pixels and scaled by cRatio.
     */
    public final String buildButtonHtml(String type, String caption, String[] hotSpotCoOrdinate, float cRatio, int maxWidth)
    {
        String htmlTemplate = "";
        // Only these five types produce markup; any other type returns an empty string.
        if (type.equals("<soundbutton>") || type.equals("<pixbutton>") || type.equals("<videobutton>") || type.equals("<conversationbutton>") || type.equals("<htmbutton>")) {
            String filename = "";
            if (type.equals("<soundbutton>")) {
                htmlTemplate = "<a style=\"position: absolute; padding: 0px; margin: 0px; display: block; left: MyHtmlMedLeftpx; top: MyHtmlMedToppx; \" href=\"MyHtmlMedHref\" title=\"Click here\"><img style=\"width: MyHtmlMedWidthpx; height: MyHtmlMedHeightpx; padding: 0px; margin: 0px; border: none;\" src=\"file:///android_asset/Data/res/MyHtmlMedImage.png\"/></a>".replace("MyHtmlMedImage", "soundbutton");
                filename = "play/" + caption;
            } else if (type.equals("<videobutton>")) {
                htmlTemplate = "<a style=\"position: absolute; padding: 0px; margin: 0px; display: block; left: MyHtmlMedLeftpx; top: MyHtmlMedToppx; \" href=\"MyHtmlMedHref\" title=\"Click here\"><img style=\"width: MyHtmlMedWidthpx; height: MyHtmlMedHeightpx; padding: 0px; margin: 0px; border: none;\" src=\"file:///android_asset/Data/res/MyHtmlMedImage.png\"/></a>".replace("MyHtmlMedImage", "videobutton");
                filename = "play/" + caption;
            } else if (type.equals("<conversationbutton>")) {
                htmlTemplate = "<a style=\"position: absolute; padding: 0px; margin: 0px; display: block; left: MyHtmlMedLeftpx; top: MyHtmlMedToppx; \" href=\"MyHtmlMedHref\" title=\"Click here\"><img style=\"width: MyHtmlMedWidthpx; height: MyHtmlMedHeightpx; padding: 0px; margin: 0px; border: none;\" src=\"file:///android_asset/Data/res/MyHtmlMedImage.png\"/></a>".replace("MyHtmlMedImage", "convbutton");
                filename = "play/" + caption;
            } else {
                // Picture and page buttons may have a caption of the form file;label. The file
                // goes into the link, and words in the label pick the icon, tested in this order
                // so the first match wins. With no semicolon or no matching words the generic
                // picture icon is used, and a page button whose label has the help word gets the
                // description icon.
                int semicolon = caption.indexOf(';');
                if (semicolon < 0) {
                    htmlTemplate = "<a style=\"position: absolute; padding: 0px; margin: 0px; display: block; left: MyHtmlMedLeftpx; top: MyHtmlMedToppx; \" href=\"MyHtmlMedHref\" title=\"Click here\"><img style=\"width: MyHtmlMedWidthpx; height: MyHtmlMedHeightpx; padding: 0px; margin: 0px; border: none;\" src=\"file:///android_asset/Data/res/MyHtmlMedImage.png\"/></a>".replace("MyHtmlMedImage", "pixbutton");
                    filename = "play/" + caption;
                } else {
                    String[] captionToks = caption.split(";");
                    filename = "play/" + captionToks[0];
                    caption = captionToks[1];
                    if (caption.contains("صفحه") && caption.contains("قبل")) {
                        htmlTemplate = "<a style=\"position: absolute; padding: 0px; margin: 0px; display: block; left: MyHtmlMedLeftpx; top: MyHtmlMedToppx; \" href=\"MyHtmlMedHref\" title=\"Click here\"><img style=\"width: MyHtmlMedWidthpx; height: MyHtmlMedHeightpx; padding: 0px; margin: 0px; border: none;\" src=\"file:///android_asset/Data/res/MyHtmlMedImage.png\"/></a>".replace("MyHtmlMedImage", "backbutton");
                    } else if (caption.contains("مشاهده") && caption.contains("کارت")) {
                        htmlTemplate = "<a style=\"position: absolute; padding: 0px; margin: 0px; display: block; left: MyHtmlMedLeftpx; top: MyHtmlMedToppx; \" href=\"MyHtmlMedHref\" title=\"Click here\"><img style=\"width: MyHtmlMedWidthpx; height: MyHtmlMedHeightpx; padding: 0px; margin: 0px; border: none;\" src=\"file:///android_asset/Data/res/MyHtmlMedImage.png\"/></a>".replace("MyHtmlMedImage", "cardbutton");
                    } else if (caption.contains("مشاهده") && caption.contains("توضیحات")) {
                        htmlTemplate = "<a style=\"position: absolute; padding: 0px; margin: 0px; display: block; left: MyHtmlMedLeftpx; top: MyHtmlMedToppx; \" href=\"MyHtmlMedHref\" title=\"Click here\"><img style=\"width: MyHtmlMedWidthpx; height: MyHtmlMedHeightpx; padding: 0px; margin: 0px; border: none;\" src=\"file:///android_asset/Data/res/MyHtmlMedImage.png\"/></a>".replace("MyHtmlMedImage", "descbutton");
                    } else if (caption.contains("متن") && caption.contains("صوتی")) {
                        htmlTemplate = "<a style=\"position: absolute; padding: 0px; margin: 0px; display: block; left: MyHtmlMedLeftpx; top: MyHtmlMedToppx; \" href=\"MyHtmlMedHref\" title=\"Click here\"><img style=\"width: MyHtmlMedWidthpx; height: MyHtmlMedHeightpx; padding: 0px; margin: 0px; border: none;\" src=\"file:///android_asset/Data/res/MyHtmlMedImage.png\"/></a>".replace("MyHtmlMedImage", "lyricsbutton");
                    } else if (caption.contains("مشاهده") && caption.contains("تمرینات")) {
                        htmlTemplate = "<a style=\"position: absolute; padding: 0px; margin: 0px; display: block; left: MyHtmlMedLeftpx; top: MyHtmlMedToppx; \" href=\"MyHtmlMedHref\" title=\"Click here\"><img style=\"width: MyHtmlMedWidthpx; height: MyHtmlMedHeightpx; padding: 0px; margin: 0px; border: none;\" src=\"file:///android_asset/Data/res/MyHtmlMedImage.png\"/></a>".replace("MyHtmlMedImage", "qubutton");
                    } else if (caption.contains("راهنما") && type.equals("<htmbutton>")) {
                        htmlTemplate = "<a style=\"position: absolute; padding: 0px; margin: 0px; display: block; left: MyHtmlMedLeftpx; top: MyHtmlMedToppx; \" href=\"MyHtmlMedHref\" title=\"Click here\"><img style=\"width: MyHtmlMedWidthpx; height: MyHtmlMedHeightpx; padding: 0px; margin: 0px; border: none;\" src=\"file:///android_asset/Data/res/MyHtmlMedImage.png\"/></a>".replace("MyHtmlMedImage", "descbutton");
                    } else if (caption.contains("راهنما")) {
                        htmlTemplate = "<a style=\"position: absolute; padding: 0px; margin: 0px; display: block; left: MyHtmlMedLeftpx; top: MyHtmlMedToppx; \" href=\"MyHtmlMedHref\" title=\"Click here\"><img style=\"width: MyHtmlMedWidthpx; height: MyHtmlMedHeightpx; padding: 0px; margin: 0px; border: none;\" src=\"file:///android_asset/Data/res/MyHtmlMedImage.png\"/></a>".replace("MyHtmlMedImage", "helpbutton");
                    } else {
                        htmlTemplate = "<a style=\"position: absolute; padding: 0px; margin: 0px; display: block; left: MyHtmlMedLeftpx; top: MyHtmlMedToppx; \" href=\"MyHtmlMedHref\" title=\"Click here\"><img style=\"width: MyHtmlMedWidthpx; height: MyHtmlMedHeightpx; padding: 0px; margin: 0px; border: none;\" src=\"file:///android_asset/Data/res/MyHtmlMedImage.png\"/></a>".replace("MyHtmlMedImage", "pixbutton");
                    }
                }
            }
            int left = Integer.parseInt(hotSpotCoOrdinate[0]);
            int top = Integer.parseInt(hotSpotCoOrdinate[1]);
            if (left < 1) left = 1;
            // left is kept inside the image so a 48 px button fits. With maxWidth 1200, left 1190
            // becomes 1151 and left 0 becomes 1, while top is only kept at 1 or more.
            if (left >= (maxWidth - 48)) left = maxWidth - 48 - 1;
            if (top < 1) top = 1;
            // Buttons are 48 image pixels square, and every value is scaled by cRatio. For
            // example, cRatio 0.3 gives 14 px buttons and turns left 600 into 180.
            int btnSize = (int)(48 * cRatio);
            htmlTemplate = htmlTemplate.replace("MyHtmlMedWidthpx", String.valueOf(btnSize));
            htmlTemplate = htmlTemplate.replace("MyHtmlMedHeightpx", String.valueOf(btnSize));
            htmlTemplate = htmlTemplate.replace("MyHtmlMedLeft", String.valueOf((int) (left * cRatio)));
            htmlTemplate = htmlTemplate.replace("MyHtmlMedTop", String.valueOf((int)(top * cRatio)));
            htmlTemplate = htmlTemplate.replace("MyHtmlMedHref", "zalmezo://" + filename);
        }
        return htmlTemplate;
    }

    /**
     * Scans the same three-line records as buildOverlayHtml and returns the caption of the first
     * <background> record, which openItem splits as r;g;b. Without one, or on any read error,
     * white 255;255;255 is returned, and the background record still needs its third line or the
     * scan stops before it.
     */
    public final String readBackgroundColor(String hotSpotFile)
    {
        String bgColorCoOrdinate = "255;255;255";
        try {
            InputStream is = getAssets().open("Classroom/" + hotSpotFile);
            if (is != null) {
                BufferedReader br = new BufferedReader(new InputStreamReader(is, getCharset()));

                String line = br.readLine();
                while (line != null) {

                    String type = line.replace(String.valueOf('\uFEFF'), "");
                    if (type.length() < 2) break;
                    line = br.readLine();
                    if (line == null) break;
                    String caption = line;
                    line = br.readLine();
                    if (line==null) break;

                    if (type.equals("<background>"))
                    {
                        bgColorCoOrdinate = caption;
                        break;
                    }
                    line = br.readLine();
                }
                br.close();
                is.close();
            }
        } catch (Exception ex) {
        }
        return bgColorCoOrdinate;
    }
}
