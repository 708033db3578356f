/*
 * Robolectric tests of the flash-card album and the conversation drill. Each activity starts with
 * lesson 0 and part 1 and is moved on by its buttons and by idling the main looper against
 * two-second clips. Each drill's result is read back from QuestionStore under that lesson and part
 * only after the activity is destroyed, which is when it saves.
 */
package org.zalmezo.oxfordwordskills1demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.dictation.AudioDrill;
import app.dictation.QuestionStore;

@RunWith(RobolectricTestRunner.class)
public class DrillTest {

    @Before
    public void setUp() {
        // Each clip lasts two seconds; the recorder may use the microphone.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Passes the drill file as "param" with lesson 0 and part 1. The extra idle lets posted
     * start-up work run, such as starting the first clip.
     */
    static <T extends android.app.Activity> ActivityController<T> start(Class<T> type, String param) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("param", param);
        intent.putExtra("SelectedLesson", 0);
        intent.putExtra("SelectedPart", 1);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static int drawableOf(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns the first radio button whose text equals the current word when right is true, or
     * differs from it when right is false. It throws if no button fits.
     */
    static RadioButton choice(AlbumActivity album, boolean right) {
        String word = album.words.get(album.currentIndex);
        for (RadioButton button : new RadioButton[]{album.choiceButton1, album.choiceButton2, album.choiceButton3}) {
            if (button.getText().toString().equals(word) == right) return button;
        }
        throw new AssertionError("no such choice");
    }

    static int colorOf(View view) {
        // Assumes the background is a ColorDrawable; a cleared answer reads 0.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void flashCardsPlayEachCardThenQuizAndSaveTheResult() {
        ActivityController<AlbumActivity> controller = start(AlbumActivity.class, "album1.m3x");
        AlbumActivity album = controller.get();
        // The title reads "[position/total]" followed by two spaces and the word.
        assertEquals("[1/4]  apple", album.titleView.getText().toString());
        assertNotNull(album.albumImage.getDrawable());
        assertTrue(album.audioController.player.isPlaying());
        assertEquals(View.GONE, album.playButton.getVisibility());

        // Four forward presses pass all four cards and enter the quiz, where the word in the title
        // is replaced by "?".
        for (int i = 0; i < 4; i++) album.findViewById(R.id.AlbumForward).performClick();
        assertTrue(album.quizMode);
        assertEquals("[1/4]  ?", album.titleView.getText().toString());
        assertEquals(View.VISIBLE, album.optionGroup.getVisibility());
        RadioButton wrong = choice(album, false);
        wrong.performClick();
        // A wrong choice turns orange-red. Choosing the right one turns it green and clears the
        // wrong one's colour back to 0.
        assertEquals(0xFFE64A19, colorOf(wrong));
        RadioButton right = choice(album, true);
        right.performClick();
        assertEquals(0xFF689F38, colorOf(right));
        assertEquals(0, colorOf(wrong));
        album.findViewById(R.id.AlbumForward).performClick();
        choice(album, true).performClick();

        // Destroying the activity saves the record. Fields 3 and 4 both read 2 after two questions
        // have been answered right.
        controller.pause().stop().destroy();
        List<String> record = new QuestionStore(album).loadRecording(0, 1);
        assertEquals("فلش کارت", record.get(0));
        assertEquals("2", record.get(3));
        assertEquals("2", record.get(4));
    }

    @Test
    public void flashCardRecordingPlaysMutedThenReplaysTheRecording() {
        AlbumActivity album = start(AlbumActivity.class, "album1.m3x").get();
        album.recordButton.performClick();
        assertTrue(album.audioController.recording);
        assertEquals("Speak Now...", ShadowToast.getTextOfLatestToast());
        // While recording, the clip plays at volume 0 and the mic icon switches to its black form.
        assertEquals(0f, shadowOf(album.audioController.player).getLeftVolume(), 0f);
        assertEquals(R.drawable.baseline_mic_black_48, drawableOf(album.recordButton));
        // The clip ends at 2000 ms, but recording continues through a pause. By 3500 ms recording
        // has stopped and the recording is replayed.
        idle(2000);
        assertTrue(album.audioController.recording);
        idle(1500);
        assertFalse(album.audioController.recording);
        assertEquals(R.drawable.baseline_mic_white_48, drawableOf(album.recordButton));
        // The recording is named after the clip w1 with "_Rec.mp3" appended, and the player's
        // source is switched to it.
        assertTrue(album.audioController.recordPath.endsWith("w1_Rec.mp3"));
        assertEquals(DataSource.toDataSource(album.audioController.recordPath), shadowOf(album.audioController.player).getDataSource());
        assertTrue(album.audioController.player.isPlaying());
    }

    @Test
    public void wholeListPlaybackPassesOverAnEntryWithNoClip() {
        AlbumActivity album = start(AlbumActivity.class, "album1.m3x").get();
        // The middle entry has no clip. After the first clip's 2000 ms the index reaches 2 at
        // once, with no wait for the empty entry.
        AudioDrill drill = new AudioDrill(album, Arrays.asList("w1.mp3", "", "w2.mp3"));
        drill.playAt(-1);
        idle(2000);
        assertEquals(2, drill.index);
        assertTrue(drill.player.isPlaying());
    }

    @Test
    public void quizNeedsMoreThanAQuarterRightToBeSaved() {
        ActivityController<AlbumActivity> controller = start(AlbumActivity.class, "album1.m3x");
        AlbumActivity album = controller.get();
        for (int i = 0; i < 4; i++) album.findViewById(R.id.AlbumForward).performClick();
        // One right answer out of four is exactly a quarter, not more, so nothing is saved and the
        // loaded record is empty.
        choice(album, true).performClick();
        controller.pause().stop().destroy();
        assertTrue(new QuestionStore(album).loadRecording(0, 1).isEmpty());
    }

    @Test
    public void conversationGoesThroughItsStagesAndSavesTheResult() {
        ActivityController<ConvActivity> controller = start(ConvActivity.class, "conv1.txt");
        ConvActivity conv = controller.get();
        // Lines alternate speakers: row 1, an odd index, gets the second role. That role's name
        // also labels the second radio button.
        assertEquals(4, conv.conversationListView.getCount());
        View row = conv.conversationListView.getAdapter().getView(1, null, conv.conversationListView);
        assertEquals("Ali:  Good morning, Ali. How are you?", ((TextView) row.findViewById(R.id.conv_line)).getText().toString());
        assertEquals("Ali", ((TextView) conv.findViewById(R.id.conv_rb2)).getText().toString());

        // Stage 1: the whole dialogue, line by line, with the playing line checked.
        conv.playButton.performClick();
        // The first line is checked as soon as playback starts. After its 2000 ms the check and
        // the activated highlight move to row 1.
        assertTrue(conv.conversationListView.isItemChecked(0));
        idle(2000);
        assertTrue(conv.conversationListView.isItemChecked(1));
        assertTrue(conv.conversationListView.getChildAt(1).isActivated());
        conv.stopButton.performClick();

        // Stage 2: each line alone; recording it marks it.
        View forward = conv.findViewById(R.id.ConvForward);
        forward.performClick();
        // Each line is shown alone, prefixed by "[n/total]", a blank line and its speaker, with
        // its translation in the second view.
        assertEquals("[1/4]\n\nSara:  Good morning, Sara.", ((TextView) conv.findViewById(R.id.ConvTextEn)).getText().toString());
        assertEquals("صبح بخیر سارا.", ((TextView) conv.findViewById(R.id.ConvTextFa)).getText().toString());
        conv.recordButton.performClick();
        assertTrue(conv.lineChecked.get(0));
        forward.performClick();
        conv.recordButton.performClick();
        assertTrue(conv.lineChecked.get(1));
        for (int i = 0; i < 3; i++) forward.performClick();

        // Stage 3: as Ali, Sara's lines are heard and Ali's are muted for the learner to speak.
        assertEquals(View.VISIBLE, conv.choiceGroup.getVisibility());
        ((RadioButton) conv.findViewById(R.id.conv_rb2)).setChecked(true);
        // The first line belongs to the other role, so it plays at full volume with a listen
        // prompt.
        conv.recordButton.performClick();
        assertEquals("Listen Now...", ShadowToast.getTextOfLatestToast());
        assertEquals(1f, shadowOf(conv.audioController.player).getLeftVolume(), 0f);
        idle(3600);
        assertEquals(1, conv.audioController.index);
        assertEquals("Speak Now...", ShadowToast.getTextOfLatestToast());
        assertEquals(0f, shadowOf(conv.audioController.player).getLeftVolume(), 0f);
        idle(3600);
        assertEquals(2, conv.audioController.index);
        assertEquals(1f, shadowOf(conv.audioController.player).getLeftVolume(), 0f);

        // Fields 3 and 4 both read 2, matching the two lines recorded in stage 2.
        controller.pause().stop().destroy();
        List<String> record = new QuestionStore(conv).loadRecording(0, 1);
        assertEquals("شبیه ساز مکالمه", record.get(0));
        assertEquals("2", record.get(3));
        assertEquals("2", record.get(4));
    }
}
