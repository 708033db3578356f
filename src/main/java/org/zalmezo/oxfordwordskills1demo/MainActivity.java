/*
 * Runs the course's main screen. onCreate reads the lesson catalogue from the bundled asset
 * Classroom/cls into the LessonLoader held in classroom, then builds the toolbar, navigation
 * drawer, lesson list and toolbar buttons, giving this activity to each listener. onResume refills
 * classroom.lessonNames from shared preferences and refreshes the list adapter, so it depends on
 * onCreate having set classroom and lessonList. The static helpers take the activity as a
 * parameter and start other activities; openClassroom and openHelp hand BookViewActivity a
 * one-item command list plus the course title. Back closes an open drawer first, and otherwise
 * needs a second press within five seconds to exit.
 */
package org.zalmezo.oxfordwordskills1demo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.io.DataInputStream;
import java.util.ArrayList;

import app.dictation.DrawerItemSelectedListener;
import app.dictation.HelpButtonListener;
import app.dictation.LessonAdapter;
import app.dictation.ReportButtonListener;
import app.dictation.SchoolButtonListener;
import app.dictation.ShareButtonListener;
import app.dictation.TimeTableButtonListener;
import app.dictation.WindowsButtonListener;
import app.navigation.NavigationInsetsListener;

public class MainActivity extends AppCompatActivity {
	/**
	 * Checks for a connected active network before launching, and any failure while checking
	 * counts as offline, so the user gets the centred long toast instead. When connected, it sends
	 * BookViewActivity the code "<runclassroom>" with SelectedLesson -1. It returns true in every
	 * case, and launch errors are swallowed.
	 */
	public static boolean openClassroom(MainActivity activity){
		boolean connected;
		try {
			ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo nInfo = cm.getActiveNetworkInfo();
			connected = nInfo != null && nInfo.isConnected();
		} catch (Exception e) {
			connected = false;
		}
		try{
			if(!connected){
				Toast toast = Toast.makeText(activity.getBaseContext(),"\u062e\u0637\u0627 \u062f\u0631 \u0648\u0631\u0648\u062f \u0628\u0647 \u0622\u0645\u0648\u0632\u0634\u06af\u0627\u0647 \u0645\u062c\u0627\u0632\u06cc\n\u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0634\u0628\u06a9\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u0646\u0645\u0627\u06cc\u06cc\u062f.",Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER,0,0);
				toast.show();
			}else{
				// The three lists are parallel: index i of cCode, cTitle and cValue describes one
				// item, so each gets exactly one entry.
				ArrayList<String> newCode = new ArrayList<String>();
				ArrayList<String> newTitle = new ArrayList<String>();
				ArrayList<String> newValue = new ArrayList<String>();
				
				newCode.add("<runclassroom>");
				newTitle.add("");
				newValue.add("");
				
				Intent intent = new Intent(activity,BookViewActivity.class);
				intent.putStringArrayListExtra("cCode", newCode);
				intent.putStringArrayListExtra("cValue", newValue);
				intent.putStringArrayListExtra("cTitle", newTitle);
				intent.putExtra("cClassTitle", activity.classroom.subject.title);
				intent.putExtra("SelectedLesson", -1);
				activity.startActivity(intent);			
			}
		}catch(Exception ex){
		}
		return true;
	}
	
