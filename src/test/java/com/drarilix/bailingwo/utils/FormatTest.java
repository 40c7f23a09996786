/*
 * Checks DateUtils' date labels, IoUtils.copy on a stream that fails midway, and NumberUtils'
 * sales text. Each test calls the utilities directly with fixed input; only the date test reads
 * the clock, to build a date in the current year.
 */
package com.drarilix.bailingwo.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import java.text.ParseException;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The date labels of the lists and the sales count of the product cards.
 */
@RunWith(RobolectricTestRunner.class)
public class FormatTest {

    /**
     * Parses with FORMAT_TYPE, then formats, e.g. "2020-12-31 23:59:59" becomes "2020年12月31日 "
     * with a trailing space and no time.
     */
    private static String label(String time) throws ParseException {
        return DateUtils.processTimeReturnDate(DateUtils.stringToDate(time, DateUtils.FORMAT_TYPE));
    }

    @Test
    public void dateLabelShowsYearOnlyWhenNotThisYear() throws ParseException {
        // Taken from the clock so the this-year case holds whenever the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals("6月3日 ", label(year + "-06-03 15:17:00"));
        assertEquals("2020年12月31日 ", label("2020-12-31 23:59:59"));
        // processTime keeps the time, with the hour unpadded: 09:05 becomes "9:05".
        assertEquals("2020年6月3日 9:05", DateUtils.processTime(DateUtils.stringToDate("2020-06-03 09:05:00", DateUtils.FORMAT_TYPE)));
        try {
            // Slashes don't match FORMAT_TYPE, so parsing must throw rather than give a date.
            DateUtils.stringToDate("2025/06/03", DateUtils.FORMAT_TYPE);
            fail();
        } catch (ParseException expected) {
        }
    }

    /** A copy that breaks off half way fails; it is not passed off as a shorter whole. */
    @Test
    public void aBrokenCopyThrows() {
        // Gives 'a' for reads 0 to 99, then throws on the 101st read, so the copy fails after 100
        // bytes.
        InputStream breaksOff = new InputStream() {
            private int mRead;

            @Override
            public int read() throws IOException {
                if (mRead++ < 100) {
                    return 'a';
                }
                throw new IOException("连接中断");
            }
        };
        try {
            IoUtils.copy(breaksOff, new ByteArrayOutputStream(), true);
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void salesCountInTenThousandsWithOneDecimal() {
        // Below ten thousand the count is printed as is; 10999 gives "1.0万", not "1.1万", so the
        // decimal is cut, not rounded; 12345 gives "1.2万".
        assertEquals("9999人已买", NumberUtils.wrapSaleNumForPruduct(9999));
        assertEquals("1.0万人已买", NumberUtils.wrapSaleNumForPruduct(10999));
        assertEquals("1.2万人已买", NumberUtils.wrapSaleNumForPruduct(12345));
    }
}
