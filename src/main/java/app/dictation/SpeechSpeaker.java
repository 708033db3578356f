/*
 * Speaks text through a TextToSpeech engine with an English fallback, and stays silent until ready
 * is set by SpeechInitListener. Each call flushes any queued speech, so only the newest text is
 * spoken.
 */
package app.dictation;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

import org.zalmezo.oxfordwordskills1demo.R;

public class SpeechSpeaker {
    public TextToSpeech tts = null;
    public Context context;
    public boolean ready = false ;

    public final void speak(String text, Locale lang) {
        if( !ready ){
            return;
        }
        try {
            int result = tts.setLanguage( lang );
            // The loop body runs at most once. A UK request falls back to US, a US request or any
            // other locale to UK, then to plain English. If all fail, a toast is shown and nothing
            // is spoken.
            while (result == TextToSpeech.LANG_NOT_SUPPORTED || result == TextToSpeech.LANG_MISSING_DATA) {
                if (lang.equals( Locale.US ) ) {
                    lang = Locale.UK;
                } else {
                    lang = Locale.US;
                }
                result = tts.setLanguage( lang );
                if( result == TextToSpeech.LANG_NOT_SUPPORTED || result == TextToSpeech.LANG_MISSING_DATA ) {
                    lang = Locale.ENGLISH;
                    result = tts.setLanguage(lang);
                    if (result == TextToSpeech.LANG_NOT_SUPPORTED || result == TextToSpeech.LANG_MISSING_DATA) {
                        Toast.makeText( context, context.getResources().getText( R.string.speech_error ), Toast.LENGTH_LONG ).show();
                        return;
                    }
                }
            }
            // Below Lollipop, the older overload takes the utterance id in a map. From Lollipop
            // on, the id is this object's hash code, so every call from one speaker reuses the
            // same id.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                HashMap<String, String> hash = new HashMap<String, String>();
                hash.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, hash);
            } else {
                String utteranceId = this.hashCode() + "";
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
            }
        } catch( Exception e ){
            Toast.makeText( context, context.getResources().getText( R.string.speech_error ) + "\n" + e.getMessage(), Toast.LENGTH_LONG ).show();
        }
    }

    public void stop() {
        if( tts == null ) {
            return;
        }
        if( !ready ){
            return;
        }
        if( tts.isSpeaking() ){
            tts.stop();
        }
    }

}
