/*
 * Builds three locale-specific DateFormat objects once and reuses them: a medium date plus a
 * medium time joined by ", " for millisecond timestamps, and a short date for Date objects.
 * DateFormat instances are not synchronized.
 */
package com.norbedex.transactionsmanager.model;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class LocalizedDateAndTimeFormatter {
    private DateFormat mDateFormatter;
    private DateFormat mTimeFormatter;
    private DateFormat mShortDateFormatter;


    public LocalizedDateAndTimeFormatter(Locale locale){
        mDateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        mTimeFormatter = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
        mShortDateFormatter = DateFormat.getDateInstance(DateFormat.SHORT, locale);
    }

    public String getLocaleFormattedDateAndTime(long longDateValue) {
        // The long is read as milliseconds since the epoch and shown in the default time zone.
        Date dateObj = new Date(longDateValue);
        return mDateFormatter.format(dateObj)+", "+mTimeFormatter.format(dateObj);
    }

    public String getLocaleFormattedDate(Date date) {
        String formattedDate = mShortDateFormatter.format(date);
        return formattedDate;
    }
}
