/*
 * Provides a practice screen that speaks typed English text and shows speech-recognition results.
 * onCreate binds the speaker field to this activity and a new TextToSpeech engine. It then wires a
 * play button that speaks the edit text in US or UK English, and a record button that starts the
 * system recognizer with request code 1. onActivityResult lists the recognizer's matches in a text
 * view; onPause stops speech, and onDestroy stops and shuts down the engine. Back needs a second
 * press within eight seconds to exit.
 */
package org.zalmezo.oxfordwordskills1demo;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Locale;

import app.dictation.SpeechInitListener;
import app.dictation.SpeechSpeaker;

public class SpeechActivity extends AppCompatActivity {
	/**
	 * Uses the same two-press exit as the main screen, but with an eight-second window.
	 */
	public boolean backPressArmed = true;
	public CountDownTimer exitTimer = null;
	@Override
	public void onBackPressed() {
		final Toast toast = Toast.makeText(getBaseContext(),getResources().getText(R.string.toast_exit),Toast.LENGTH_SHORT);
		if(backPressArmed){
			toast.show();
			exitTimer = new CountDownTimer(8000,8000){
				@Override
				public void onFinish(){
					backPressArmed = true;
				}
				@Override
				public void onTick(long millisUntilFinished) {
					toast.show();
				}
			};
			exitTimer.start();
			backPressArmed = false;
		}else{
			if(exitTimer != null){//If Back pressed is pressed twice or more fast, then:
				exitTimer.cancel();
				toast.cancel();
				exitTimer = null;
			}
			//Actions On Exiting:
			AppExit.exit();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speech);
		
		final EditText input = (EditText) findViewById(R.id.speech_editText);

		// The context must be set before the engine is built, because the engine takes its context
		// from the speaker; the init listener gets the same speaker.
		speaker.context = this;
		speaker.tts = new TextToSpeech(speaker.context, new SpeechInitListener(speaker));

		View btn = findViewById(R.id.speech_play);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops any current utterance before starting a new one.
				speaker.stop();
				RadioButton rb = (RadioButton)findViewById(R.id.speech_rb_uk);
				Locale lang = Locale.US;
				// UK English only when that radio button is checked; otherwise US.
				if(rb.isChecked()) lang = Locale.UK;
				String text = input.getText().toString();
				if(text != null){
					try{
						String phrase = text.trim();
						if(phrase.length() >= 1){
							// "word, prefix" is spoken as "prefix word"
							if(phrase.contains(",")){
								// Splits at the first comma only, so "apple, an" gives "apple" and
								// " an" and becomes " an apple".
								String[] parts = phrase.split(",", 2);
								phrase = parts[1] + " " + parts[0];
							}
							phrase = phrase.replace("/", " slash ").replace("*", " star ").replace("&", " and ");
							// When the phrase starts with "a ", every "a " in it becomes "a. ", so
							// "a banana split" is spoken as "a. banana. split".
							speaker.speak(phrase.startsWith("a ") ? phrase.replace("a ", "a. ") : phrase, lang);
						}
					}catch(Exception ex){}
				}
			}
		});
		
		btn = findViewById(R.id.speech_record);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					speaker.stop();
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Please start speaking");
					// Asks for at most five candidate transcriptions.
					intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,"en");
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,"en");
					intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,getPackageName());
					// Request code 1 is the one onActivityResult accepts.
					startActivityForResult(intent, 1);
				}catch(Exception ex){
					Toast.makeText(getBaseContext(),getResources().getText(R.string.recognition_error),Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Created with the activity, so it exists before onCreate sets its context and engine.
	 */
	public final SpeechSpeaker speaker = new SpeechSpeaker();
	@Override
	public void onDestroy() {
		try{
			TextToSpeech tts = speaker.tts;
			if(tts != null){
				tts.stop();
				speaker.tts.shutdown();
				// Setting it to null makes the check above skip shutdown on a repeat call.
				speaker.tts = null;
			}
			super.onDestroy();
		}catch(Exception ex){}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			TextView tv = (TextView)findViewById(R.id.speech_recog_textview);
			String FinalString="";
			Toast toast;
			// Any other request, a cancelled result or an empty match list shows the error toast
			// and clears the text view.
			if (requestCode == 1 && resultCode == RESULT_OK) {
				StringBuilder sb = new StringBuilder();
				ArrayList<String> textMatchList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (textMatchList != null && !textMatchList.isEmpty()){
					int i=0;
					// Matches are numbered from 1, so "hello" and "yellow" give "1. hello \n2.
					// yellow \n".
					while(i<textMatchList.size()){
						i++;
						sb.append(i).append(". ").append(textMatchList.get(i-1)).append(" \n");
					}
					FinalString = sb.toString();
				}else{
					toast = Toast.makeText(SpeechActivity.this,getResources().getText(R.string.recognition_error),Toast.LENGTH_SHORT);
					toast.show();
				}
			} else{
				toast = Toast.makeText(SpeechActivity.this,getResources().getText(R.string.recognition_error),Toast.LENGTH_SHORT);
				toast.show();
			}
			tv.setText(FinalString);
			super.onActivityResult(requestCode, resultCode, data);
		}catch(Exception ex){}
	}

	@Override
	public void onPause() {
		speaker.stop();
		super.onPause();
	}
}