	/**
	 * Builds a plain-text message of subtitle, title and the site address, separated by line
	 * breaks, and passes it to ACTION_SEND so the system offers the receiving apps. It returns
	 * true even when the send fails.
	 */
	public static boolean shareClassroom(MainActivity activity){
		try{
			String sharetext = activity.classroom.subject.subtitle + "\n" + activity.classroom.subject.title + "\n\n\n"
							+ "www.learnsite.example/\n";
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, sharetext);
			sendIntent.setType("text/plain");
			activity.startActivity(sendIntent);			
		}catch(Exception ex){
		}
		return true;
	}

	/**
	 * Makes the same launch as openClassroom with the code "<runhelp>", but without a network
	 * check or try block, so an exception here reaches the caller.
	 */
	public static boolean openHelp(MainActivity activity){
		ArrayList<String> newCode = new ArrayList<String>();
		ArrayList<String> newTitle = new ArrayList<String>();
		ArrayList<String> newValue = new ArrayList<String>();
		
		newCode.add("<runhelp>");
		newTitle.add("");
		newValue.add("");
		
		Intent intent = new Intent(activity,BookViewActivity.class);
		intent.putStringArrayListExtra("cCode", newCode);
		intent.putStringArrayListExtra("cValue", newValue);
		intent.putStringArrayListExtra("cTitle", newTitle);
		intent.putExtra("cClassTitle", activity.classroom.subject.title);
		intent.putExtra("SelectedLesson", -1);
		activity.startActivity(intent);
		return true;
	}
	
	/**
	 * True while a back press will only warn. It is set false for the window in which a second
	 * press exits, and reset by the timer's onFinish.
	 */
	public boolean backPressArmed = true;
	/**
	 * Timer for the current exit window; a confirmed exit cancels it and sets it back to null.
	 */
	public CountDownTimer exitTimer = null;
	@Override
	public void onBackPressed() {
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		if(drawerLayout.isDrawerOpen(GravityCompat.START)){
			drawerLayout.closeDrawer(GravityCompat.START);
		}else{
			final Toast toast = Toast.makeText(getBaseContext(),"\u062c\u0647\u062a \u062e\u0631\u0648\u062c \u06af\u0632\u06cc\u0646\u0647 \u0628\u0627\u0632\u06af\u0634\u062a \u0631\u0627 \u0645\u062c\u062f\u062f\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f.",Toast.LENGTH_SHORT);
			if(backPressArmed){
				toast.show();
				// Both arguments are 5000 ms, so the window lasts five seconds; onTick shows the
				// same toast again.
				exitTimer = new CountDownTimer(5000,5000){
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
	}
	
	/**
	 * Created anew in every onCreate; onResume does nothing while this is still null.
	 */
	public LessonLoader classroom = null;
	public static final int NO_SELECTION = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		classroom = new LessonLoader(this);
		boolean loaded = false;
		// Defaults are set before reading, so the toolbar and list get empty texts and no lessons
		// when the asset is missing, empty or unreadable.
		classroom.subject.count = 0;
		classroom.subject.subtitle = "";
		classroom.subject.title = "";
		DataInputStream stream = null;
		try {
			// The asset is read in this order: title, subtitle, an int giving the lesson count, an
			// int that is skipped, alternating lesson title and value strings ended by "null", a
			// default category then categories ended by "null", and then code, title and value
			// triples grouped into lessons.
			stream = new DataInputStream(classroom.context.getResources().getAssets().open("Classroom/cls"));
			if(stream.available() > 0) {
				classroom.subject.title = classroom.readString(stream);
				classroom.subject.subtitle = classroom.readString(stream);
				int serial = 0;
				try {
					// A missing int leaves serial at 0; otherwise the count is the stored value
					// less 11813, so a stored 11815 gives 2.
					serial = stream.readInt() - 11813;
				} catch (Exception e) {
				}
				classroom.subject.count = serial;
				try {
					stream.readInt();
				} catch (Exception e) {
				}
				// Entries alternate between a lesson title and its details, up to a "null" marker
				boolean isTitle = false;
				String entry;
				// The flag flips before each add, so the 1st, 3rd and 5th entries go to
				// lessonTitles and the 2nd and 4th to lessonValues.
				while(!(entry = classroom.readString(stream)).equals("null")) {
					isTitle = !isTitle;
					(isTitle ? classroom.subject.lessonTitles : classroom.subject.lessonValues).add(entry);
				}
				// Categories; an empty one takes the default category
				String defaultCategory = classroom.readString(stream);
				String category;
				while(!(category = classroom.readString(stream)).equals("null")) {
					if(category.equals(""))
						category = defaultCategory;
					classroom.categories.add(category);
				}
				// Lesson items, one lesson per "null" or empty code
				LessonLoader.LessonGroup lesson = classroom.new LessonGroup();
				while(true) {
					// An empty or "null" code ends the current lesson; any other code is followed
					// by its title and value.
					String code = classroom.readString(stream);
					if(!code.equals("null") && !code.equals("")) {
						String title = classroom.readString(stream);
						String value = classroom.readString(stream);
						if(code.equals("<bookviewer>")) {
							// value has the form prefix-first-last
							String prefix = value.substring(0, value.indexOf('-'));
							String range = value.substring(value.indexOf('-') + 1);
							int first = Integer.parseInt(range.substring(0, range.indexOf('-')));
							int last = Integer.parseInt(range.substring(range.indexOf('-') + 1));
							for(int page = first; page <= last; page++) {
								lesson.codes.add(code);
								lesson.titles.add(title);
								lesson.values.add(prefix + page);
							}
						} else if(!code.equals("<wordlistviewer>")) {
							lesson.codes.add(code);
							lesson.titles.add(title);
							lesson.values.add(value);
						}
						continue;
					}
					// A terminator with no pending items ends the read, so two terminators in a
					// row stop parsing and an empty lesson is never added.
					if(lesson.codes.size() < 1)
						break;
					classroom.subject.groups.add(lesson);
					// Stops once there is one group for each lesson title, so any further groups
					// in the asset are not read.
					if(classroom.subject.groups.size() >= classroom.subject.lessonTitles.size())
						break;
					lesson = classroom.new LessonGroup();
				}
			}
			// Also reached for an empty asset, which keeps the defaults.
			loaded = true;
		} catch (Exception e) {
			// Titles, values, categories and groups already added stay in their lists; only the
			// count is reset.
			classroom.subject.count = 0;
		} finally {
			// Closed on every path: an empty asset, a failed read or parse, and success.
			try {
				if(stream != null)
					stream.close();
			} catch (Exception e) {
			}
		}
		if(!loaded) {
			Toast toast = Toast.makeText(this,"\u0644\u0637\u0641\u0627 \u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631 \u062f\u0648\u0631\u0647 \u0622\u0645\u0648\u0632\u0634\u06cc \u0631\u0627 \u0628\u0635\u0648\u0631\u062a \u0643\u0627\u0645\u0644 \u062f\u0631 \u0633\u06cc\u0633\u062a\u0645 \u062e\u0648\u062f \u0646\u0635\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f.",Toast.LENGTH_LONG);
			toast.show();
			// finish only schedules the close, so the rest of onCreate still runs on the default
			// fields set above.
			finish();
		}
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		((TextView)findViewById(R.id.toolbar_title)).setText(classroom.subject.title);
		((TextView)findViewById(R.id.toolbar_subtitle)).setText(classroom.subject.subtitle);
		setSupportActionBar(toolbar);
		
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,drawer,toolbar,R.string.navigation_drawer_open,R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();
		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setItemIconTintList(null);//For keeping original color of the icons
		navigationView.setNavigationItemSelectedListener(
				new DrawerItemSelectedListener(this));
		navigationView.getViewTreeObserver().addOnGlobalLayoutListener(new NavigationInsetsListener(navigationView));
		
		//LessonListView:---------------------------------------------
		lessonList = (ListView) findViewById(R.id.lesson_ListView);
		// A fixed extra entry is added after loading, with the category "c_more", so the title and
		// category lists handed to the adapter stay aligned by index. onResume recognises this
		// entry by the same string.
		classroom.subject.lessonTitles.add("\u0633\u0627\u06cc\u0631 \u062f\u0631\u0633\u0647\u0627");
		classroom.categories.add("c_more");
		lessonList.setAdapter(new LessonAdapter(this,classroom.subject.lessonTitles,
				classroom.lessonNames,classroom.categories));
		lessonList.setOnItemClickListener(new LessonItemClickListener(this));
		//-------------------------------------------------------------
		
		ImageButton btn = (ImageButton)findViewById(R.id.btnSchool);
		btn.setOnClickListener(new SchoolButtonListener(this));
		
		btn = (ImageButton)findViewById(R.id.btnHelp);
		btn.setOnClickListener(new HelpButtonListener(this));

		btn = (ImageButton)findViewById(R.id.btnTimeTable);
		btn.setOnClickListener(new TimeTableButtonListener(this));

		btn = (ImageButton)findViewById(R.id.btnReport);
		btn.setOnClickListener(new ReportButtonListener(this));

		btn = (ImageButton)findViewById(R.id.btnWindows);
		btn.setOnClickListener(new WindowsButtonListener(this));

		btn = (ImageButton)findViewById(R.id.btnShare);
		btn.setOnClickListener(new ShareButtonListener(this));

		try{
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			// Routes audio to the loudspeaker; failures are ignored.
			audioManager.setSpeakerphoneOn(true);
		}catch(Exception ex){
		}
	}
	
	public ListView lessonList;

	@Override
	public void onResume() {
		if(classroom != null){
			Context cntxt = classroom.context;
			// Rebuilt from scratch on each resume, one name per lesson title at the same index, so
			// the list shows the currently stored values.
			classroom.lessonNames.clear();
			for(int index = 0; index < classroom.subject.lessonTitles.size(); index ++){
				String lessonName = "";
				if(classroom.subject.lessonTitles.get(index).equals("\u0633\u0627\u06cc\u0631 \u062f\u0631\u0633\u0647\u0627")){
					lessonName = "\u0645\u0634\u0627\u0647\u062f\u0647 \u0633\u0627\u06cc\u0631 \u062f\u0631\u0633\u0647\u0627\u06cc \u062f\u0648\u0631\u0647 \u0622\u0645\u0648\u0632\u0634\u06cc";
				}else{
					try {
						SharedPreferences prefs = cntxt.getSharedPreferences(cntxt.getPackageName(),Context.MODE_PRIVATE);
						// The key is VisitedData[index], for example VisitedData[2] for the third
						// title, in the preferences file named after the package. A missing value
						// or an error gives an empty string, which is then replaced by a fixed
						// mark.
						lessonName = prefs.getString("VisitedData[" + String.valueOf(index) + "]", "");
					} catch (Exception e) {
					}
					if(lessonName.equals(""))lessonName = "\u2715";
				}
				classroom.lessonNames.add(lessonName);
			}
			((LessonAdapter)lessonList.getAdapter()).notifyDataSetChanged();
		}
		super.onResume();
	}

	/**
	 * Adds utm query parameters. The medium is the app name lower-cased with spaces removed and
	 * the version is the package versionCode, falling back to "elearning" and 0. For example,
	 * "x.org" becomes "x.org/?utm_source=android&…", while "x.org?a=1" gets "&utm_source=…"
	 * appended. On an exception the URL is returned as built so far.
	 */
	public final String addTrackingParams(String url){
		try{
			String medium = "elearning";
			try{
				medium = getResources().getString(R.string.app_name).toLowerCase().replace(" ","").trim();
			}catch(Exception ex){}
			int version = 0;
			try{
				version = getPackageManager().getPackageInfo(getPackageName(),0).versionCode;
			}catch(Exception ex){}
			String params = "utm_source=android&utm_medium=" + medium
				+ "&utm_campaign=android_application&utm_version=" + version;
			if(url.contains("?"))
				url += "&";
			else{
				if(!url.endsWith("/"))
					url += "/";
				url += "?";
			}
			url += params;
		}catch(Exception ex){}
		return url;
	}
	
	/**
	 * Opens the URL with ACTION_VIEW, optionally adding the tracking parameters first. It returns
	 * true even when no app can open it.
	 */
	public final boolean openUrl(String url,boolean addParams){
		try {
			if(addParams)
				url = addTrackingParams(url);
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            startActivity(intent);
        }
		catch (Exception e) {
        }
        return true;
	}
}
