/*
 * Converts between Calendar and epoch milliseconds; the reverse builds a Calendar in the default
 * time zone and locale.
 */
package app.data;

import java.util.Calendar;

public final class DateStampConverter {
  public final long calendarToDateStamp(Calendar calendar) {
    return calendar.getTimeInMillis();
  }

  public final Calendar dateStampToCalendar(long value) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(value);
    return calendar;
  }
}
