/*
 * Turns timestamps into display strings for uploaded files. A static method gives an absolute
 * date, and format gives relative wording such as today, yesterday or minutes ago for recent
 * times. Wording comes from the given context's string resources. When the default locale's
 * language is zh, both the date and the time patterns switch to Chinese forms.
 */
package app.platform;

import android.content.Context;

import app.transport.TimeFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import pt.ptempresas.android.dvirtual360.R;

public class RelativeTimeFormatter implements TimeFormatter
{

    private final Context context;

    public RelativeTimeFormatter(Context context) {
        this.context = context;
    }

    /**
     * The default locale's language is used only to pick the pattern, and a new SimpleDateFormat
     * is made on each call.
     */
    public static String formatAbsoluteDate(Date timeMillis){
        DateFormat sdf;
        if (isChineseLocale()){
            sdf = new SimpleDateFormat ("yyyy年 MMM d日");
        }
        else{
            sdf = new SimpleDateFormat ("d MMM yyyy");
        }
        return sdf.format (timeMillis);
    }

    private static boolean isChineseLocale(){
        String lang = Locale.getDefault().getLanguage();
        return lang.equals("zh");
    }

    @Override
    public long now() {
        return new Date().getTime();
    }

    @Override
    public String format(long timeMillis) {
        Calendar c = Calendar.getInstance();
        long millis = now();
        c.setTimeInMillis(millis);
        int currentYear = c.get(Calendar.YEAR);
        int currentMonth = c.get(Calendar.MONTH);
        int currentDay = c.get(Calendar.DAY_OF_MONTH);
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timeMillis);
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH);
        int day = date.get(Calendar.DAY_OF_MONTH);
        SimpleDateFormat sdf;
        boolean isChineseLocale = isChineseLocale();

        // Milliseconds from the timestamp to now; once the date is known to be today, this value
        // picks between the minutes-ago wording and the today-at wording.
        long diff = millis - timeMillis;

        Date d = new Date(timeMillis);

        // Format relative hour (at completed hour)
        if (isChineseLocale){
            sdf = new SimpleDateFormat("ahh時mm分");
        }
        else{
            sdf = new SimpleDateFormat("hh:mm a");
        }

        // A different calendar year replaces the time pattern with a full date and returns at once
        // through uploadedOn.
        if (currentYear != year){
            // Day of a different year
            if (isChineseLocale){
                sdf = new SimpleDateFormat ("yyyy年 MMM d日");
            }
            else{
                sdf = new SimpleDateFormat ("d MMM yyyy");
            }

            return context.getString(R.string.uploadedOn, sdf.format (d));
        }
        else if (currentMonth == month) {
            // Day of current month
            int daydiff = currentDay - day;
            // Only same-month dates reach here. If today is day 10, day 9 gives daydiff 1 and the
            // yesterday wording, while day 5 gives 5 and falls through to the day-and-time form at
            // the end.
            if (daydiff <= 1) {
                // Show yesterday/today
                if (daydiff == 1) {
                    // Yesterday
                    if (isChineseLocale){
                        return context.getString(
                                R.string.fileBrowserPresenterYesterday
                        ) + " " + sdf.format (d);
                    }
                    else{
                        return context.getString(
                            R.string.fileBrowserPresenterYesterday
                        ) + " " + context.getString(R.string.fileBrowserPresenterAt) + " " + sdf.format (d);
                    }
                } else {
                    // Is today
                    if (diff >= ( 60 * 60 * 1000 )) { 	//1h
                        if (isChineseLocale){
                            return context.getString(R.string.fileBrowserPresenterToday) +
                                " " + sdf.format (d);
                        }
                        else{
                            return context.getString(R.string.fileBrowserPresenterToday) +
                                " " + context.getString(R.string.fileBrowserPresenterAt) + " " + sdf.format (d);
                        }

                    } else if (diff >= ( 60 * 1000 )) { 	//1min
                        // Integer division floors, so 119999 ms still counts as 1 minute and picks
                        // the singular resource.
                        long minutes = diff / (60 * 1000);
                        String minutesStr = 1 == minutes ? context.getString(R.string.fileBrowserPresenterMinuteAgo)
                            : context.getString(R.string.fileBrowserPresenterMinutesAgo);
                        minutesStr = String.format(minutesStr, minutes);

                        return minutesStr;
                    } else {
                        return context.getString(R.string.fileBrowserPresenterLessMinute);
                    }
                }
            }
        }

        // Same-year timestamps that fall in another month, or more than one day back in this
        // month, land here: day and month plus the time, wrapped in uploadedOn.
        if (isChineseLocale){
            SimpleDateFormat dayFormat = new SimpleDateFormat ("MMM d日");
            return context.getString(R.string.uploadedOn, String.format ("%s %s", dayFormat.format (d), sdf.format (d)));
        }
        else{
            SimpleDateFormat dayFormat = new SimpleDateFormat ("d MMM");
            return context.getString(R.string.uploadedOn, String.format ("%s %s %s", dayFormat.format (d), context.getString(R.string.fileBrowserPresenterAt), sdf.format (d)));
        }
    }
}
