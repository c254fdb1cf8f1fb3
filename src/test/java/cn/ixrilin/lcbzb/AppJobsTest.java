/*
 * Runs each user-facing job of the app end to end under Robolectric. Every test writes fund
 * records, after the PROFILES lines, to a fresh data file that FundServer reads on each request.
 * It then launches the launcher activity through AppRunner, waits until the sync is drawn, and
 * checks the views or the shared model in MyApp. Launching again with more records makes the app
 * sync from its own latest dates, so a test stacks records across launches to let days pass.
 * Balances are set only through the balance page that a tapped cell opens.
 */
package cn.ixrilin.lcbzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewDataInterface;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.FundServer;

/** Each job of the app, run from its start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * Data-file lines in FundServer's fundprofile|NAME|R,G,B form, put before every test's records
     * so that Alpha is drawn red and Beta blue.
     */
    static final String PROFILES = "fundprofile|Alpha|255,0,0\nfundprofile|Beta|0,0,255\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Path data;
    FundServer server;
    MyApp app;
    ActivityController<Activity> controller;

    @Before
    public void setUp() throws Exception {
        app = (MyApp) RuntimeEnvironment.getApplication();
        // Each test gets a new folder, so no records carry over from another test's file.
        data = tmp.getRoot().toPath().resolve("funds.txt");
        // serve points MyApp.SERVER at the new server, so it has to run before any launch.
        server = AppRunner.serve(data);
    }

    @After
    public void tearDown() {
        // stop first releases any held answer, so no request thread is left waiting on the gate.
        server.stop();
    }

    /**
     * Today minus daysBefore, in the yyyy-MM-dd form that FundServer writes each date1 in; day(0)
     * is today.
     */
    static String day(int daysBefore) {
        return new SimpleDateFormat("yyyy-MM-dd").format(Utils.GetDate(-daysBefore));
    }

    /** Serves these records and launches the app until it shows the given latest date. */
    Activity launch(String records, int latestDaysBefore) throws Exception {
        // The first sync counts as drawn once LatestDate shows the date of the newest record.
        return launch(records, a -> day(latestDaysBefore).equals(text(a, R.id.LatestDate)));
    }

    Activity launch(String records, Predicate<Activity> drawn) throws Exception {
        // The file is written before launching, and the server reads it anew for each request, so
        // a later launch serves the new records.
        Files.write(data, (PROFILES + records).getBytes(StandardCharsets.UTF_8));
        controller = AppRunner.launch(server, drawn);
        // AppRunner's wait gives up silently when its timeout runs out, so the predicate is
        // checked again here to fail the test instead.
        assertTrue("sync drawn", drawn.test(controller.get()));
        return controller.get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static TextView cell(Activity main, String fund, int column) {
        TableLayout table = main.findViewById(R.id.tlLastdayInterest);
        // Row 0 is the header, so the search starts at 1 and matches column 0 against the fund
        // name. The tests read column 1 as the date, 2 as the rate, 4 as the balance and 5 as the
        // day's gain.
        for (int i = 1; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            if (fund.equals(((TextView) row.getChildAt(0)).getText().toString())) {
                return (TextView) row.getChildAt(column);
            }
        }
        throw new AssertionError("no row for " + fund);
    }

    /** Taps the fund's balance and opens the balance page it asks for. */
    static Activity openBalance(Activity main, String fund) {
        // Column 4 is the balance. Robolectric only records the started intent, so the page is
        // built below from that same intent.
        cell(main, fund, 4).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SetbalanceActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SetbalanceActivity.class, intent).setup().get();
    }

    static void setBalance(Activity main, String fund, String amount) {
        Activity page = openBalance(main, fund);
        ((EditText) page.findViewById(R.id.idNewBalace)).setText(amount);
        page.findViewById(R.id.btnOK).performClick();
        // A finishing page means the amount was accepted and OK closed it.
        assertTrue(page.isFinishing());
    }

    @Test
    public void startRestoresSavedState() throws Exception {
        Activity main = launch("fund|Alpha|2|3.65\nfund|Alpha|1|3.65\nfund|Beta|1|7.3\n", 1);
        setBalance(main, "Alpha", "1000");
        // Replacing the model with an empty one and then calling onCreate shows that the values
        // come back from what the app stored, not from memory.
        app.M = new MainModel();
        app.onCreate();
        assertEquals(1000, app.M.GetInvestment("Alpha").balance, 0);
        assertEquals(2, app.M.FundsHistory.get("Alpha").size());
        assertEquals(Color.rgb(0, 0, 255), app.M.getFundProfile("Beta").color);
        // No fund records are served here, so the latest date and Alpha's balance on screen can
        // only come from the restored state.
        assertEquals("1,000.00", cell(launch("", 1), "Alpha", 4).getText().toString());
    }

    @Test
    public void syncShowsFundsAndCreditsNewDates() throws Exception {
        // Gamma's only record is nine days old, so the cleanup rule drops it and the table holds
        // the header and two rows.
        String records = "fund|Alpha|1|3.65\nfund|Alpha|2|7.3\nfund|Beta|1|7.3\nfund|Gamma|9|5\n";
        Activity main = launch(records, 1);
        // A model with no records asks from a far-future year, which FundServer takes as later
        // than today, so it answers with every record.
        assertEquals("/lcbzb/index/date/2099/ver/1", server.requests.get(0));
        assertEquals(3, ((TableLayout) main.findViewById(R.id.tlLastdayInterest)).getChildCount());
        // Alpha's date cell shows month and day plus a space. The rate is the newest record's
        // 3.65, not the older 7.3.
        assertEquals(Arrays.asList(day(1).substring(5) + " ", "3.6500", "1.0000"), Arrays.asList(
                cell(main, "Alpha", 1).getText().toString(), cell(main, "Alpha", 2).getText().toString(),
                cell(main, "Alpha", 3).getText().toString()));
        assertEquals(Color.rgb(255, 0, 0), cell(main, "Alpha", 0).getCurrentTextColor());
        // History is kept oldest first, even though the day-1 record was served first.
        assertEquals(day(2), app.M.FundsHistory.get("Alpha").get(0).date1);

        setBalance(main, "Alpha", "10000");
        // Both funds' latest date is day 1, so the sync asks from day 1. The day-1 records are not
        // newer and are dropped, and only Alpha's new day-0 record at 3.65 credits the balance:
        // 10000 × 1.0001 = 10001.
        launch(records + "fund|Alpha|0|3.65\nfund|Beta|0|7.3\n", 0);
        assertEquals("/lcbzb/index/date/" + day(1) + "/ver/1", server.requests.get(1));
        assertEquals(10001, app.M.GetInvestment("Alpha").balance, 1e-9);

        server.stop();
        // Stopping the server and pointing SERVER at a port the test does not serve makes the next
        // sync fail.
        MyApp.SERVER = "http://127.0.0.1:1/";
        ((MainActivity) controller.get()).syncData();
        // The condition never holds, so the main looper is idled for the full 500 ms. Afterwards
        // the date and the credited balance must be unchanged.
        AppRunner.idleUntil(() -> false, 500);
        assertEquals(day(0), text(controller.get(), R.id.LatestDate));
        assertEquals("10,001.00", cell(controller.get(), "Alpha", 4).getText().toString());
    }

    @Test
    public void mainScreenShowsSummaryTableAndGraph() throws Exception {
        // With no balance set, the instruction shows and the gain summary is hidden.
        Activity main = launch("fund|Alpha|2|3.65\nfund|Beta|2|7.3\n", 2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.Instruction).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.idGainSummary).getVisibility());
        setBalance(main, "Alpha", "10000");

        // This sync asks from day 2. Only Alpha's day-1 record is new, and it credits 10000 up to
        // 10001; Beta has no balance to credit.
        main = launch("fund|Alpha|2|3.65\nfund|Beta|2|7.3\nfund|Alpha|1|3.65\nfund|Beta|0|7.3\n", 0);
        assertEquals(View.GONE, main.findViewById(R.id.Instruction).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.idGainSummary).getVisibility());
        assertEquals("10,001.00", text(main, R.id.TotalAssetAmount));
        assertEquals("1.00", text(main, R.id.idAccumulateGain));
        // Alpha was credited on day 1, not on the latest date, so the day's total gain is 0.
        assertEquals("0.00", text(main, R.id.TotalGainAmount));
        assertEquals(" 0.00", cell(main, "Alpha", 5).getText().toString());
        Spanned balance = (Spanned) cell(main, "Alpha", 4).getText();
        assertEquals(1, balance.getSpans(0, balance.length(), UnderlineSpan.class).length);

        // LatestDate already shows today from the previous launch, so the wait is on Alpha's date
        // cell reaching today. The new day-0 record credits 10001 × 0.0001 = 1.0001, which shows
        // as 1.00.
        main = launch("fund|Alpha|1|3.65\nfund|Beta|0|7.3\nfund|Alpha|0|3.65\n",
                a -> cell(a, "Alpha", 1).getText().toString().startsWith(day(0).substring(5)));
        assertEquals("1.00", text(main, R.id.TotalGainAmount));
        assertEquals(" 1.00", cell(main, "Alpha", 5).getText().toString());
        assertEquals("3.6500%", text(main, R.id.idYourGainRateYesterday));
        // A daily gain of about one leaves the donate button hidden; the donate test shows it at a
        // daily gain of ten.
        assertEquals(View.GONE, main.findViewById(R.id.ButtonDonate).getVisibility());

        GraphView graph = (GraphView) ((LinearLayout) main.findViewById(R.id.graph1)).getChildAt(0);
        // A redraw must leave exactly one GraphView in graph1, with one series for each fund.
        assertEquals(1, ((LinearLayout) main.findViewById(R.id.graph1)).getChildCount());
        assertEquals(2, graph.getSeries().size());
        // Three dates carry data, day 2 to day 0, and Alpha's points sit at x = days since the
        // earliest of them.
        assertEquals(3, ((MyFormater) graph.getCustomLabelFormatter()).mMaxDateNumber);
        GraphViewDataInterface[] alpha = graph.getSeries().get(0).getData();
        assertEquals(Arrays.asList(0.0, 1.0, 2.0), Arrays.asList(alpha[0].getX(), alpha[1].getX(), alpha[2].getX()));
        // The PopupMenu only supplies an empty Menu for the activity's options menu to fill.
        Menu menu = new PopupMenu(main, graph).getMenu();
        assertTrue(main.onCreateOptionsMenu(menu));
        assertEquals(main.getString(R.string.action_settings), menu.getItem(0).getTitle().toString());
    }

    /**
     * Runs under a German locale. The field still takes and shows a dot decimal, and the table
     * still groups with commas, so amount parsing and formatting do not follow the locale.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void setBalanceValidatesSavesAndCancels() throws Exception {
        Activity main = launch("fund|Alpha|1|3.65\n", 1);
        setBalance(main, "Alpha", "1234.5");
        Activity page = openBalance(main, "Alpha");
        // The title names the fund whose row was tapped.
        assertEquals("设置 Alpha 的余额", text(page, R.id.idSetBalanceForFund));
        EditText field = page.findViewById(R.id.idNewBalace);
        // The field is prefilled with the saved balance to two decimals.
        assertEquals("1234.50", field.getText().toString());
        // Text that is not a number shows InvalidAmount and disables OK as soon as it is typed.
        field.setText("12a");
        assertEquals(page.getString(R.string.InvalidAmount), text(page, R.id.errorinfo));
        assertFalse(page.findViewById(R.id.btnOK).isEnabled());
        ((SetbalanceActivity) page).onCancel(null);
        assertTrue(page.isFinishing());
        assertEquals(1234.5, app.M.GetInvestment("Alpha").balance, 0);

        page = openBalance(main, "Alpha");
        field = page.findViewById(R.id.idNewBalace);
        field.setText("2000");
        // The keyboard's Enter action saves and closes the page just as OK does.
        shadowOf(field).getOnEditorActionListener().onEditorAction(field, EditorInfo.IME_NULL,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(page.isFinishing());
        // The table shows the new balance only after the main screen is paused and resumed.
        controller.pause().resume();
        assertEquals("2,000.00", cell(main, "Alpha", 4).getText().toString());
    }

    @Test
    public void newsLoadsFromServerBlanksErrorsAndOpensLinksOutside() throws Exception {
        Activity main = launch("fund|Alpha|1|3.65\n", 1);
        WebView web = main.findViewById(R.id.webview);
        // The news view loads its page straight from the server's news path.
        assertEquals(MyApp.SERVER + "lcbzb/news", shadowOf(web).getLastLoadedUrl());
        // After a load error, the client loads empty data in place of the page.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "unreachable", MyApp.SERVER + "lcbzb/news");
        assertEquals("", shadowOf(web).getLastLoadData().data);
        // Returning true keeps a clicked link out of the view; the link is handed to a VIEW intent
        // instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://news.example/1"));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://news.example/1", opened.getDataString());
    }

    @Test
    public void donateButtonOpensDonatePage() throws Exception {
        // A yearly rate of 36.5 gives 10000 a day-0 gain of 10, and that is enough for the donate
        // button to show.
        Activity main = launch("fund|Alpha|1|36.5\n", 1);
        setBalance(main, "Alpha", "10000");
        main = launch("fund|Alpha|1|36.5\nfund|Alpha|0|36.5\n", 0);
        View donate = main.findViewById(R.id.ButtonDonate);
        assertEquals(View.VISIBLE, donate.getVisibility());
        donate.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DonateActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(DonateActivity.class, intent).setup().get();
        TextView link = page.findViewById(R.id.DonateLineTextView);
        // The layout turns the DonateLink text into a URL span, and clicking that span starts a
        // VIEW intent.
        URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
        assertEquals(page.getString(R.string.DonateLink), spans[0].getURL());
        spans[0].onClick(link);
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
        TextView summary = (TextView) ((ScrollView) page.findViewById(R.id.scroller)).getChildAt(0);
        assertEquals(page.getString(R.string.DonateSummary), summary.getText().toString());
    }
}
