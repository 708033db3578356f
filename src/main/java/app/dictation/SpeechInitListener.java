/*
 * Marks the owning SpeechSpeaker ready and slows its speech rate once the engine reports
 * successful start-up; any other status leaves it unready.
 */
package app.dictation;

import android.speech.tts.TextToSpeech;

public class SpeechInitListener implements TextToSpeech.OnInitListener {
    public final SpeechSpeaker speaker;

    public SpeechInitListener(SpeechSpeaker speaker) {
        this.speaker = speaker;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            speaker.ready = true;
            speaker.tts.setSpeechRate( 0.8f);//Slow down English speech rate;
        }
    }

}
