/*
 * Handles taps on MainActivity's lesson list. A tap on one reserved title opens a web page. A tap
 * on any other lesson starts BookViewActivity with the tapped group's codes, values and titles,
 * the subject title and the position.
 */
package org.zalmezo.oxfordwordskills1demo;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

public class LessonItemClickListener implements AdapterView.OnItemClickListener{  //create an onItemClickListener

		public final MainActivity activity;
		public LessonItemClickListener(MainActivity activity){ //Create a constructor for the class
			this.activity = activity;
		}
		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int position, long id){ //Override onItemClick
			try{
				if (position < 0) return;
				// Positions index lessonTitles and groups in parallel, so both lists must keep the
				// same length and order.
				String title = activity.classroom.subject.lessonTitles.get(position);
				//The "other lessons" item opens the library page
				if (title.equals("سایر درسها")){
					activity.openUrl("http://www.nemuneh.example/Library/Software", true);
					return;
				}
				LessonLoader.LessonGroup currentGroup = activity.classroom.subject.groups.get(position);
				Intent intent = new Intent(activity, BookViewActivity.class);
				intent.putStringArrayListExtra("cCode", currentGroup.codes);
				intent.putStringArrayListExtra("cValue", currentGroup.values);
				intent.putStringArrayListExtra("cTitle", currentGroup.titles);
				intent.putExtra("cClassTitle",activity.classroom.subject.title);
				intent.putExtra("SelectedLesson",position);
				activity.startActivity(intent);
				// Records the tapped row as checked in the list's choice state.
				activity.lessonList.setItemChecked(position, true);
			}
			catch(Exception e){
			}
		}
}
