/*
 * Saves and loads five strings per question and class number in the app's private
 * SharedPreferences file, which is named after the package. Each value sits under a key like
 * QData[2][5][0] for question 2, class 5, slot 0. Slot 0 doubles as a presence marker when
 * loading.
 */
package app.dictation;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class QuestionStore {
    public final Context context;

    public QuestionStore(Context context) {
        this.context = context;
    }

    /**
     * Returns an empty list when slot 0 is missing or empty, or when reading throws. Otherwise it
     * returns exactly five strings, with a missing slot 1 to 4 read as an empty string.
     */
    public List<String> loadRecording(int question, int classNo) {
        List<String> result = new ArrayList();
        String qOK = "";
        try {
            SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            qOK = pref.getString("QData[" + String.valueOf( question ) + "][" + String.valueOf( classNo ) + "][0]", "");
            if (!qOK.equals( "" )) {
                result.add( qOK );
                result.add(pref.getString("QData[" + String.valueOf( question ) + "][" + String.valueOf( classNo ) + "][1]", ""));
                result.add(pref.getString("QData[" + String.valueOf( question ) + "][" + String.valueOf( classNo ) + "][2]", ""));
                result.add(pref.getString("QData[" + String.valueOf( question ) + "][" + String.valueOf( classNo ) + "][3]", ""));
                result.add(pref.getString("QData[" + String.valueOf( question ) + "][" + String.valueOf( classNo ) + "][4]", ""));
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * values needs at least five entries, and extra ones are ignored. With fewer, get throws
     * before apply, so nothing is written and false comes back. Saving an empty slot 0 makes the
     * next load return an empty list.
     */
    public boolean saveRecording(int question, int classNo, List<String> values ) {
        boolean savedOK;
        try {
            SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("QData[" + String.valueOf( question ) + "][" + String.valueOf( classNo ) + "][0]", values.get( 0 ) );
            editor.putString("QData[" + String.valueOf( question ) + "][" + String.valueOf( classNo ) + "][1]", values.get( 1 ) );
            editor.putString("QData[" + String.valueOf( question ) + "][" + String.valueOf( classNo ) + "][2]", values.get( 2 ) );
            editor.putString("QData[" + String.valueOf( question ) + "][" + String.valueOf( classNo ) + "][3]", values.get( 3 ) );
            editor.putString("QData[" + String.valueOf( question ) + "][" + String.valueOf( classNo ) + "][4]", values.get( 4 ) );
            editor.apply();
            savedOK = true;
        } catch (Exception e) {
            savedOK = false;
        }
        return savedOK;
    }
}
