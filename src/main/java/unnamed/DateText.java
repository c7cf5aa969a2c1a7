package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * Date text for the titles of saved games.
 */
public final class DateText
{
    /**
     * @return the date and time as dd.mm.yyyy hh:mm
     */
    public static String formatDate(long time)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        return twoDigits(c.get(Calendar.DAY_OF_MONTH)) + "." + twoDigits(c.get(Calendar.MONTH) + 1) + "."
            + c.get(Calendar.YEAR) + " " + twoDigits(c.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(c.get(Calendar.MINUTE));
    }

    private static String twoDigits(int value)
    {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
