package cn.ixrilin.lcbzb;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the donate summary and, in DonateLineTextView, the DonateLink address, which the layout
 * links so that a tap opens it in the browser.
 */
public class DonateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate);
    }
}
