/*
 * Checks the model rules without a server or a screen. fund and profile build XML shaped like
 * FundServer's answer, with dates relative to today, and parse feeds it to ParseFunds. Each test
 * then reads MainModel's history, investments and profiles, or MyFormater's labels.
 */
package cn.ixrilin.lcbzb;

import static cn.ixrilin.lcbzb.AppJobsTest.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the sync, the totals and the graph rest on. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {
    static String fund(String name, int daysBefore, String rate) {
        return "<fund><date1>" + day(daysBefore) + "</date1><name>" + name + "</name><yearlyrate>" + rate
                + "</yearlyrate></fund>";
    }

    static String profile(String name, String color) {
        return "<fundprofile><name>" + name + "</name><color>" + color + "</color></fundprofile>";
    }

    static MainModel parse(MainModel m, String... elements) {
        m.ParseFunds("<funds>" + String.join("", elements) + "</funds>");
        return m;
    }

    @Test
    public void recordsNotNewerAreDroppedAndEachDateCreditsOnce() {
        MainModel m = new MainModel();
        m.SetInvestment("A", 10000);
        parse(m, fund("A", 1, "3.65"), fund("A", 2, "3.65"), fund("A", 1, "7.3"));
        parse(m, fund("A", 1, "3.65"), fund("A", 3, "3.65"));
        assertEquals(2, m.FundsHistory.get("A").size());
        assertEquals(day(1), m.FundsHistory.get("A").get(1).date1);
        Investment inv = m.GetInvestment("A");
        assertEquals(10000 * 1.0001 * 1.0001, inv.balance, 1e-9);
        assertEquals(1.0001, inv.lastIncome, 1e-9);
        assertEquals(inv.balance - 10000, inv.totalIncome, 1e-9);
        assertEquals(day(1), inv.updatedTo);
        m.SetInvestment("B", 5);
        assertEquals(1.0001, m.GetTotalGainYesterday(), 1e-9);
    }

    @Test
    public void syncDatesWithAndWithoutRecords() {
        MainModel m = new MainModel();
        assertEquals("2099", m.DateToSyncFrom());
        assertEquals("", m.LatestDateThatHasData());
        assertNull(m.EarliestDateThatHasData());
        parse(m, fund("A", 3, "1"), fund("A", 1, "1"), fund("B", 2, "1"));
        assertEquals(day(2), m.DateToSyncFrom());
        assertEquals(day(1), m.LatestDateThatHasData());
        assertEquals(day(3), m.EarliestDateThatHasData());
    }

    @Test
    public void cleanUpDropsFundsSilentOverSevenDaysAndRecordsOverThirty() {
        MainModel m = new MainModel();
        m.SetInvestment("B", 100);
        parse(m, profile("A", "1,1,1"), profile("B", "2,2,2"), fund("A", 7, "1"), fund("B", 8, "36.5"),
                fund("C", 31, "1"), fund("C", 30, "1"), fund("C", 0, "1"));
        assertTrue(m.FundsHistory.containsKey("A"));
        assertFalse(m.FundsHistory.containsKey("B"));
        assertNull(m.getFundProfile("B"));
        assertEquals(100.1, m.GetInvestment("B").balance, 1e-9);
        assertEquals(day(30), m.FundsHistory.get("C").get(0).date1);
        assertEquals(2, m.FundsHistory.get("C").size());
    }

    @Test
    public void profilesAreReplacedEachSyncAndBadColoursAreBlack() {
        MainModel m = parse(new MainModel(), profile("A", "0,128,255"), profile("B", "0, 128,255"));
        assertEquals(Color.rgb(0, 128, 255), m.getFundProfile("A").color);
        assertEquals(Color.rgb(0, 0, 0), m.getFundProfile("B").color);
        parse(m, profile("C", "1,2,3"));
        assertNull(m.getFundProfile("A"));
        assertEquals(1, m.FundProfiles.size());
    }

    @Test
    public void badRateOrBadXmlLeavesTheModel() {
        MainModel m = parse(new MainModel(), profile("A", "1,2,3"), fund("A", 1, "3.65"));
        parse(m, profile("B", "1,2,3"), fund("B", 0, "3.0"), fund("A", 0, "n/a"));
        m.ParseFunds("<funds><fund>");
        assertEquals(1, m.FundsHistory.size());
        assertEquals(1, m.FundsHistory.get("A").size());
        assertEquals("A", m.FundProfiles.get(0).name);
    }

    @Test
    public void graphLabelsEverySeventhDayBackFromTheLast() throws Exception {
        MyFormater f = new MyFormater(30, new SimpleDateFormat("yyyy-MM-dd").parse("2026-03-01"));
        assertEquals("03-30", f.formatLabel(29, true));
        assertEquals("03-23", f.formatLabel(22.2, true));
        assertEquals("", f.formatLabel(25, true));
        assertNull(f.formatLabel(3.5, false));
    }
}
