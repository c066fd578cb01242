/*
 * Plain JUnit test with no Android runtime. DateParser must read feed dates with numeric offsets,
 * including an unpadded day, ISO form with Z, and a bare year. It must return null for trailing
 * text, out-of-range fields, and empty or null input.
 */
package com.mivorio.dev86290.app236371;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DateParserTest {

    @Test
    public void parsesFeedDatesAndRejectsTheRest() {
        long expected = 1367402400000L; // 2013-05-01 10:00:00 UTC
        assertEquals(expected, DateParser.parse("Wed, 01 May 2013 10:00:00 +0000").getTime());
        assertEquals(expected, DateParser.parse("Wed, 1 May 2013 12:00:00 +0200").getTime());
        assertEquals(expected, DateParser.parse("2013-05-01T10:00:00Z").getTime());
        // Date.getYear counts from 1900, hence the subtraction.
        assertEquals(2013 - 1900, DateParser.parse("2013").getYear());
        assertNull(DateParser.parse("2013-05-01 and more"));
        assertNull(DateParser.parse("2013-13-45"));
        assertNull(DateParser.parse(""));
        assertNull(DateParser.parse(null));
    }
}
