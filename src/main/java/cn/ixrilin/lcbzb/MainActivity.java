/*
 * Main screen: it renders the model held by the application object as a summary, a per-fund table
 * and a rate history graph, loads a news page into a WebView, and fetches new fund data from the
 * server. onCreate first draws whatever the model already holds, then starts an asynchronous sync.
 * The sync's success handler merges the response into the model, persists it and redraws through
 * showData. showData also runs on every resume, and it rebuilds its table rows and graph each time
 * rather than updating them.
 */
package cn.ixrilin.lcbzb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewDataInterface;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

public class MainActivity extends Activity {

	/**
	 * Redraws on each return to the foreground, so model changes made while another activity was
	 * in front, such as the one opened from a balance cell, show up.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		showData();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Draws cached data at once; syncData below refreshes it later.
		showData();
	
		final WebView mywebview = (WebView) findViewById(R.id.webview);
	
		mywebview.setWebViewClient(
			new WebViewClient() {
			    // On a load failure the page is stopped and replaced by empty content so the
			    // WebView's own error page is not shown.
			    @Override
				public void onReceivedError(WebView view, int errCode, String errDescription, String failingUrl) {
			    		// hide error page
			    		try {
			    			view.stopLoading();
			    		} catch (Exception e) {
			    			// nothing
			    		}
			    		view.clearView();
			    		view.loadData("", "", "");
			    	}
			    	
			    // Every link tapped in the news page is handed to the system as an ACTION_VIEW
			    // intent; returning true keeps the WebView itself from navigating.
			    @Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);

					return true;
			    }
			} 
		);
			
		mywebview.loadUrl(MyApp.SERVER + "lcbzb/news");
		
		syncData();	
	}	
	
	/**
	 * Reads all figures from app.M. The whole body sits in one try block, so any exception, such
	 * as a date that fails to parse, is logged and leaves the rest of the screen as it was last
	 * drawn.
	 */
	void showData() {
		// Fixed separators keep amounts formatted the same in every locale, for example 1234.5
		// becomes 1,234.50.
		DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
		decimalFormatSymbols.setDecimalSeparator('.');
		decimalFormatSymbols.setGroupingSeparator(',');
		
		DecimalFormat decimalFormatAmount = new DecimalFormat("#,##0.00",decimalFormatSymbols);
		try {
			MyApp app = (MyApp) getApplicationContext();
			// Empty string when no fund has history, in which case the graph part is skipped
			// below.
			String lastDate = app.M.LatestDateThatHasData();
			TextView tv = (TextView) findViewById(R.id.LatestDate);
			tv.setText(lastDate);
			
			if (app.M.Invests.size() > 0) {
				double totalGainYesterday = app.M.GetTotalGainOfDate(lastDate);
				TextView tv1 = (TextView) findViewById(R.id.TotalGainAmount);
				tv1.setText(decimalFormatAmount.format(totalGainYesterday));
				Button btnDonate = (Button) findViewById(R.id.ButtonDonate);
				// The donate button appears only when the summed gain for the latest date is at
				// least 10.
				if (totalGainYesterday >= 10) {
					btnDonate.setVisibility(View.VISIBLE);					
				} else {
					btnDonate.setVisibility(View.GONE);					
				}
				
				
				double totalAsset = app.M.GetTotalAsset();
				TextView tv2 = (TextView) findViewById(R.id.TotalAssetAmount);
				tv2.setText(decimalFormatAmount.format(totalAsset));
				
				// Balances already include the latest day's income, so subtracting it gives the
				// base that earned it, and the result is an annualized percentage. Example: asset
				// 10010 and gain 10 give 36500*10/10000 = 36.5, shown as 36.5000%. The guard
				// avoids a zero or negative base; when it fails, the field keeps its previous
				// text.
				if (totalAsset > 0 && totalAsset > totalGainYesterday) {
					double overallRate = 36500.0 * totalGainYesterday / (totalAsset - totalGainYesterday);
					String strOverallRate = String.format("%1$,.4f", overallRate);
					TextView tv3 = (TextView) findViewById(R.id.idYourGainRateYesterday);
					tv3.setText(strOverallRate + "%");
				}
				
				TextView tv3 = (TextView) findViewById(R.id.idAccumulateGain);
				tv3.setText(decimalFormatAmount.format(app.M.GetTotalAccumulatedIncome()));

				View instruction =  findViewById(R.id.Instruction);	
				instruction.setVisibility(View.GONE);
				View summary =  findViewById(R.id.idGainSummary);	
				summary.setVisibility(View.VISIBLE);
			} else {  // no investment yet, show instruction
				View instruction =  findViewById(R.id.Instruction);	
				instruction.setVisibility(View.VISIBLE);
				
				View summary =  findViewById(R.id.idGainSummary);	
				summary.setVisibility(View.GONE);
			}
			
			// Null only when the map is empty or every fund list is empty; nothing below can be
			// drawn then.
			String earlistDateThatHasData = app.M.EarliestDateThatHasData();
			if (earlistDateThatHasData == null) {
				return; // we do not have valid data yet, no way to plot graph
			}
			Set<Map.Entry<String, ArrayList<Fund>>> s = app.M.FundsHistory.entrySet();
			Iterator itr1 = s.iterator();

			TableLayout t1 = (TableLayout)findViewById(R.id.tlLastdayInterest);
			int childCount = t1.getChildCount();
			// Removes every row except the header, walking backward so that removing a child does
			// not shift the indexes still to visit; every child is cast to TableRow.
			for(int i = childCount - 1; i >= 0; i--) {
				TableRow trChild = (TableRow) t1.getChildAt(i);
				if (trChild.getId() != R.id.idHeadRow) {
					t1.removeView(trChild);
				}
			}
			
			TableLayout.LayoutParams tableRowParams=new TableLayout.LayoutParams
					(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
			int leftMargin=10;
			int topMargin=0;
			int rightMargin=20;
			int bottomMargin=0;
			tableRowParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
			// One row per fund with history: name, month-day of its latest record, yearly rate,
			// daily income per 10000, underlined balance and latest-day gain. All cells use the
			// fund's profile color, or black when no profile matches.
			while(itr1.hasNext()) { 
				Map.Entry<String, ArrayList<Fund>> fundHistEntry = (Map.Entry<String, ArrayList<Fund>>)itr1.next();
				FundProfile fp = app.M.getFundProfile(fundHistEntry.getKey());
				int fundColor = Color.rgb(0,  0, 0);
				if (fp == null) {
					fundColor = Color.rgb(0,  0, 0);
				} else {
					fundColor = fp.color;
				}
				ArrayList<Fund> fundHist = fundHistEntry.getValue();
				if (fundHist != null && fundHist.size() > 0) {						
					TableRow trow = new TableRow(this);
					trow.setLayoutParams(tableRowParams);
					Fund f = fundHist.get(fundHist.size() - 1);
					
					TextView tvR = new TextView(this);
					tvR.setText(fundHistEntry.getKey());
					tvR.setTextColor(fundColor);
					trow.addView(tvR);
					
					TextView tvR1 = new TextView(this);
					// Characters 5 to 9 of a yyyy-MM-dd string, that is, the MM-dd part.
					tvR1.setText(f.date1.subSequence(5,  10) + " ");
					tvR1.setTextColor(fundColor);
					trow.addView(tvR1);
					
					TextView tvR2 = new TextView(this);
					tvR2.setText(String.format("%1$,.4f", f.yearlyrate));
					tvR2.setTextColor(fundColor);
					trow.addView(tvR2);
					
					TextView tvR3 = new TextView(this);
					// One day's income on 10000 at a percent yearly rate; rate 3.65 gives
					// 3.65*10000/36500 = 1.0000.
					tvR3.setText(String.format("%1$,.4f", (f.yearlyrate * 10000 / 36500)));
					tvR3.setTextColor(fundColor);
					trow.addView(tvR3);
					
					TextView tvR4 = new TextView(this);
					double amount = 0;
					double gainYesterday =  0;
					Investment inv = app.M.GetInvestment(f.name);
					if (inv != null) {
						amount = inv.balance;
						// Gain is shown only when the investment has accrued up to the latest
						// date; an older accrual shows 0.
						if (lastDate.equals(inv.updatedTo)) {
							gainYesterday = inv.lastIncome;
						}
					}
					
					String strAmount = decimalFormatAmount.format(amount);
					SpannableString spanString = new SpannableString(strAmount);
					spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
							
					tvR4.setText(spanString);
					tvR4.setTextColor(fundColor);
					tvR4.setTag(f.name);
					// The fund name travels in the view's tag. The balance is looked up again at
					// click time, so the opened activity receives the current value, or 0 when the
					// fund has no investment.
					tvR4.setOnClickListener(new View.OnClickListener() {
					     @Override
					     public void onClick(View v) {
					    	TextView textView= (TextView) v; 
					    	String fundName = (String) textView.getTag();
					    	Intent i = new Intent(MainActivity.this, SetbalanceActivity.class);
							Bundle extras = new Bundle();
							extras.putString("fundname", fundName);
							MyApp app = (MyApp) getApplicationContext();							
							Investment inv = app.M.GetInvestment(fundName);
							double currentBalance = 0;
							if (inv != null) {
								currentBalance = inv.balance;
							} else {
								Log.d("yyj", "get null for investment for fund=" + fundName);
							}
							extras.putDouble("currentbalance", currentBalance);
							i.putExtras(extras);
							startActivity(i);							
					     }
					 });
					trow.addView(tvR4);
					
					TextView tvR5 = new TextView(this);
					tvR5.setText(" " + decimalFormatAmount.format(gainYesterday));
					tvR5.setTextColor(fundColor);
					trow.addView(tvR5);
					t1.addView(trow);
				}
							
			}
			
			// Graph x is days since the earliest record across all funds and y is the yearly rate,
			// with one series per fund.
			LineGraphView graphView = new LineGraphView(this, "历史走势图");
			SimpleDateFormat dfm = new SimpleDateFormat("yyyy-MM-dd");
			Date day0 = dfm.parse(earlistDateThatHasData);
			Date dayEnd = dfm.parse(lastDate);
			// Number of days spanned, both ends included.
			int maxFundHistSize = Utils.daysBetween(day0, dayEnd) + 1;
			
			Iterator itr = s.iterator();
			while(itr.hasNext()) { 
				Map.Entry<String, ArrayList<Fund>> fundHistEntry = (Map.Entry<String, ArrayList<Fund>>)itr.next();
				ArrayList<Fund> fundHist = fundHistEntry.getValue();
				if (fundHist != null && fundHist.size() >= 1) {
					int size = fundHist.size();
					GraphViewDataInterface[] data = new GraphViewDataInterface[size];
					for (int i = 0; i<size; i++) {
						Fund f = fundHist.get(i);
						Date curDay = dfm.parse(f.date1);
						int x_axis = Utils.daysBetween(day0, curDay);
						data[i] = new GraphView.GraphViewData(x_axis, f.yearlyrate);
					}
					
					FundProfile fp = app.M.getFundProfile(fundHistEntry.getKey());
					int seriesColor = Color.rgb(0, 0, 0);
					if (fp == null) {
					} else {
						seriesColor = fp.color;
					}
					
					GraphViewSeries.GraphViewSeriesStyle style = new GraphViewSeries.GraphViewSeriesStyle(seriesColor, 2, 0);
					GraphViewSeries ser = new GraphViewSeries(fundHistEntry.getKey(), style, data);
					graphView.addSeries(ser); 				
				}
						
			}		
			
			
			int labelCount = maxFundHistSize;
			Log.d("yyj", "maxFundHistSize=" + Integer.toString(maxFundHistSize));
			if (maxFundHistSize > 30) { // display only 30 days
				labelCount = 30;
			}
			// Shows the last labelCount days: with a 45-day span the view starts at x = 15 and is
			// 29 wide, ending at x = 44. Spans of 30 days or fewer start at 0.
			graphView.setViewPort(maxFundHistSize - labelCount, labelCount - 1);
			graphView.getGraphViewStyle().setTextSize(18);
			graphView.getGraphViewStyle().setNumHorizontalLabels(labelCount);
			graphView.setCustomLabelFormatter(new MyFormater(maxFundHistSize, day0));

			LinearLayout layout = (LinearLayout) findViewById(R.id.graph1);      
			// Clears the previous graph so repeated calls do not stack graphs.
			layout.removeAllViewsInLayout();
			layout.addView(graphView);
		} catch (Exception e) {
			Log.d("yyj", "failed to show data, message=" + e.getMessage());
		}			
	}
	
	/**
	 * The date sent is the earliest of the funds' latest record dates, so the most lagging fund is
	 * brought up to date; records the model already has are dropped during the merge.
	 */
	void syncData() {
		Log.d("yyj", "start to sync post");
		String url = "%slcbzb/index/date/%s/ver/%s";
		MyApp app = (MyApp) getApplicationContext();
		url = String.format(url, MyApp.SERVER, app.M.DateToSyncFrom(), MainModel.Version);
		
		Log.d("yyj", url);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
		    @Override
			public void onStart() {
		    	Log.d("yyj", "onStart");
		    }

		    // Merges the response, persists it through app.Serialize and redraws. ParseFunds
		    // catches its own exceptions, so the save and redraw still run after a parse error.
		    @Override
			public void onSuccess(String response) {
		    	Log.d("yyj", response);
		    	
		    	MyApp app = (MyApp) getApplicationContext();
		    	app.M.ParseFunds(response);
		    	app.Serialize();
		    	showData();
		    }
		    
		    // A failure is only logged; the model and screen keep their cached data.
		    @Override
			public void onFailure(int statusCode, Header[] headers,
				      byte[] responseBody, Throwable error) {
		    	Log.d("yyj", "onFailure");
		    	
		        Log.d("yyj", Integer.toString(statusCode));
		        Log.d("yyj", "" + error.getMessage());
		    }
		    
		    @Override
			public void onFinish() {
		    	Log.d("yyj", "onFinish");
		    }
		    
		 });
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Opens the donate screen from the button that showData shows or hides.
	 */
	public void onDonate(View view)
	{
		Intent i1 = new Intent(MainActivity.this, DonateActivity.class);
		startActivity(i1);
		
	}
}
