/*
 * Tries each pattern in turn with a fresh strict US-locale formatter and returns the first date
 * that consumes the whole trimmed text, so the order of PATTERNS decides which reading wins; null
 * or unmatched text gives null.
 */
package com.mivorio.dev86290.app236371;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses the dates that feeds and audio tags carry: RFC 822 (RSS), ISO 8601, a plain day or a
 * year.
 */
final class DateParser {

    private static final String[] PATTERNS = {
        "EEE, d MMM yyyy HH:mm:ss Z",
        "EEE, d MMM yyyy HH:mm:ss z",
        "EEE, d MMM yyyy HH:mm Z",
        "d MMM yyyy HH:mm:ss Z",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd",
        "yyyy",
    };

    private DateParser() {
    }

    /**
     * The date the whole text gives in one of the patterns, or null when it gives none.
     */
    static Date parse(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(trimmed, position);
            // parse stops at the first character it cannot use, so a full ISO date-time read with
            // the plain "yyyy" pattern stops after four digits and is rejected here by the length
            // check.
            if (date != null && position.getIndex() == trimmed.length()) {
                return date;
            }
        }
        return null;
    }
}
