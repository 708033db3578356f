package app.dictation;

import android.os.CountDownTimer;

/**
 * Started when a clip ends while recording; its finish takes the drill's next step: the next clip
 * in range, with listening and speaking turns alternating, or, after the last one, the end of
 * the recording and its replay.
 */
public class RepeatTimer extends CountDownTimer {
    public final AudioDrill drill;

    public RepeatTimer(AudioDrill drill, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.drill = drill;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // Recording was stopped meanwhile, so the drill has already moved on.
        if (!drill.recording) {
            return;
        }
        if (drill.index < drill.rangeEnd - 1) {
            drill.index++;
            drill.speakTurn = !drill.speakTurn;
            // An empty entry has no clip; its turn passes at once.
            if (drill.clips.get(drill.index).equals("")) onFinish(); else drill.playClip(drill.index);
        } else {
            drill.stopRecording();
            drill.playClip(-1);
        }
    }
}
