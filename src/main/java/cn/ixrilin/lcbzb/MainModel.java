/*
 * In-memory model holding the user's investments, each fund's yearly-rate history keyed by fund
 * name, and the fund display profiles. ParseFunds merges a server XML response: it sorts the
 * records by date, appends each one newer than its fund's last record and accrues one day of
 * interest on the matching investment. It then replaces the profiles and prunes stale funds and
 * old records. History lists only grow at the end with later dates, so their first and last
 * entries are the earliest and latest, which the date queries rely on. The totals and lookups feed
 * the main screen.
 */
package cn.ixrilin.lcbzb;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

public class MainModel
{
	/**
	 * Sent with each sync request.
	 */
	public static String Version = "1";
	public List<Investment> Invests = new ArrayList<Investment>();
	public HashMap<String, ArrayList<Fund>> FundsHistory = new HashMap<String, ArrayList<Fund>>();
	public List<FundProfile> FundProfiles = new ArrayList<FundProfile>();
	
	public double GetTotalAsset() {
		double ret = 0;
		for (Investment inv: Invests) {
			ret += inv.balance;
		}
		return ret;
	}
	
	/**
	 * Investments whose updatedTo is null or another date add nothing.
	 */
	public double GetTotalGainOfDate(String date) {
		double ret = 0;
		for (Investment inv: Invests) {
			if (date.equals(inv.updatedTo)) {
				ret += inv.lastIncome;
			}
		}
		return ret;		
	}
	
	public double GetTotalAccumulatedIncome() {
		double ret = 0;
		for (Investment inv: Invests) {
			ret += inv.totalIncome;
		}
		return ret;
	}
	
	public FundProfile getFundProfile(String name) {
		FundProfile ret = null;
		for (FundProfile fp : FundProfiles) {
			if (fp.name.equals(name)) {
				ret = fp;
				break;
			}
		}
		return ret;
	}
	
