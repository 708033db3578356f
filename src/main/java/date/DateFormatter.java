package date;

import java.util.Calendar;
import java.util.Locale;

/**
 * Formats a date as its Persian weekday name, a separator, then the Solar Hijri date yyyy/MM/dd.
 * Plain arithmetic, so API levels without android.icu are served too.
 */
public class DateFormatter {
    public static final String[] WEEKDAYS = {"یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه"};
    public static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    /**
     * The format's style; 1, weekday then date, is the only one.
     */
    public final int style;

    public DateFormatter(int style) {
        this.style = style;
    }

    public String format(Calendar calendar, String separator) {
        int gy = calendar.get(Calendar.YEAR);
        int gm = calendar.get(Calendar.MONTH) + 1;
        int gd = calendar.get(Calendar.DAY_OF_MONTH);
        // Days counted from a fixed origin, leap days of the Gregorian calendar included, then
        // split into 33-year, 4-year and 1-year cycles of the Solar Hijri calendar.
        int gy2 = (gm > 2) ? (gy + 1) : gy;
        int days = 355666 + (365 * gy) + ((gy2 + 3) / 4) - ((gy2 + 99) / 100) + ((gy2 + 399) / 400) + gd + DAYS_BEFORE_MONTH[gm - 1];
        int jy = -1595 + (33 * (days / 12053));
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // The first six months have 31 days, the next ones 30.
        int jm, jd;
        if (days < 186) {
            jm = 1 + days / 31;
            jd = 1 + days % 31;
        } else {
            jm = 7 + (days - 186) / 30;
            jd = 1 + (days - 186) % 30;
        }
        return WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1] + separator
                + String.format(Locale.ENGLISH, "%04d/%02d/%02d", jy, jm, jd);
    }
}
