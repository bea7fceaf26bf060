/*
 * Runs each NetTran call end to end against the Gateway stub on localhost port 18018, signing with
 * the test key. The stub keeps its records in static memory for the whole run. Tests therefore use
 * distinct order numbers, and a merchant id of their own where a count is checked. The key and
 * certificate paths are relative, so the tests must run from the project root.
 */
package com.calderio.fvendorv18;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.CaldeRio.exception.ParamFormatException;

import gateway.Gateway;

/** Runs each call against the stand-in gateway, signing with the test merchant key. */
public class NetTranTest {
    /**
     * Resolved against the working directory.
     */
    private static final String KEY = "stubs/merchant.p12";
    private static final String PASS = "merchant";
    /**
     * JUnit creates a new instance for each test, so lastResult and lastErrMsg never carry over
     * between tests.
     */
    private final NetTran tran = new NetTran();

    @BeforeClass
    public static void startGateway() throws Exception {
        // Loads stubs/merchant.cer and binds the port once for the class. start throws if the port
        // is already in use.
        Gateway.start(18018);
    }

    @Test
    public void cancel() throws Exception {
        assertTrue(tran.Cancel("20261215", "M100", "C1", "P1", "S1", "01",
                "110101199001011234", "Zhang", "", KEY, PASS));
        assertEquals("0", tran.lastResult);
    }

    @Test
    public void refund() throws Exception {
        assertTrue(tran.refund("20261215", "M100", "R1", "P1", "S1", "5.00", "01",
                "110101199001011234", "Zhang", "", KEY, PASS));
        assertEquals("0", tran.lastResult);
    }

    @Test
    public void buyOut() throws Exception {
        assertTrue(tran.BuyOut("M100", "B1", "12.34", "156", "6222000011112222", "01",
                "110101199001011234", "Zhang", "20261215102030", "", KEY, PASS));
        // Expects the reply reduced to exactly six digits.
        assertTrue(tran.lastResult, tran.lastResult.matches("\\d{6}"));
    }

    @Test
    public void melonCutting() throws Exception {
        assertTrue(tran.MelonCutting("M100", "D1", "1.5", "156", "6222000011112222", "01",
                "110101199001011234", "Zhang", "2026-12-15 10:20:30", "", KEY, PASS));
        assertTrue(tran.lastResult, tran.lastResult.matches("\\d{6}"));
    }

    @Test
    public void batchDraw() throws Exception {
        assertTrue(tran.BatchDraw("M100", "T1", "SN1", "20261201", "100", "156",
                "6222000011112222", "01", "110101199001011234", "Zhang", "1", "2026-12-15",
                "", KEY, PASS));
        assertTrue(tran.lastResult, tran.lastResult.matches("\\d{6}"));
    }

    @Test
    public void endBatchDrawSign() throws Exception {
        assertTrue(tran.EndBatchDrawSign("M100", "SN1", "20261201", "6222000011112222", "01",
                "110101199001011234", "Zhang", "", KEY, PASS));
        assertEquals("0", tran.lastResult);
    }

    @Test
    public void getResultListsEarlierOrders() throws Exception {
        assertTrue(tran.refund("20261215", "M200", "G1", "P1", "S1", "8.00", "01",
                "110101199001011234", "Zhang", "", KEY, PASS));
        // Empty order number and a whole-month range, so all of M200's orders are listed.
        assertTrue(tran.GetResult("M200", "", "", "20261201", "20261231", "", KEY, PASS));
        String[] lines = tran.lastResult.split("\n");
        // The first line is the count. No other test uses M200, so it is 1 whatever order the
        // tests run in.
        assertEquals("1", lines[0]);
        assertTrue(lines[1], lines[1].contains("|G1|"));
    }

    @Test
    public void badDateOrAmountThrowsBeforeSending() {
        // February 30 has the right shape but is no real date.
        assertThrows(ParamFormatException.class, () -> tran.Cancel("20260230", "M100", "C2",
                "P1", "S1", "01", "ID", "Zhang", "", KEY, PASS));
        // Both dates here are real in yyyy-MM-dd, yet the call is still expected to throw.
        assertThrows(ParamFormatException.class, () -> tran.BatchDraw("M100", "T2", "SN1",
                "2026-12-01", "100", "156", "6222", "01", "ID", "Zhang", "1", "2026-12-15", "",
                KEY, PASS));
        ParamFormatException e = assertThrows(ParamFormatException.class, () -> tran.BuyOut(
                "M100", "B2", "1.234", "156", "6222", "01", "ID", "Zhang", "2026-13-01", "",
                KEY, PASS));
        // Amount (three decimals) and date (month 13) are both bad. The message must name the
        // amount, so the amount is checked first.
        assertTrue(e.getMessage(), e.getMessage().startsWith("OrderAmount=1.234"));
    }

    @Test
    public void wrongPasswordFailsBeforeSending() throws Exception {
        // The key store fails to load with the wrong password, so nothing is posted.
        assertFalse(tran.refund("20261215", "M100", "R2", "P1", "S1", "5.00", "01",
                "110101199001011234", "Zhang", "", KEY, "wrong"));
        // Matches any of the numbered client errors -00001 to -00009.
        assertTrue(tran.lastErrMsg, tran.lastErrMsg.startsWith("Error Number:-0000"));
        // SignMsg empties lastResult before failing.
        assertEquals("", tran.lastResult);
    }

    @Test
    public void replyThatIsNoSuccessFails() throws Exception {
        // The stub has no M999 records, so its reply is the count line "0" alone.
        assertFalse(tran.GetResult("M999", "", "", "20261201", "20261231", "", KEY, PASS));
        // Expects that reply, then the URL and query that were sent.
        assertTrue(tran.lastErrMsg, tran.lastErrMsg.startsWith("0<br>\nsend param is:"
                + "http://localhost:18018/GetResult?MerId=M999"));
        assertEquals("", tran.lastResult);
    }
}
