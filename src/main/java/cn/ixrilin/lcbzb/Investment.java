/*
 * Per-fund holding: balance, last accrual date, and income totals.
 */
package cn.ixrilin.lcbzb;

public class Investment {
	public String fundName;
	public double balance;
	public String updatedTo;
    public double totalIncome;
    public double lastIncome;
}
