/*
 * Lets the user enter a new balance for one fund, which is passed in through intent extras, and
 * saves it into the shared model. The field is prefilled with the current balance. Each edit is
 * parsed as a double to show an error and toggle the OK button. OK or the enter key writes the
 * value, saves the model and closes the screen; cancel closes without saving.
 */
package cn.ixrilin.lcbzb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

public class SetbalanceActivity extends Activity {

    String mFundName="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setbalance);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The launching intent must carry extras with this name, and the same name is the key
        // later passed to SetInvestment.
        mFundName = extras.getString("fundname");

        TextView tv = (TextView) findViewById(R.id.idSetBalanceForFund);
        String prompt = getString(R.string.SetBalanceForFund);
        // The %s placeholder in the string resource is replaced literally with the fund name.
        prompt = prompt.replace("%s",mFundName);
        tv.setText(prompt);

        TextView.OnEditorActionListener enterKeyListener = new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView view, int actionId,
                                          KeyEvent event)
            {
                if (actionId == EditorInfo.IME_NULL
                        && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    // Do everything you would for a button click
                    onOK(view);
                }
                // Returns true for every action, so the editor consumes all of them, not only the
                // enter key.
                return true;
            }
        };
        EditText et = (EditText) findViewById(R.id.idNewBalace);
        et.setOnEditorActionListener(enterKeyListener);
        Double currentbalance = extras.getDouble("currentbalance");
        // Locale.ROOT keeps a dot as the decimal separator, so the prefilled text parses with
        // Double.parseDouble; for example, 1234.5 shows as 1234.50.
        et.setText(String.format(Locale.ROOT, "%1.2f",currentbalance));
        // This listener is added after setText, so the prefilled value is not run through this
        // check.
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                EditText et = (EditText) findViewById(R.id.idNewBalace);
                String newText = et.getText().toString();

                TextView errorInfo = (TextView) findViewById(R.id.errorinfo);
                Button btn = (Button) findViewById(R.id.btnOK);

                try {
                    Double.parseDouble(newText);
                    errorInfo.setText("");
                    btn.setEnabled(true);

                } catch (Exception e) {
                    errorInfo.setText(getString(R.string.InvalidAmount));
                    btn.setEnabled(false);
                }
            }
        });
        // Selecting all lets the first keystroke replace the old balance.
        et.selectAll();
        if (et.requestFocus())
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void onOK(View view) {
        try {
            MyApp app = (MyApp) getApplication();
            EditText et = (EditText) findViewById(R.id.idNewBalace);
            // A parse failure skips saving and leaves the screen open with no message.
            double newValue = Double.parseDouble(et.getText().toString());
            app.M.SetInvestment(mFundName, newValue);
            // Saving right after the change writes it to the file before the screen closes.
            app.Serialize();
            finish();
        } catch (Exception e) {
        }
    }

    public void onCancel(View view){
        finish();
    }

}
