/*
 * Tests the speech screen's text-to-speech and recognition, the date formatter, and the study-plan
 * page. SpeechActivity runs on Robolectric's TextToSpeech shadow, and the test completes its
 * engine start by hand. TimeTableActivity is built from an intent with lesson titles and unit
 * values. Its HTML is read back from the WebView shadow and matched against dates made with the
 * same DateFormatter. The last test rebuilds the plan screen after destroying it, to show its
 * settings outlive the activity.
 */
package org.zalmezo.oxfordwordskills1demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import date.DateFormatter;

@RunWith(RobolectricTestRunner.class)
public class SpeechAndPlanTest {

    /**
     * setup() does not finish starting the speech engine here, so the shadow's OnInitListener is
     * called with SUCCESS by hand. Playback only works after that, so say() must come after this
     * helper.
     */
    static SpeechActivity speechScreen() {
        SpeechActivity speech = Robolectric.buildActivity(SpeechActivity.class).setup().get();
        shadowOf(speech.speaker.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return speech;
    }

    /**
     * The UK radio button is checked on every call, so the locale requested is always Locale.UK.
     */
    static void say(SpeechActivity speech, String text) {
        ((EditText) speech.findViewById(R.id.speech_editText)).setText(text);
        ((RadioButton) speech.findViewById(R.id.speech_rb_uk)).setChecked(true);
        speech.findViewById(R.id.speech_play).performClick();
    }

    @Test
    public void typedTextIsSpokenInTheChosenEnglish() {
        // This must be registered before playing; the next test leaves it out and gets the error
        // toast instead of speech.
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        SpeechActivity speech = speechScreen();
        say(speech, "run, to");
        ShadowTextToSpeech tts = shadowOf(speech.speaker.tts);
        // The expected text puts the piece after the comma first, with its leading space kept,
        // then the piece before it.
        assertEquals(" to run", tts.getLastSpokenText());
        assertEquals(Locale.UK, tts.getCurrentLanguage());
    }

    @Test
    public void noEnglishVoiceShowsTheSpeechError() {
        SpeechActivity speech = speechScreen();
        say(speech, "hello");
        assertNull(shadowOf(speech.speaker.tts).getLastSpokenText());
        assertEquals(speech.getString(R.string.speech_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recognizedSpeechIsListedAndCancelShowsError() {
        SpeechActivity speech = speechScreen();
        speech.findViewById(R.id.speech_record).performClick();
        Intent recognizer = shadowOf(speech).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("good morning", "good mourning")));
        shadowOf(speech).receiveResult(recognizer, Activity.RESULT_OK, result);
        TextView matches = speech.findViewById(R.id.speech_recog_textview);
        // Each recognizer result is listed on its own line, numbered from 1, with a trailing space
        // before the newline.
        assertEquals("1. good morning \n2. good mourning \n", matches.getText().toString());

        // A cancelled result carries no data and clears the list left by the earlier result.
        shadowOf(speech).receiveResult(recognizer, Activity.RESULT_CANCELED, null);
        assertEquals("", matches.getText().toString());
        assertEquals(speech.getString(R.string.recognition_error), ShadowToast.getTextOfLatestToast());

        // Two presses in a row exit, just as on the main screen.
        speech.onBackPressed();
        speech.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void datesAreSolarHijriWithPersianWeekday() {
        // format(calendar, separator) gives the weekday, then the separator, then year/month/day
        // with month and day padded to two digits.
        DateFormatter formatter = new DateFormatter(1);
        assertEquals("چهارشنبه 1405/09/25", formatter.format(new GregorianCalendar(2026, Calendar.DECEMBER, 16), " "));
        // Nowruz and the leap day before it.
        assertEquals("جمعه<br />1404/01/01", formatter.format(new GregorianCalendar(2025, Calendar.MARCH, 21), "<br />"));
        // The day before the new year is day 30 of the last month, which exists only in a leap
        // year.
        assertEquals("پنجشنبه 1403/12/30", formatter.format(new GregorianCalendar(2025, Calendar.MARCH, 20), " "));
        assertEquals("یکشنبه 1403/07/01", formatter.format(new GregorianCalendar(2024, Calendar.SEPTEMBER, 22), " "));
    }

    /**
     * There are four titles but three values; the last title has no '|' and no matching value, and
     * the page test checks it does not become a plan row. Each 'A|B' pair is shown as 'A: B'.
     */
    static ActivityController<TimeTableActivity> plan() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimeTableActivity.class);
        intent.putStringArrayListExtra("cTitle", new ArrayList<>(Arrays.asList(
                "Lesson 1|Greetings", "Lesson 2|Numbers", "Lesson 3|Colours", "سایر درسها")));
        intent.putStringArrayListExtra("cValue", new ArrayList<>(Arrays.asList("Unit 1|Hello", "Unit 2|Ten", "Unit 3|Red")));
        intent.putExtra("cClassTitle", "Sample English Course");
        return Robolectric.buildActivity(TimeTableActivity.class, intent).setup();
    }

    /**
     * Reads the HTML last passed to loadDataWithBaseURL, so it sees the page as it was last
     * rendered.
     */
    static String page(TimeTableActivity activity) {
        return shadowOf(activity.webView).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Uses the same "<br />" separator as the page, so a plain contains check matches the date
     * cell.
     */
    static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new DateFormatter(1).format(calendar, "<br />");
    }

    @Test
    public void studyPlanDatesLessonsAndKeepsItsSettings() {
        ActivityController<TimeTableActivity> controller = plan();
        TimeTableActivity table = controller.get();
        String html = page(table);
        // Splitting on the row label and subtracting one counts its occurrences: three rows for
        // three lessons with values.
        assertEquals(3, html.split("روز ").length - 1);
        assertFalse(html.contains("سایر درسها</td>"));
        assertTrue(html.contains("Lesson 3: Colours<br /><span style=\"direction: ltr;\">(Unit 3: Red)</span>"));
        assertTrue(html.contains(day(0)) && html.contains(day(1)) && html.contains(day(2)));

        table.findViewById(R.id.setfab).performClick();
        // Idling one second lets the posted work that swaps the settings bar and buttons finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, table.mediaBar.getVisibility());
        assertEquals(View.GONE, table.findViewById(R.id.setfab).getVisibility());
        ((Spinner) table.findViewById(R.id.lesson_spinner)).setSelection(2);
        ((Spinner) table.findViewById(R.id.duration_spinner)).setSelection(1);
        // Confirming applies the chosen lesson and duration and renders the page again.
        table.findViewById(R.id.confirmfab).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, table.mediaBar.getVisibility());
        assertEquals(View.VISIBLE, table.findViewById(R.id.setfab).getVisibility());
        html = page(table);
        // Day 5 falls on today, so day 1 falls four days back, which the next line checks.
        assertTrue(html.contains("روز 5</td><td style=\"text-align: center; color: #FFFFFF; background-color: #2196F3; "
                + "padding: .2em .5em .2em .5em; font-size: small;\">" + day(0) + "</td>"));
        assertTrue(html.contains(day(-4)));

        // The screen is destroyed and a new one is built from a fresh intent. Day 3 at two days
        // back puts day 1 four days back again, so the start date was kept outside the activity.
        controller.pause().stop().destroy();
        assertTrue(page(plan().get()).contains("روز 3</td><td style=\"text-align: center; color: #FFFFFF; "
                + "background-color: #2196F3; padding: .2em .5em .2em .5em; font-size: small;\">" + day(-2) + "</td>"));
    }
}
