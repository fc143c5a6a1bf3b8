/*
 * Checks OtherUtil's speed, size and duration text; the US locale fixes the decimal point. 1536
 * shows as 1KB, so KB drops the fraction while MB and GB keep two places.
 */
package com.sytelor.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class OtherUtilTest {
    @Test
    public void formatsEachUnit() {
        Locale.setDefault(Locale.US);
        assertEquals("512B/s", OtherUtil.FormatSpeed(512));
        assertEquals("1KB/s", OtherUtil.FormatSpeed(1536));
        assertEquals("1.50MB/s", OtherUtil.FormatSpeed(1572864));

        assertEquals("1023B", OtherUtil.FormatFileSize(1023));
        assertEquals("2KB", OtherUtil.FormatFileSize(2048));
        assertEquals("1.50MB", OtherUtil.FormatFileSize(1572864));
        assertEquals("2.00GB", OtherUtil.FormatFileSize(2L * 1024 * 1024 * 1024));

        // 3725 seconds is 1 hour, 2 minutes, 5 seconds; fields are not zero-padded.
        assertEquals("1:2:5", OtherUtil.FormatDuration(3725));
        assertEquals("1:5", OtherUtil.FormatDuration(65));
    }
}
