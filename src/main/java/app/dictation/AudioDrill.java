/*
 * Plays asset audio clips through one MediaPlayer, either a single clip or the whole list in
 * order, and can record from the microphone while a clip plays. Playback advances only in the
 * completion listener, which moves index forward until rangeEnd - 1 and then stops. While
 * recording is true, that listener starts a RepeatTimer instead of advancing. speakTurn mutes the
 * clip. Every UI change goes to the activity the constructor received, chosen by mode.
 */
package app.dictation;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import org.zalmezo.oxfordwordskills1demo.AlbumActivity;
import org.zalmezo.oxfordwordskills1demo.ConvActivity;
import org.zalmezo.oxfordwordskills1demo.R;

public class AudioDrill {
    public final Context context;
    /**
     * Clip file names inside the Classroom assets folder; an empty string marks an entry with no
     * audio.
     */
    public List<String> clips = null;
    /**
     * rangeEnd is one past the last clip to play, so a single clip at 2 gives index 2 and rangeEnd
     * 3.
     */
    public int index = 0;
    public int rangeEnd = 0;
    public boolean recording = false;
    public boolean speakTurn = false;
    /**
     * Absolute path of the latest recording, or empty after playAt; playClip with a negative index
     * plays this file.
     */
    public String recordPath = "";
    public MediaPlayer player = null;
    public MediaRecorder recorder = null;
    public ConvActivity convActivity = null;
    public AlbumActivity albumActivity = null;
    /**
     * Set once per constructor, 3 for ConvActivity and 1 for AlbumActivity; only the matching
     * activity field is non-null, so every UI update branches on mode first.
     */
    public final int mode;//تعریف حالت فعالیت
    public int repeatDelay = 1500;

    public AudioDrill(ConvActivity conversation, List<String> clipList) {//Constructor
        mode = 3;
        convActivity = conversation;
        context = conversation;
        initPlayer(clipList);

    }

    public AudioDrill(AlbumActivity album, List<String> clipList) {//Constructor
        mode = 1;
        albumActivity = album;
        context = album;
        initPlayer(clipList);
    }

