/*
 * Shows a lesson schedule as an HTML table in a web view, with one dated row per lesson from the
 * launching intent. Dates come from a start date and a duration in days per lesson. onCreate
 * restores the date and duration that onDestroy saves in shared preferences, fills two spinners
 * and builds the table once. The media bar lets the user pick the current lesson and a duration,
 * which resets the start date and rebuilds the table. Back closes an open media bar; otherwise two
 * exit requests within five seconds finish the activity.
 */
package org.zalmezo.oxfordwordskills1demo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import date.DateFormatter;

public class TimeTableActivity  extends AppCompatActivity {

	public CustomWebView webView;
	/**
	 * Filled from the intent in onCreate, with each '|' in titles replaced by ': '. loadTimetable
	 * reads titles and values at the same index.
	 */
	public ArrayList<String>  titles, values;
	public final static int  ZERO = 0;
	public CountDownTimer exitTimer=null;
	/**
	 * True while the next exit request should only warn. confirmExit clears it, and its timer sets
	 * it back.
	 */
	public boolean backPressArmed=true;
	public ConstraintLayout mediaBar=null;
	/**
	 * First date of the schedule. loadTimetable copies it rather than advancing it, and onDestroy
	 * saves it.
	 */
	public Calendar date;
	/**
	 * Days per lesson, from 1 to 6 when set from the duration spinner.
	 */
	public int duration;
	public String classTitle="";

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_table);

		//Read last state
		duration = 1;
		date=Calendar.getInstance();
		try {
			SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
			String lastTimeTable = sp.getString("TimeTableDate", "");
			if(!lastTimeTable.equals("")){
				SimpleDateFormat f1=new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
				// The pattern matches the one onDestroy writes with. A mismatch would throw and
				// leave today's date.
				date.setTime(f1.parse(lastTimeTable));//pattern must match string
				duration = sp.getInt("TimeTableDuration", 1);
			}
		}
		catch (Exception e){
		}

		webView = (CustomWebView)findViewById(R.id.timetable_webView);
		final android.webkit.WebSettings cwvs=webView.getSettings();
		cwvs.setUseWideViewPort(false);
		cwvs.setDisplayZoomControls(false);
		cwvs.setBuiltInZoomControls(true);
		cwvs.setJavaScriptEnabled(true);
		cwvs.setLoadWithOverviewMode(true);
		cwvs.setSupportZoom(true);
		cwvs.setDefaultTextEncodingName("UTF-8");
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);

		//Make Index
		Intent intent = getIntent();
		intent.getStringArrayListExtra("cCode");
		values = intent.getStringArrayListExtra("cValue");
		titles = intent.getStringArrayListExtra("cTitle");
		for (int i = 0; i < titles.size(); i++) {
			String title = titles.get(i);
			title = title.replace("|", ": ");
			titles.set(i,title);
		}
		classTitle= intent.getStringExtra("cClassTitle");

		//Setup media bar
		mediaBar=(ConstraintLayout) findViewById(R.id.timetable_mediabar);
		// The media bar starts hidden. setFab shows it, and confirmfab or the close button hides
		// it again.
		mediaBar.setVisibility(View.GONE);
		ExtendedFloatingActionButton fab = (ExtendedFloatingActionButton)findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmExit();
			}
		});
		final ExtendedFloatingActionButton setFab = (ExtendedFloatingActionButton)findViewById(R.id.setfab);
		setFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mediaBar.setVisibility(View.VISIBLE);
				setFab.hide();
			}
		});
		final ExtendedFloatingActionButton confirmfab = (ExtendedFloatingActionButton)findViewById(R.id.confirmfab);
		confirmfab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mediaBar.setVisibility(View.GONE);
				setFab.show();
				//get settings
				Spinner spinner = (Spinner) findViewById(R.id.lesson_spinner);
				// getSelectedItemPosition returns -1 when nothing is selected, so the sum becomes
				// 0 and the clamps below raise it to 1.
				int iLessonNo = spinner.getSelectedItemPosition() + 1;
				spinner = (Spinner) findViewById(R.id.duration_spinner);
				duration = spinner.getSelectedItemPosition() + 1;
				if (iLessonNo < 1) iLessonNo = 1;
				if (duration < 1) duration = 1;
				//Start date: today minus the days of the lessons already passed
				date=Calendar.getInstance();
				// Example: lesson 3 at two days each moves the start back (3-1)*2 = 4 days. Rows
				// then fall on today-4, today-2 and today, so the chosen lesson lands on today
				// when no earlier row is skipped.
				date.add(Calendar.DAY_OF_MONTH, -(iLessonNo - 1) * duration);
				loadTimetable();
			}
		});
		findViewById(R.id.btnDialogClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mediaBar.setVisibility(View.GONE);
				setFab.show();
			}
		});

		//Load Media Bar
		Spinner spinner = (Spinner) findViewById(R.id.lesson_spinner);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, titles);
		spinner.setAdapter(dataAdapter);
		spinner = (Spinner) findViewById(R.id.duration_spinner);
		// Six entries, so position + 1 in the confirm handler yields a duration of 1 to 6 days.
		ArrayList<String> spincolls = new ArrayList<String>();
		spincolls.add("یک روز");
		spincolls.add("دو روز");
		spincolls.add("سه روز");
		spincolls.add("چهار روز");
		spincolls.add("پنج روز");
		spincolls.add("شش روز");
		dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, spincolls);
		spinner.setAdapter(dataAdapter);

		// Draws the table from the restored date and duration before the user changes anything.
		loadTimetable();
    }

	@Override
	public void onDestroy() {
		try {
			SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();
			SimpleDateFormat f1=new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			// Saved in the same yyyy-MM-dd pattern that onCreate parses, so the schedule reopens
			// with the last start date.
			ed.putString("TimeTableDate",f1.format(date.getTime()));
			ed.putInt("TimeTableDuration",duration);
			ed.apply();
		}
		catch (Exception e){
		}
		super.onDestroy();
	}

	public final void loadTimetable(){
		// Cloned so the loop can advance each row's date without moving the saved start date.
		Calendar lastDay=(Calendar) date.clone();
		int customDuration = duration;

		int i, cBufferSize = 0;
		// The stylesheet and image use relative names, resolved against the base URL passed to
		// loadDataWithBaseURL at the end.
		String webPage = "<!DOCTYPE html>" + " <html xmlns=\"http://www.w3.org/1999/xhtml\">" + " <head>" + " <meta charset=\"utf-8\" />" + " <title>آموزشگاه مجازی نمونه</title>" + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" + "<meta http-equiv=\"Content-Language\" content=\"fa\" />" + "<link rel=\"stylesheet\" type=\"text/css\" href=\"ABF71D15.css\" media=\"all\"/>" + "</head>" + " <body> " + "<div class=\"p-fa\" style=\"font-size: medium; margin-top:1em;\">" +
		"<p style=\"margin: .2em .5em .2em .5em;\">جدول برنامه ریزی دوره آموزشی " + classTitle + "</p>";

		webPage+="<p style=\"margin: .2em .5em .2em .5em;\">تاریخ : " + new DateFormatter(1).format(Calendar.getInstance()," ") + " </p>";

		webPage+="<div class=\"DivLogoFa\"><img src=\"ABF71D51.png\" /><span>جدول برنامه ریزی درسهای دوره آموزشی</span></div>";

		webPage+="<div class=\"DivBorder p-fa\">";
		webPage+="<table border=\"1\" style=\"width:100%; border-collapse: collapse; \">";

		webPage+="<tr>";
		webPage+="<td colspan=\"2\" style=\"text-align: center; color: #FFFFFF; background-color: #1E88E5; padding: .5em;\">";
		webPage+="تاریخ";
		webPage+="</td>";
		webPage+="<td style=\"text-align: center; color: #FFFFFF; background-color: #1E88E5; padding: .5em;\">";
		webPage+="سر فصل";
		webPage+="</td>";
		webPage+="</tr>";

		// nDay and lastDay advance only for rows that are written, so a skipped title leaves no
		// gap. Example: duration 2 gives day labels 1, 3, 5 and dates start, start+2, start+4.
		int nDay = 1;
		cBufferSize = titles.size();
		for (i = 0; i < cBufferSize; i++) {
			String title = titles.get(i);
		 	// Leaves out rows whose title is the reserved entry that LessonItemClickListener turns
		 	// into a web link.
		 	if(!title.equals("سایر درسها")) {

				webPage += "<tr><td style=\"text-align: center; color: #FFFFFF; background-color: #2196F3; padding: .2em .5em .2em .5em; font-size: small; white-space: nowrap;\">";
				webPage += "روز " + nDay;
				webPage += "</td>";
				nDay += customDuration;
				webPage += "<td style=\"text-align: center; color: #FFFFFF; background-color: #2196F3; padding: .2em .5em .2em .5em; font-size: small;\">";
				webPage += new DateFormatter(1).format(lastDay, "<br />");
				webPage += "</td>";
				lastDay.add(Calendar.DAY_OF_MONTH, customDuration);//Update read only last day
				webPage += "<td style=\"text-align: right; color: #212121;padding: .2em 1em .2em 1em; line-height: 150%; font-size: small;\">";
				webPage += title + "<br />";
				//Subtitle
				webPage += "<span style=\"direction: ltr;\">(" + values.get(i).replace("|", ": ") + ")</span>";

				webPage += "</td>";
				webPage += "</tr>";
			}
		}
		webPage += "</table>";
		webPage += "</div></div>";
		//Add view version information
		webPage+= "<br />";
		webPage+= "<div style=\"font-size: x-small; margin: 1em .5em 0 .5em; border-top: 1px #dbdbdb solid; border-bottom: 1px #dbdbdb solid; padding: .5em; color: #757575; min-height: 48px;\"><img alt=\"\" src=\"ABF71D10.png\" style=\"float: left; margin-right: 1em; width: 48px; height: auto;\" /><p style=\"padding: 0 1em 0 1em;\"><span style=\"font-size: small;\">Nemuneh eLearning Center ver ";
		int versionCode = 0;
		// versionCode stays 0 if the package lookup fails.
		try { PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0); versionCode = pInfo.versionCode; } catch (Exception e) { }
		webPage+= versionCode;
		webPage+= "</span><br />All rights reserved, Copyright © Jane Doe 2001-2021.</p></div>";

		webPage += "</body></html>";
		// The base URL points at the app's asset data folder, so the relative css and png names
		// load from there.
		webView.loadDataWithBaseURL("file:///android_asset/Data/res/", webPage, "text/html", "UTF-8", null);

	}

		@Override
	public void onBackPressed() {
		// Back first closes an open media bar and brings setFab back. Only when the bar is hidden
		// does back count as an exit request.
		if(mediaBar.getVisibility()==View.VISIBLE) {
			mediaBar.setVisibility(View.GONE);
			final ExtendedFloatingActionButton setFab = (ExtendedFloatingActionButton) findViewById(R.id.setfab);
			setFab.setVisibility(View.VISIBLE);
		}
			else confirmExit();
	}

	public final void confirmExit(){
		final Toast toast = Toast.makeText(getBaseContext(), "جهت خروج گزینه بازگشت را مجددا انتخاب نمایید.", Toast.LENGTH_SHORT);
		// On the first request this shows a warning and starts a five-second timer whose finish
		// re-arms the warning. Clearing the flag means a second request inside that window exits.
		if(backPressArmed) {
			toast.show();
			exitTimer = new CountDownTimer(5000, 5000) {
				public void onFinish() {
					backPressArmed = true;
				}
				public void onTick(long millisUntilFinished) {
					toast.show();
				}
			};
			exitTimer.start();
			backPressArmed = false;
		}else{
			// Stops the pending timer before finishing, so it cannot re-arm the flag after the
			// activity closes.
			if(exitTimer!=null){
				exitTimer.cancel();
				toast.cancel();
				exitTimer=null;
			}
			finish();
		}
	}
}
