/*
 * Holds the lesson data that other classes read: a Subject with its title, lesson title and value
 * lists and the lesson groups, plus a category list and lesson names. It also decodes
 * length-prefixed UTF-8 strings from a DataInputStream.
 */
package org.zalmezo.oxfordwordskills1demo;

import android.content.Context;
import android.os.Build;

import java.io.DataInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class LessonLoader {

    /**
     * This is a non-static inner class, so each LessonGroup must be created through a LessonLoader
     * instance. Its three lists are sent to BookViewActivity as separate extras. TimeTableActivity
     * reads titles and values from them at the same index.
     */
    public class LessonGroup {
        public ArrayList<String> codes = new ArrayList<>();
        public ArrayList<String> titles = new ArrayList<>();
        public ArrayList<String> values = new ArrayList<>();
    }

    public class Subject {
        public String title;
        public String subtitle;
        public int count;
        public ArrayList<String> lessonTitles = new ArrayList<>();
        public ArrayList<String> lessonValues = new ArrayList<>();
        public List<LessonGroup> groups = new ArrayList<>();
    }

    public final Context context;
    public Subject subject = new Subject();
    public List<String> categories = new ArrayList<>();
    public ArrayList<String> lessonNames = new ArrayList<>();

    /**
     * Reads an int, subtracts the offset, then reads exactly that many bytes and decodes them as
     * UTF-8. A result at or below the offset, or any read failure, returns the empty string.
     * Example: a stored 11818 gives 5 bytes.
     */
    public final String readString(DataInputStream dataInputStream) {
        String str = "";
        try {
            // Stored lengths are offset by a fixed value
            int sLen = dataInputStream.readInt() - 11813;
            if (sLen > 0) {
                byte[] array = new byte[sLen];
                dataInputStream.readFully(array);
                // StandardCharsets only exists from KitKat on, so older devices look the charset
                // up by name.
                str = new String(array, (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? Charset.forName("UTF-8") : StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
        }
        return str;
    }

    public LessonLoader(Context context) {
        this.context = context;
    }
}
