package com.drarilix.bailingwo.utils;

import org.junit.Test;

import java.text.ParseException;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The date labels of the lists and the sales count of the product cards.
 */
public class FormatTest {

    private static String label(String time) throws ParseException {
        return DateUtils.processTimeReturnDate(DateUtils.stringToDate(time, DateUtils.FORMAT_TYPE));
    }

    @Test
    public void dateLabelShowsYearOnlyWhenNotThisYear() throws ParseException {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals("6月3日 ", label(year + "-06-03 15:17:00"));
        assertEquals("2020年12月31日 ", label("2020-12-31 23:59:59"));
        try {
            DateUtils.stringToDate("2025/06/03", DateUtils.FORMAT_TYPE);
            fail();
        } catch (ParseException expected) {
        }
    }

    @Test
    public void salesCountInTenThousandsWithOneDecimal() {
        assertEquals("9999人已买", NumberUtils.wrapSaleNumForPruduct(9999));
        assertEquals("1.0万人已买", NumberUtils.wrapSaleNumForPruduct(10999));
        assertEquals("1.2万人已买", NumberUtils.wrapSaleNumForPruduct(12345));
    }
}