	public Investment GetInvestment(String name) {
		Investment ret = null;
		for (Investment inv: Invests) {
			if (inv.fundName.equals(name)) {
				ret = inv;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * A new investment starts with a null updatedTo, so the next new record for that fund accrues
	 * interest on it.
	 */
	public void SetInvestment(String name, double balance) {
		boolean bFound = false;
		for (Investment inv: Invests) {
			if (inv.fundName.equals(name)) {
				inv.balance = balance;
				bFound = true;
				Log.d("yyj", "set balance of " + name + " to " + Double.toString(balance));
				break;
			}
		}
		if (bFound == false) {
			Investment inv = new Investment();
			inv.fundName = name;
			inv.balance = balance;
			inv.lastIncome = 0;
			inv.totalIncome = 0;
			Invests.add(inv);
		}				
	}
	
	/**
	 * Same sum as GetTotalGainOfDate for the latest date with data.
	 */
	public double GetTotalGainYesterday() {
		double ret = 0;
		String latestDay = LatestDateThatHasData();
		for (Investment inv: Invests) {
			if (latestDay.equals(inv.updatedTo)) {
				ret += inv.lastIncome;
			}
		}
		return ret;
	}
	
	public String DateToSyncFrom() {
		// Minimum of each fund's latest date. "2099" compares greater than yyyy-MM-dd dates before
		// 2099 and is returned as is when no fund has history.
		String ret = "2099";
		Set<Map.Entry<String, ArrayList<Fund>>> s = FundsHistory.entrySet();
		Iterator itr = s.iterator();
		while(itr.hasNext()) { 
			Map.Entry<String, ArrayList<Fund>> fundHistEntry = (Map.Entry<String, ArrayList<Fund>>)itr.next();
			ArrayList<Fund> fundHist = fundHistEntry.getValue();
			if (fundHist != null && fundHist.size() >= 1) {
				Fund f = fundHist.get(fundHist.size() - 1);
				if (f.date1.compareTo(ret) < 0) {
					ret = f.date1;
				}
			}				
		}
				
		return ret;
	}
	
	public String LatestDateThatHasData() {
		// Any non-empty date compares greater than "", so the first list seeds the maximum; "" is
		// returned when there is no history.
		String ret = "";
		Set<Map.Entry<String, ArrayList<Fund>>> s = FundsHistory.entrySet();
		Iterator itr = s.iterator();
		while(itr.hasNext()) { 
			Map.Entry<String, ArrayList<Fund>> fundHistEntry = (Map.Entry<String, ArrayList<Fund>>)itr.next();
			ArrayList<Fund> fundHist = fundHistEntry.getValue();
			if (fundHist != null && fundHist.size() >= 1) {
				Fund f = fundHist.get(fundHist.size() - 1);
				if (f.date1.compareTo(ret) > 0) {
					ret = f.date1;
				}
			}				
		}
				
		return ret;
	}
	
	/**
	 * Uses each list's first entry; returns null when no fund has history.
	 */
	public String EarliestDateThatHasData() {
		String ret = null;
		Set<Map.Entry<String, ArrayList<Fund>>> s = FundsHistory.entrySet();
		Iterator itr = s.iterator();
		while(itr.hasNext()) { 
			Map.Entry<String, ArrayList<Fund>> fundHistEntry = (Map.Entry<String, ArrayList<Fund>>)itr.next();
			ArrayList<Fund> fundHist = fundHistEntry.getValue();
			if (fundHist != null && fundHist.size() >= 1) {
				Fund f = fundHist.get(0);
				if (ret == null) {
					ret = f.date1;
				} else {
					if (f.date1.compareTo(ret) < 0) {
						ret = f.date1;
					}					
				}
			}				
		}
				
		return ret;
	}

	
	/**
	 * Appends f only if it is later than the fund's last record, so same-day and older records are
	 * dropped. Callers must feed records oldest first, or a newer record would block older ones.
	 */
	private void AddFundIfNotExist(Fund f) {
		if (FundsHistory.containsKey(f.name) == false) {
			FundsHistory.put(f.name,  new ArrayList<Fund>());
		}
		ArrayList<Fund> fundHist = FundsHistory.get(f.name);
		boolean bDup = false;
		if (fundHist != null && fundHist.size() > 0) {
			Fund lastFund = fundHist.get(fundHist.size() - 1);
			if (lastFund.date1.compareTo(f.date1) >= 0) {  // just check the date, it is supposed the data is not different for the same day
				bDup = true;
			}
		}
		if (bDup == false) {
			fundHist.add(f);
			// Accrues only on investments not yet updated to this date. Income is one day of the
			// percent yearly rate, compounded into the balance: balance 10000 at rate 3.65 gains
			// 10000*3.65/36500 = 1.0. Each record adds a single day, however many days lie since
			// the previous one.
			for (Investment inv: Invests) {
				if ((f.name.compareTo(inv.fundName) == 0) &&
					(inv.updatedTo == null 
						|| (inv.updatedTo.compareTo(f.date1) < 0))) {  // the invest is behind this one
					inv.updatedTo = f.date1;
					double income = inv.balance * f.yearlyrate / 36500;
					inv.totalIncome += income;
					inv.balance += income;
					inv.lastIncome = income;
				}
			}
		}		
	}
	
	/**
	 * Drops a fund's profile and history; its investment stays.
	 */
	private void CleanUpFund(String fund) {
		for (int ii = FundProfiles.size() - 1; ii >=0; ii--) {
			FundProfile fp = FundProfiles.get(ii);
			if (fund.equals(fp.name)) {
				Log.d("yyj", "remove fund profile " + fund);
				FundProfiles.remove(ii);
				break;
			}
		}
		Log.d("yyj", "remove fund history " + fund);
		FundsHistory.remove(fund);
	}
	/**
	 * Two passes using string comparison against yyyy-MM-dd thresholds. Funds whose latest record
	 * is older than seven days back are removed entirely, then records older than thirty days back
	 * are removed from the funds that remain.
	 */
	private void  CleanUpData() {
		//if a fund's last update is more than 7 days ago, we assume it is off line
		
		Date threshold = Utils.GetDate(-7); //  today -7
		SimpleDateFormat dfm = new SimpleDateFormat("yyyy-MM-dd");
		String strThreshold  = dfm.format(threshold);
		Log.d("yyj", "strThreshold -7 =" + strThreshold );
		// Names are collected first and removed after the loop, since removing map entries during
		// the entry iteration would throw ConcurrentModificationException.
		List<String> FundsToRemove = new ArrayList<String>();
		Set<Map.Entry<String, ArrayList<Fund>>> s = FundsHistory.entrySet();
		Iterator itr = s.iterator();
		while(itr.hasNext()) { 
			Map.Entry<String, ArrayList<Fund>> fundHistEntry = (Map.Entry<String, ArrayList<Fund>>)itr.next();
			ArrayList<Fund> fundHist = fundHistEntry.getValue();
			if (fundHist != null && fundHist.size() >= 1) {
				Fund f = fundHist.get(fundHist.size() - 1);
				if (f.date1.compareTo(strThreshold) < 0) {
					FundsToRemove.add(fundHistEntry.getKey());
				}
			}				
		}
		for (String fundToDel : FundsToRemove) {
			Log.d("yyj", "removeing fund" + fundToDel);
			CleanUpFund(fundToDel);
		}
		
		// remove fund history records older than 30 days
		threshold = Utils.GetDate(-30);//today -30
		dfm = new SimpleDateFormat("yyyy-MM-dd");
		strThreshold  = dfm.format(threshold);
		Log.d("yyj", "strThreshold -30 =" + strThreshold);
		List<Fund> FundRecordToRemove = new ArrayList<Fund>();
		s = FundsHistory.entrySet();
		itr = s.iterator();
		while(itr.hasNext()) { 
			Map.Entry<String, ArrayList<Fund>> fundHistEntry = (Map.Entry<String, ArrayList<Fund>>)itr.next();
			Log.d("yyj", "clean up old data for fund " + fundHistEntry.getKey());
			Iterator<Fund> itrFund = fundHistEntry.getValue().iterator();
			while (itrFund.hasNext()) {
				Fund fund =  itrFund.next();
				if (strThreshold.compareTo(fund.date1) > 0) {
					Log.d("yyj", "removeing " + fund.name + " at date " + fund.date1 + " while threshold date is " + strThreshold);
					// Removing through the iterator avoids ConcurrentModificationException from
					// the list.
					itrFund.remove();
				}
			}
		}
	}
	
	/**
	 * Everything runs in one try block, so a failure midway keeps the records already merged and
	 * skips the profile replacement and cleanup.
	 */
	public void ParseFunds(String xml) {
		try 
		{
			List<Element> tmp=Utils.FromXml(xml, "fund");
			List<Fund> funds=Fund.FromXElements(tmp);
			
			// must sort to make sure old post comes in first
			Collections.sort(funds);
			
			for (Fund f : funds)
			{
				AddFundIfNotExist(f);
			}
			
			// Profiles are replaced, not merged, by those in this response.
			this.FundProfiles = FundProfile.FromXElements(Utils.FromXml(xml, "fundprofile"));
			Log.d("yyj", "parsing completed, trying to clean up data");
			// Cleanup runs after the replacement so stale funds also lose their new profile.
			CleanUpData();
			
		} catch(Exception e) {
			Log.d("yyj", "failed to parse posts, exception = " + e.getMessage() + " xml=" + xml);
		}
		
	}
}
