/*
 * Launches the app against FundServer serving stubs/funds.txt and prints the main screen instead
 * of asserting. It prints the latest date, then one line for each visible text, row, graph or news
 * view, walked depth first from the content view. The server is stopped in finally, so its port is
 * freed even when launching or printing throws.
 */
package cn.ixrilin.lcbzb;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.FundServer;

/** Starts the app against the stand-in server and prints its main screen: mvn -B test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        FundServer server = AppRunner.serve(Paths.get("stubs/funds.txt"));
        try {
            Activity main = AppRunner.launch(server,
                    a -> ((TableLayout) a.findViewById(R.id.tlLastdayInterest)).getChildCount() > 1).get();
            System.out.println("=== main screen, server " + MyApp.SERVER + ", latest date "
                    + ((TextView) main.findViewById(R.id.LatestDate)).getText());
            print(main.findViewById(android.R.id.content));
        } finally {
            server.stop();
        }
    }

    /** One line for each visible text or row of texts; the graph and the web view by name. */
    private static void print(View v) {
        // A hidden view is skipped together with everything inside it.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // The graph and the web view are matched before the ViewGroup branches, so each prints as
        // one line instead of being walked into.
        if (v instanceof GraphView) {
            System.out.println("[graph: " + ((GraphView) v).getSeries().size() + " series]");
        } else if (v instanceof WebView) {
            System.out.println("[news: " + ((WebView) v).getUrl() + "]");
        } else if (v instanceof TextView) {
            System.out.println(((TextView) v).getText());
        } else if (v instanceof LinearLayout && ((LinearLayout) v).getOrientation() == LinearLayout.HORIZONTAL) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View cell = ((ViewGroup) v).getChildAt(i);
                if (cell.getVisibility() == View.VISIBLE) {
                    row.append(((TextView) cell).getText()).append(" | ");
                }
            }
            System.out.println(row);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