    /**
     * Replaces clips and creates a new player. Both listeners drive the sequence, so playback
     * moves on only through completion callbacks.
     */
    public final void initPlayer(List<String> clipList) {
        clips = clipList;
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // getDuration is in milliseconds, so a 10000 ms clip gives 2000, while a 5000 ms
                // clip gives 1000 and is raised to the 1500 floor.
                repeatDelay = Math.max( 1500, player.getDuration() / 5 );
                player.start();
            }
        } );
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                if (recording) {
                    // While recording, index is left unchanged and control passes to a RepeatTimer
                    // built from this drill.
                    final RepeatTimer repeatTimer = new RepeatTimer( AudioDrill.this, repeatDelay, repeatDelay );
                    repeatTimer.start();
                } else {
                    // rangeEnd is exclusive, so the last clip played is rangeEnd - 1. An empty
                    // entry has no clip and is passed over as though it had played.
                    if (index < rangeEnd - 1) {
                        ++index;
                        // With clips [a, "", c] and rangeEnd 3, finishing a moves to index 1, and
                        // the recursive call moves to 2 and plays c.
                        if (clips.get(index).equals("")) onCompletion(mp); else playClip(index);
                    }else{
                        stopPlayback();
                    }
                }
            }
        } );
    }

    public void stopAll(){
        // Pushing index past rangeEnd sends any later completion to the stop branch, and clearing
        // recording first keeps it out of the RepeatTimer branch.
        index = rangeEnd + 1;
        stopRecording();
        stopPlayback();
    }
    public void playAt(int startIndex) {
        // A negative startIndex plays the whole list from clip 0, and any other valid index plays
        // just that clip. Out-of-range indexes and empty entries return without touching the
        // player or the buttons.
        if( startIndex >= clips.size() ) {
            return;
        }
        if( startIndex < 0 ){
            index = 0;
            rangeEnd = clips.size();
        } else {
            index = startIndex;
            rangeEnd = startIndex + 1;
        }
        if (clips.get(index).equals("")) {
            return;
        }
        speakTurn = false;
        recordPath = "";
        playClip(index);
        if( mode == 3 ) {
            convActivity.playButton.setVisibility( View.GONE );
            convActivity.stopButton.setVisibility( View.VISIBLE );
        } else if( mode == 1 ) {
            albumActivity.playButton.setVisibility( View.GONE );
            albumActivity.stopButton.setVisibility( View.VISIBLE );
        }
    }

    /**
     * Returns false, with recording still false, when the index is out of range, the entry is
     * empty or any recorder step throws. Choosing a single clip forces startTurn to true, so that
     * clip always plays muted.
     */
    public boolean startRecording( int startIndex, boolean startTurn ) {
        if (startIndex >= clips.size()) {
            return false;
        }
        if( startIndex < 0 ){
            index = 0;
            rangeEnd = clips.size();
        } else {
            index = startIndex;
            rangeEnd = startIndex + 1;
            startTurn = true;
        }
        if (clips.get(index).equals("")) {
            Toast.makeText( context, "فایل صوتی جهت ضبط موجود نیست.", Toast.LENGTH_LONG ).show();
            return false;
        }
        boolean success = false;
        try {
            // Each call has its own catch, so a failing stop still lets release run.
            if (recorder != null) {
                try {
                    recorder.stop();
                } catch (Exception e) {
                }
                try {
                    recorder.release();//جهت پاک سازی موقتی
                } catch (Exception e) {
                }
                recorder = null;
            }
            //Initialize New Recorder
            recorder = new MediaRecorder();
            recorder.setAudioSource( MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            String filename = "";
            // The clip name is lowercased before the replace, so Lesson1.MP3 becomes
            // lesson1_Full_Rec.mp3 for a whole-list run or lesson1_Rec.mp3 for one clip. A
            // one-clip list started at 0 also counts as whole.
            if (index == 0 && rangeEnd == clips.size()) {
                filename = clips.get( index ).toLowerCase().replace( ".mp3", "_Full_Rec.mp3" );
            } else {
                filename = clips.get( index ).toLowerCase().replace( ".mp3", "_Rec.mp3" );
            }
            File directory = context.getFilesDir();//تعیین مسیر
            File file = new File(directory, filename);// مسیر رسمی گوشی
            recordPath = file.getAbsolutePath();
            recorder.setOutputFile( recordPath );
            recorder.prepare();
            recorder.start();
            // Set only after start succeeds; this is what switches the completion listener to the
            // RepeatTimer branch.
            recording = true;
            success = true;
        }catch( Exception e ){
            Toast.makeText( context, "خطا در ضبط فایل صوتی\n" + e.getMessage(), Toast.LENGTH_LONG ).show();
            success = false;
        }

        if( !success ){
            return false;
        }

        // Must be set before playClip, which reads it to pick the volume and the toast.
        speakTurn = startTurn;
        playClip(index);
        if( mode == 3 ) {
            convActivity.recordButton.setImageResource( R.drawable.baseline_mic_black_48 );
            convActivity.playButton.setVisibility( View.GONE );
            convActivity.stopButton.setVisibility( View.VISIBLE );
        } else if( mode == 1 ) {
            albumActivity.recordButton.setImageResource( R.drawable.baseline_mic_black_48 );
            albumActivity.playButton.setVisibility( View.GONE );
            albumActivity.stopButton.setVisibility( View.VISIBLE );
        }
        return true;
    }

    /**
     * The catch absorbs the exception stop throws in player states where stopping is not allowed.
     * In mode 3 this also clears the row highlight set by playClip.
     */
    public final void stopPlayback() {
        try {
            player.stop();
            player.reset();
        } catch( Exception e ){
        }
        if( mode == 3 ) {
            convActivity.playButton.setVisibility( View.VISIBLE );
            convActivity.stopButton.setVisibility( View.GONE );
            convActivity.conversationListView.clearChoices();//To unselect list item.
        } else if( mode == 1 ) {
            albumActivity.playButton.setVisibility( View.VISIBLE );
            albumActivity.stopButton.setVisibility( View.GONE );
        }
    }

    /**
     * With no recorder present, only the flag and the buttons are reset.
     */
    public final void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
            }
            try {
                recorder.release();//جهت پاک سازی موقتی
            } catch (Exception e) {
            }
            recorder = null;
        }
        recording = false;
        if( mode == 3 ) {
            convActivity.recordButton.setImageResource( R.drawable.baseline_mic_white_48 );
            convActivity.stopButton.setVisibility( View.GONE );
            convActivity.playButton.setVisibility( View.VISIBLE );
        } else if( mode == 1 ) {
            albumActivity.recordButton.setImageResource( R.drawable.baseline_mic_white_48 );
            albumActivity.stopButton.setVisibility( View.GONE );
            albumActivity.playButton.setVisibility( View.VISIBLE );
        }
    }

    /**
     * Loads and prepares one source; the prepared listener starts it. A negative clipIndex loads
     * the last recording, or nothing if recordPath is empty. Otherwise the asset at index is
     * loaded. Errors show a toast.
     */
    public final void playClip( int clipIndex ) {
        try {
            // stop and reset return the player to the idle state that setDataSource requires.
            player.stop();
            player.reset();
            if (clipIndex < 0) {
                if (!recordPath.equals( "" )) {
                    player.setDataSource( recordPath );
                    player.setVolume( 1, 1 );
                    player.prepare();
                }
            } else {
                AssetFileDescriptor afd = context.getAssets().openFd("Classroom/" + clips.get(index));
                long offset = afd.getStartOffset();
                long length = afd.getLength();
                player.setDataSource(afd.getFileDescriptor(), offset, length);
                // MediaPlayer leaves closing the descriptor to the caller and allows it once
                // setDataSource has returned.
                afd.close();
                if( recording ) {
                    if( speakTurn ) {
                        Toast.makeText( context, "Speak Now...", Toast.LENGTH_SHORT ).show();
                        player.setVolume( 0, 0 );
                    } else {
                        Toast.makeText( context, "Listen Now...", Toast.LENGTH_SHORT ).show();
                        player.setVolume( 1, 1 );
                    }
                } else {
                    player.setVolume( 1, 1 );
                }
                player.prepare();
            }
            if( mode == 3 ) {
                // Highlight and scroll to the item being played
                if( clipIndex >= 0 ) {
                    convActivity.conversationListView.setItemChecked( clipIndex, true );
                    convActivity.conversationListView.setSelection( clipIndex );
                }
            }
        } catch( Exception e ){
            Toast.makeText( context, "خطا در پخش فایل صوتی\n" + e.getMessage(), Toast.LENGTH_LONG ).show();
        }
    }

}
