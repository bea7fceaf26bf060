/*
 * Checks StringHelper's date and amount rules with real, impossible and malformed inputs,
 * including null and empty strings.
 */
package com.ws.string;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringHelperTest {
    @Test
    public void isDateWithLengthTakesOnlyRealDatesOfThatFormat() {
        assertTrue(StringHelper.isDate("20261215", 8));
        assertTrue(StringHelper.isDate("2026-12-15 23:59:59", 19));
        // Month 13 passes the digit pattern but fails strict parsing.
        assertFalse(StringHelper.isDate("20261301", 8));
        assertFalse(StringHelper.isDate("20260230", 8));
        // The length check fails before any format is tried, since 10 selects yyyy-MM-dd.
        assertFalse(StringHelper.isDate("20261215", 10));
        // No accepted format has six characters.
        assertFalse(StringHelper.isDate("202612", 6));
        assertFalse(StringHelper.isDate(null, 8));
    }

    @Test
    public void isDateTakesAnyOfTheFormats() {
        assertTrue(StringHelper.isDate("2026-12-15"));
        assertTrue(StringHelper.isDate("20261215102030"));
        assertFalse(StringHelper.isDate("2026/12/15"));
        // The '+' fails the digit pattern before any parsing.
        assertFalse(StringHelper.isDate("+0261215"));
        assertFalse(StringHelper.isDate(""));
        assertFalse(StringHelper.isDate(null));
    }

    @Test
    public void isMoneyTakesYuanWithAtMostTwoDecimals() {
        assertTrue(StringHelper.isMoney("12"));
        assertTrue(StringHelper.isMoney("12.3"));
        assertTrue(StringHelper.isMoney("12.34"));
        // Covers a sign, too many decimals, a missing whole part, a trailing point, a comma and
        // empty or null input.
        for (String bad : new String[] { "-1", "1.234", ".5", "1.", "1,00", "", null })
            assertFalse(bad, StringHelper.isMoney(bad));
    }
}
